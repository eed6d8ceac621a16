/*
 * Covers the profile screens under Robolectric with the backend AppDriver starts: editing and
 * saving the profile, taking or picking a photo that is cropped square and uploaded, changing the
 * password, signing out and leaving the app. Most tests sign in first through signedIn, which
 * reuses AccountJobsTest's helpers, and reach screens through the drawer header's ProfileDialog or
 * by launching them. Two tests build a screen by hand with ActivityController and destroy it while
 * its request is pending, to show the work still reaches the backend and the toast still appears.
 * The photo test plays the camera, gallery and crop steps itself, writing images to disk and
 * handing results back with receiveResult.
 */
package com.telvarix.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.telvarix.R;
import com.telvarix.backend.State;
import com.telvarix.data.model.User;
import com.telvarix.start.AppDriver;
import com.telvarix.ui.activities.ChangePasswordActivity;
import com.telvarix.ui.activities.CropperActivity;
import com.telvarix.ui.activities.HomeActivity;
import com.telvarix.ui.activities.ProfileActivity;
import com.telvarix.ui.activities.SignInActivity;
import com.telvarix.util.Telvarix;
import com.view.dialog.ProfileDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.time.Duration;

import javax.imageio.ImageIO;

import static com.telvarix.account.AccountJobsTest.text;
import static com.telvarix.account.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A8-A12: the profile, its photo, the password, signing out and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /** Starts the app and signs in with the seeded account; returns the home screen. */
    private static Activity signedIn(AppDriver device) {
        Activity home = device.startApp();
        Activity signIn = device.launch(SignInActivity.class, new Intent(home, SignInActivity.class));
        AccountJobsTest.signIn(device, signIn, "test@example.org", "secret123");
        // A finishing sign-in screen is the only sign the credentials were accepted before the
        // tests go on.
        assertTrue(signIn.isFinishing());
        return home;
    }

    /** Drawer header → ProfileDialog → the given button; returns the screen it opens. */
    private static Activity fromProfileDialog(AppDriver device, Activity screen, int button) {
        // For a signed-in user the header opens ProfileDialog; for a guest it leads to the sign-in
        // screen, as the sign-out test shows.
        device.click(screen.findViewById(R.id.drawer_profileLayout));
        ProfileDialog dialog = (ProfileDialog) ShadowDialog.getLatestDialog();
        device.click(dialog.findViewById(button));
        // The screen the dialog's button started is opened and returned to the caller.
        return device.follow();
    }

    @Test
    public void profileIsEditedSavedAndReadBack() {
        AppDriver device = new AppDriver();
        Activity home = signedIn(device);
        Activity profile = fromProfileDialog(device, home, R.id.btnEditProfile);
        assertTrue(profile instanceof ProfileActivity);
        assertEquals("test@example.org", text(profile, R.id.etEmail));
        assertEquals("Karimi", text(profile, R.id.etLastName));
        // The form opens already filled from the stored profile, including the gender radio
        // button.
        assertTrue(((RadioButton) profile.findViewById(R.id.rbtnFemale)).isChecked());

        type(profile, R.id.etFirstName, "Sarah");
        type(profile, R.id.etCity, "Tabriz");
        // Nine digits fail the national code check; the ten digits typed next pass it.
        type(profile, R.id.etNationalCode, "123456789");
        device.click(profile.findViewById(R.id.btnEditProfile));
        assertEquals(profile.getString(R.string.national_code_validate), String.valueOf(((EditText) profile.findViewById(R.id.etNationalCode)).getError()));
        type(profile, R.id.etNationalCode, "1234567890");
        // The phone with a dash fails its check, and the same digits without it pass.
        type(profile, R.id.etPhone, "021-555");
        device.click(profile.findViewById(R.id.btnEditProfile));
        assertEquals(profile.getString(R.string.phone_validate), String.valueOf(((EditText) profile.findViewById(R.id.etPhone)).getError()));
        type(profile, R.id.etPhone, "021555");
        device.click(profile.findViewById(R.id.btnEditProfile));
        // The saved toast appears and the screen closes only after every field is valid and the
        // backend has answered.
        assertEquals(profile.getString(R.string.update_profile_succ), ShadowToast.getTextOfLatestToast());
        assertTrue(profile.isFinishing());

        State.Account account = AppDriver.backend().state().account("test@example.org");
        // The backend keeps the profile as a JSON object, so City reflects the saved edit.
        assertEquals("Tabriz", account.profile.get("City").getAsString());
        Activity again = device.launch(ProfileActivity.class, new Intent(home, ProfileActivity.class));
        assertEquals("Sarah", text(again, R.id.etFirstName));
        assertEquals("1234567890", text(again, R.id.etNationalCode));
        // The drawer name joins the edited first name with the unchanged last name.
        assertEquals("Sarah Karimi", text(again, R.id.drawer_userName));

        // the screen is left before the reply comes: the profile is still saved and told
        ActivityController<ProfileActivity> left = Robolectric.buildActivity(ProfileActivity.class, new Intent(home, ProfileActivity.class)).setup();
        // settle lets the profile load started by setup finish, so the form is filled before the
        // city is typed over.
        device.settle();
        type(left.get(), R.id.etCity, "Shiraz");
        // The click goes straight to performClick, then the screen is finished and destroyed at
        // once. The save's reply therefore arrives after the screen is gone.
        left.get().findViewById(R.id.btnEditProfile).performClick();
        left.get().finish();
        left.pause().stop().destroy();
        device.settle();
        // The toast text is read through home, as the profile screen has been destroyed.
        assertEquals(home.getString(R.string.update_profile_succ), ShadowToast.getTextOfLatestToast());
        assertEquals("Shiraz", account.profile.get("City").getAsString());
    }

    @Test
    public void photoFromCameraOrGalleryIsCroppedSquareUploadedAndShown() throws Exception {
        AppDriver device = new AppDriver();
        Activity home = signedIn(device);
        Activity profile = device.launch(ProfileActivity.class, new Intent(home, ProfileActivity.class));

        // camera: it writes its photo where the intent asks
        CropperActivity cropper = choose(device, profile, 0);
        Intent camera = takeStarted(device, cropper);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names where to write via EXTRA_OUTPUT; its authority is checked as it
        // stands.
        Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("hamamooz1234", target.getAuthority());
        // The camera's part is played here: a 320×240 photo is written to the temporary file in
        // the app's external files.
        writeImage(new File(cropper.getExternalFilesDir(null), "user/profile/userTemp.jpg"), 320, 240);
        // The camera result carries no data; the cropper reads the photo from the file it named.
        shadowOf(cropper).receiveResult(camera, Activity.RESULT_OK, null);
        crop(device, cropper, profile);
        assertEquals(192, ImageIO.read(new File(cropper.getCacheDir(), "cropped")).getHeight()); // 240 high, square
        // The uploaded photo is fetched back from the backend at user 7's image URL and is 200×200
        // after the square crop.
        BufferedImage uploaded = ImageIO.read(new URL(Telvarix.getImageUrl(7)));
        assertEquals(200, uploaded.getWidth());
        assertEquals(200, uploaded.getHeight());
        // The profile screen shows the same 200-pixel-wide bitmap.
        Bitmap shown = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.imgUser)).getDrawable()).getBitmap();
        assertEquals(200, shown.getWidth());
        // The result is kept as user7.jpg, and the temporary camera file is removed.
        assertTrue(new File(cropper.getExternalFilesDir(null), "user/profile/user7.jpg").length() > 0);
        assertFalse(new File(cropper.getExternalFilesDir(null), "user/profile/userTemp.jpg").exists());

        // gallery: it answers with the picked picture; a portrait one is cropped square too
        cropper = choose(device, profile, 1);
        // The gallery goes through a chooser, and the ACTION_PICK intent sits inside it as
        // EXTRA_INTENT.
        Intent chooser = takeStarted(device, cropper);
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File picked = new File(cropper.getCacheDir(), "picked.jpg");
        writeImage(picked, 150, 300);
        // The 150×300 portrait comes back as a file URI in the result data, as a gallery app would
        // send it.
        shadowOf(cropper).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(device, cropper, profile);
        BufferedImage cropped = ImageIO.read(new File(cropper.getCacheDir(), "cropped"));
        // Equal width and height show the portrait was cropped square as well.
        assertEquals(cropped.getWidth(), cropped.getHeight());
        // The second upload replaces the image at the same URL, so only that it can be read is
        // checked.
        assertTrue(ImageIO.read(new URL(Telvarix.getImageUrl(7))) != null);
    }

    @Test
    public void passwordChangeNeedsTheOldOneAndThenOnlyTheNewOneSignsIn() {
        AppDriver device = new AppDriver();
        Activity home = signedIn(device);
        Activity change = fromProfileDialog(device, home, R.id.btnChangePassword);
        assertTrue(change instanceof ChangePasswordActivity);

        // A mismatched confirmation puts the error on the confirm field.
        fillPasswords(change, "secret123", "newpass1", "newpass2");
        device.click(change.findViewById(R.id.btnChangePassword));
        assertEquals(change.getString(R.string.password_validate_confirm), String.valueOf(((EditText) change.findViewById(R.id.etConfirmPassword)).getError()));
        // "short" has five characters and fails the length rule, so the error lands on the
        // new-password field.
        fillPasswords(change, "secret123", "short", "short");
        device.click(change.findViewById(R.id.btnChangePassword));
        assertEquals(change.getString(R.string.password_validate_length), String.valueOf(((EditText) change.findViewById(R.id.etNewPassword)).getError()));
        // With valid new passwords and a wrong old one the request reaches the backend. It refuses
        // with a toast, and the screen stays open.
        fillPasswords(change, "notmine1", "newpass1", "newpass1");
        device.click(change.findViewById(R.id.btnChangePassword));
        assertEquals(change.getString(R.string.password_old_wronge), ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());

        fillPasswords(change, "secret123", "newpass1", "newpass1");
        device.click(change.findViewById(R.id.btnChangePassword));
        assertEquals(change.getString(R.string.password_change), ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());

        // Once changed, the old password is refused with invalid_user and only the new one signs
        // in.
        Activity signIn = device.launch(SignInActivity.class, new Intent(home, SignInActivity.class));
        AccountJobsTest.signIn(device, signIn, "test@example.org", "secret123");
        assertEquals(signIn.getString(R.string.invalid_user), ShadowToast.getTextOfLatestToast());
        AccountJobsTest.signIn(device, signIn, "test@example.org", "newpass1");
        assertTrue(signIn.isFinishing());

        // the screen is left before the reply comes: the change still holds and is told
        ActivityController<ChangePasswordActivity> left = Robolectric.buildActivity(ChangePasswordActivity.class, new Intent(home, ChangePasswordActivity.class)).setup();
        // settle lets the new screen finish starting before its fields are filled.
        device.settle();
        fillPasswords(left.get(), "newpass1", "newpass3", "newpass3");
        left.get().findViewById(R.id.btnChangePassword).performClick();
        left.get().finish();
        // The screen is destroyed right after the click, so the backend's answer comes with no
        // screen left to show it.
        left.pause().stop().destroy();
        device.settle();
        assertEquals(home.getString(R.string.password_change), ShadowToast.getTextOfLatestToast());
        // The backend record's password is the last new one, so the change went through although
        // its screen was gone.
        assertEquals("newpass3", AppDriver.backend().state().account("test@example.org").password);
    }

    @Test
    public void signOutFromTheProfileDialogForgetsTheUser() {
        AppDriver device = new AppDriver();
        Activity home = signedIn(device);
        Activity screen = device.launch(ProfileActivity.class, new Intent(home, ProfileActivity.class));
        device.click(screen.findViewById(R.id.drawer_profileLayout));
        // Sign-out first asks for confirmation in a dialog; nothing is cleared until Yes is
        // clicked.
        device.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSignOut));
        assertTrue(AppDriver.screen(screen).contains(screen.getString(R.string.sign_out_confirm)));
        device.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes));

        // Signing out resets the user status and id, deletes the stored access token and puts the
        // guest name in the header.
        assertEquals(User.UserStatus.NotLogged, Telvarix.UserStatus);
        assertEquals(0, Telvarix.UserID);
        assertNull(screen.getSharedPreferences("authprefs", 0).getString("AuthToken", null));
        assertEquals(screen.getString(R.string.guestUser), text(screen, R.id.drawer_userName));
        // After sign-out the home screen is started, and it shows no trace of the user's email.
        Activity next = device.follow();
        assertTrue(next instanceof HomeActivity);
        assertFalse(AppDriver.screen(next).contains("test@example.org"));
        // the header now leads to the sign-in screen again
        device.click(next.findViewById(R.id.drawer_profileLayout));
        assertTrue(device.follow() instanceof SignInActivity);
    }

    @Test
    public void exitFromTheDrawersLastRowOrTwoBacksOnHome() {
        AppDriver device = new AppDriver();
        Activity home = device.startApp();
        // A course is selected here so the exit can be seen to reset it to 0.
        Telvarix.SelectedCourse = 104;
        ListView drawer = (ListView) home.findViewById(R.id.listDrawer);
        int last = drawer.getAdapter().getCount() - 1;
        // The drawer has 14 rows, and the last one is the exit row.
        assertEquals(13, last);
        drawer.performItemClick(drawer.getAdapter().getView(last, null, drawer), last, last);
        device.settle();
        assertTrue(home.isFinishing());
        assertEquals(0, Telvarix.SelectedCourse);
        // Besides finishing home, exit starts a screen carrying the "Exit me" extra, and that
        // screen finishes itself.
        Activity exit = device.follow();
        assertTrue(exit.getIntent().getBooleanExtra("Exit me", false));
        assertTrue(exit.isFinishing());

        home = device.startApp();
        // The first back press only shows the confirm toast.
        home.onBackPressed();
        assertEquals(home.getString(R.string.confirm_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // After three seconds the first press no longer counts.
        device.wait(Duration.ofSeconds(3));
        home.onBackPressed();
        assertFalse(home.isFinishing()); // too late: counts as a first press again
        // A second press right after the first finishes home.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    private static void fillPasswords(Activity a, String old, String password, String confirm) {
        type(a, R.id.etOldPassword, old);
        type(a, R.id.etNewPassword, password);
        type(a, R.id.etConfirmPassword, confirm);
    }

    private static CropperActivity choose(AppDriver device, Activity profile, int source) {
        device.click(profile.findViewById(R.id.layoutProfileImage));
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row view at position source is clicked, so 0 picks the camera and 1 the gallery.
        list.performItemClick(list.getChildAt(source), source, source);
        // Pops the started intent to check it targets CropperActivity before follow opens that
        // screen.
        assertEquals(CropperActivity.class.getName(), shadowOf(profile).getNextStartedActivityForResult().intent.getComponent().getClassName());
        return (CropperActivity) device.follow();
    }

    /** Pops the intent the activity started for a result last (the host's camera or gallery). */
    private static Intent takeStarted(AppDriver device, Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The driver is moved past this intent too, so no screen is opened for the camera or
        // gallery and the next follow reaches the crop screen.
        device.nextStarted();
        return intent;
    }

    /** Runs the square crop screen the cropper opens, its Done pressed, and hands the results back. */
    private static void crop(AppDriver device, CropperActivity cropper, Activity profile) {
        // settle lets the cropper handle the camera or gallery result and start the crop screen.
        device.settle();
        Intent cropIntent = shadowOf(cropper).getNextStartedActivityForResult().intent;
        // The crop library is asked for a 1:1 aspect, which is why every result comes out square.
        assertEquals(1, cropIntent.getIntExtra("aspect_x", 0));
        assertEquals(1, cropIntent.getIntExtra("aspect_y", 0));
        Activity cropScreen = device.follow();
        device.click(cropScreen.findViewById(com.soundcloud.android.crop.R.id.btn_done));
        // At most 20 waits of 500 ms, ten seconds in all, for the crop screen to finish saving.
        for (int i = 0; i < 20 && !cropScreen.isFinishing(); i++) // it saves on a thread of its own
            device.wait(Duration.ofMillis(500));
        // Results are handed on by hand in two steps: the crop screen's result to the cropper,
        // then, once the cropper has finished, the cropper's result to the profile screen.
        shadowOf(cropper).receiveResult(cropIntent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        device.settle();
        assertTrue(cropper.isFinishing());
        shadowOf(profile).receiveResult(new Intent(profile, CropperActivity.class), shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    private static void writeImage(File file, int w, int h) throws Exception {
        // The parent directories are created first, since the camera and pick paths may not exist
        // yet.
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                image.setRGB(x, y, x < w / 2 ? 0x3366cc : 0xcc6633);
        ImageIO.write(image, "jpg", file);
    }
}
