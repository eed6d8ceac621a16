/*
 * Drives the account screens under Robolectric against the backend server that AppDriver starts.
 * The flows covered are sign-in, sign-up with its field checks and activation, resending the
 * activation mail, access-token refresh and the forgotten-password mail. Each test builds a fresh
 * AppDriver, reaches the home screen with startApp, then opens screens by clicking views,
 * launching them directly or taking what they started with follow. Results are checked in three
 * places: widgets, errors and toasts; the shared preferences and Telvarix statics the app writes;
 * and the backend's state and log. The static helpers type, text and signIn are shared with
 * ProfileJobsTest, and links reads mailed URLs back out of the backend log.
 */
package com.telvarix.account;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvarix.R;
import com.telvarix.backend.State;
import com.telvarix.start.AppDriver;
import com.telvarix.ui.activities.ForgetPasswordActivity;
import com.telvarix.ui.activities.MessageActivity;
import com.telvarix.ui.activities.ProfileActivity;
import com.telvarix.ui.activities.SignInActivity;
import com.telvarix.ui.activities.SignUpActivity;
import com.telvarix.util.Telvarix;
import com.view.dialog.NotActiveAccountDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A4-A7: sign in, resend the activation mail, sign up, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Test
    public void signInFromTheDrawerHeaderStoresTheTokensAndShowsTheUser() {
        AppDriver device = new AppDriver();
        Activity home = device.startApp();
        device.click(home.findViewById(R.id.drawer_profileLayout));
        // The header click starts sign-in for a result. The intent is only peeked, not popped, so
        // follow can still open the screen, and the same intent is handed back to home below with
        // receiveResult to stand for the finished sign-in.
        Intent asked = shadowOf(home).peekNextStartedActivityForResult().intent;
        Activity signIn = device.follow();
        assertTrue(signIn instanceof SignInActivity);

        type(signIn, R.id.etEmail, "test@example.org");
        type(signIn, R.id.etPassword, "secret123");
        device.click(signIn.findViewById(R.id.btnSignIn));

        assertTrue(signIn.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // The backend gives the signed-in account id 7, the same id ProfileJobsTest later uses for
        // the uploaded photo's URL.
        assertEquals(7, Telvarix.UserID);
        assertNotNull(signIn.getSharedPreferences("authprefs", 0).getString("AuthToken", null));
        // the push token was registered with the account: the install counts as signed-in
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(signIn)
                .getString(signIn.getString(R.string.app_name_en) + "_" + signIn.getString(R.string.installed), null));
        // the sign-in started by the header returns to the code that opens the messages
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, null);
        // Robolectric does not deliver activity results by itself; after the receiveResult above,
        // home's result handling starts the messages screen, which follow then opens.
        Activity messages = device.follow();
        assertTrue(messages instanceof MessageActivity);
        // The drawer header on the new screen is filled from the signed-in user, so it shows the
        // account's email and full name.
        assertEquals("test@example.org", text(messages, R.id.drawer_userEmail));
        assertEquals("Sara Karimi", text(messages, R.id.drawer_userName));
    }

    @Test
    public void signUpStaysInactiveUntilTheMailedLinkAndTheMailCanBeSentAgain() throws Exception {
        AppDriver device = new AppDriver();
        Activity home = device.startApp();
        // Launched directly rather than through the drawer; the resend-mail button stays hidden
        // until a sign-in has met an inactive account.
        Activity signIn = device.launch(SignInActivity.class, new Intent(home, SignInActivity.class));
        assertFalse(signIn.findViewById(R.id.btnReSendEmail).isShown());
        device.click(signIn.findViewById(R.id.btnSignUp));
        Activity signUp = device.follow();
        fillSignUp(signUp, "new@example.org", "pass1234", "pass1234", "09121112233");
        device.click(signUp.findViewById(R.id.btnSignUp));

        // This is the backend's own record, so the later check on active sees the activation done
        // by opening the mailed link.
        State.Account account = AppDriver.backend().state().account("new@example.org");
        assertFalse(account.active);
        // Sign-up stores the new id followed by ",0" under UserID in the default preferences; only
        // this exact form is checked.
        assertEquals(account.id + ",0", PreferenceManager.getDefaultSharedPreferences(signUp).getString("UserID", null));
        assertTrue(AppDriver.screen(signUp).contains(signUp.getString(R.string.sign_up_success)));
        // Confirming the success dialog is what closes the sign-up screen.
        device.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes));
        assertTrue(signUp.isFinishing());

        // not active yet: signing in says so
        signIn = device.launch(SignInActivity.class, new Intent(home, SignInActivity.class));
        // The password is right but the account is inactive: the NotActiveAccountDialog appears
        // and the screen stays open.
        signIn(device, signIn, "new@example.org", "pass1234");
        assertTrue(ShadowDialog.getLatestDialog() instanceof NotActiveAccountDialog);
        assertFalse(signIn.isFinishing());

        // A5: the activation mail again, once
        assertTrue(signIn.findViewById(R.id.btnReSendEmail).isShown());
        // After one click the button is disabled, so the mail can be resent only once from this
        // screen.
        device.click(signIn.findViewById(R.id.btnReSendEmail));
        assertTrue(AppDriver.screen(signIn).contains(signIn.getString(R.string.resend_activation_email)));
        assertFalse(signIn.findViewById(R.id.btnReSendEmail).isEnabled());
        // Two activate links are expected: the first mailed by sign-up, the second by the resend.
        List<String> links = links("activate");
        assertEquals(2, links.size());

        // Opening the second link as a plain URL stream makes the backend activate the account.
        // Reading one byte waits for the response before active is checked.
        try (InputStream page = new URL(links.get(1)).openStream()) {
            page.read();
        }
        assertTrue(account.active);
        // Same screen and credentials as before: now it finishes and UserID becomes the new
        // account's id.
        signIn(device, signIn, "new@example.org", "pass1234");
        assertTrue(signIn.isFinishing());
        assertEquals(account.id, Telvarix.UserID);
    }

    @Test
    public void signUpChecksItsFieldsAndRefusesAUsedEmail() {
        AppDriver device = new AppDriver();
        Activity home = device.startApp();
        Activity signUp = device.launch(SignUpActivity.class, new Intent(home, SignUpActivity.class));
        // Each row breaks exactly one rule, and its index picks the field and the message
        // expected: an email with no dot part, a four-character password, a mismatched
        // confirmation, a seven-digit phone and a phone containing a letter.
        String[][] cases = {
                {"new@example", "pass1234", "pass1234", "09121112233"},
                {"new@example.org", "pass", "pass", "09121112233"},
                {"new@example.org", "pass1234", "pass4321", "09121112233"},
                {"new@example.org", "pass1234", "pass1234", "0912111"},
                {"new@example.org", "pass1234", "pass1234", "0912111223a"},
        };
        // Both phone cases check the same field but expect different messages, length first, then
        // digits only.
        int[] fields = {R.id.etEmail, R.id.etPassword, R.id.etConfirmPassword, R.id.etPhoneNumber, R.id.etPhoneNumber};
        int[] messages = {R.string.email_validate, R.string.password_validate_length, R.string.password_validate_confirm,
                R.string.invalid_length, R.string.number_validate};
        for (int i = 0; i < cases.length; i++) {
            fillSignUp(signUp, cases[i][0], cases[i][1], cases[i][2], cases[i][3]);
            device.click(signUp.findViewById(R.id.btnSignUp));
            EditText field = (EditText) signUp.findViewById(fields[i]);
            assertEquals(signUp.getString(messages[i]), String.valueOf(field.getError()));
            // The error is cleared so the next case cannot pass on a message left over from this
            // one.
            field.setError(null);
        }
        fillSignUp(signUp, "new@example.org", "pass1234", "pass1234", "09121112233");
        // fillSignUp always types a last name, so it is blanked here to reach the empty-field
        // check.
        type(signUp, R.id.etLastName, "");
        device.click(signUp.findViewById(R.id.btnSignUp));
        assertEquals(signUp.getString(R.string.empty_validate), String.valueOf(((EditText) signUp.findViewById(R.id.etLastName)).getError()));
        // None of the rejected forms created an account on the backend.
        assertNull(AppDriver.backend().state().account("new@example.org"));

        // The upper-case address is still treated as the existing account's and refused as a
        // duplicate. The refusal is a toast, and the screen stays open.
        fillSignUp(signUp, "TEST@example.org", "pass1234", "pass1234", "09121112233");
        device.click(signUp.findViewById(R.id.btnSignUp));
        assertEquals(signUp.getString(R.string.email_duplicated), ShadowToast.getTextOfLatestToast());
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void signInRefusesAWrongPasswordAndRefreshesAnExpiredToken() {
        AppDriver device = new AppDriver();
        Activity home = device.startApp();
        // the drawer's Messages row asks a guest to sign in first
        ListView drawer = (ListView) home.findViewById(R.id.listDrawer);
        // Row 4 of the drawer is Messages. getView builds the row view that performItemClick
        // needs, with 4 as both position and id. A guest is sent to sign-in instead.
        drawer.performItemClick(drawer.getAdapter().getView(4, null, drawer), 4, 4);
        Activity signIn = device.follow();
        assertTrue(signIn instanceof SignInActivity);
        signIn(device, signIn, "test@example.org", "wrong-password");
        // A wrong password gives the invalid_user toast and keeps the screen open, so the right
        // password can be tried on it at once.
        assertEquals(signIn.getString(R.string.invalid_user), ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());
        signIn(device, signIn, "test@example.org", "secret123");
        assertTrue(signIn.isFinishing());

        // an expired access token: the profile call is refreshed and goes through
        String oldToken = signIn.getSharedPreferences("authprefs", 0).getString("AuthToken", null);
        // Marks every current access token expired on the backend, so loading the profile must
        // refresh the token first.
        AppDriver.backend().state().expireAccessTokens();
        Activity profile = device.launch(ProfileActivity.class, new Intent(home, ProfileActivity.class));
        assertEquals("Sara", text(profile, R.id.etFirstName));
        assertFalse(profile.isFinishing());
        // A different access token is now stored, which shows the refresh happened and was saved.
        assertFalse(oldToken.equals(signIn.getSharedPreferences("authprefs", 0).getString("AuthToken", null)));

        // a refresh token the stand-in doesn't know: the screen hands over to the sign-in screen
        signIn.getSharedPreferences("authprefs", 0).edit().putString("RefreshToken", "forgotten").commit();
        // With an unknown refresh token the refresh fails; the profile screen finishes and starts
        // sign-in instead of showing data.
        AppDriver.backend().state().expireAccessTokens();
        profile = device.launch(ProfileActivity.class, new Intent(home, ProfileActivity.class));
        assertTrue(profile.isFinishing());
        assertTrue(device.follow() instanceof SignInActivity);
    }

    @Test
    public void forgottenPasswordIsMailedForAKnownAddressOnly() throws Exception {
        AppDriver device = new AppDriver();
        Activity home = device.startApp();
        Activity signIn = device.launch(SignInActivity.class, new Intent(home, SignInActivity.class));
        device.click(signIn.findViewById(R.id.txvForgetPassword));
        Activity forget = device.follow();
        assertTrue(forget instanceof ForgetPasswordActivity);

        // An address with no dot part fails the local email check, shown as an error on the field
        // before anything is sent.
        type(forget, R.id.etEmail, "test@example");
        device.click(forget.findViewById(R.id.btnResetWithEmail));
        assertEquals(forget.getString(R.string.email_validate), String.valueOf(((EditText) forget.findViewById(R.id.etEmail)).getError()));
        type(forget, R.id.etEmail, "nobody@example.org");
        device.click(forget.findViewById(R.id.btnResetWithEmail));
        // A well-formed but unknown address passes the local check. The backend refuses it, the
        // dialog carries the same email_validate text, and no reset link is mailed.
        assertTrue(AppDriver.screen(forget).contains(forget.getString(R.string.email_validate)));
        assertTrue(links("reset").isEmpty());
        // Dismissed so that the next getLatestDialog returns the success dialog.
        ShadowDialog.getLatestDialog().dismiss();

        type(forget, R.id.etEmail, "test@example.org");
        device.click(forget.findViewById(R.id.btnResetWithEmail));
        assertTrue(AppDriver.screen(forget).contains(forget.getString(R.string.password_reset_with_email)));
        device.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes));
        assertTrue(forget.isFinishing());

        String page;
        try (java.util.Scanner in = new java.util.Scanner(new URL(links("reset").get(0)).openStream(), "UTF-8")) {
            // The \A delimiter makes Scanner return the whole page as a single token.
            page = in.useDelimiter("\\A").next();
        }
        // The reset page shows the new password in bold. It is typed into the sign-in screen
        // opened earlier, which is still open.
        Matcher m = Pattern.compile("<b>([^<]+)</b>").matcher(page);
        assertTrue(page, m.find());
        signIn(device, signIn, "test@example.org", m.group(1));
        assertTrue(signIn.isFinishing());
    }

    /**
     * Types both fields and clicks sign-in, leaving every check to the caller. ProfileJobsTest
     * uses it too.
     */
    static void signIn(AppDriver device, Activity signIn, String email, String password) {
        type(signIn, R.id.etEmail, email);
        type(signIn, R.id.etPassword, password);
        device.click(signIn.findViewById(R.id.btnSignIn));
    }

    /**
     * First and last names are always the same, so each call varies only the four fields that have
     * checks.
     */
    private static void fillSignUp(Activity a, String email, String password, String confirm, String phone) {
        type(a, R.id.etEmail, email);
        type(a, R.id.etPassword, password);
        type(a, R.id.etConfirmPassword, confirm);
        type(a, R.id.etFirstName, "Nima");
        type(a, R.id.etLastName, "Rad");
        type(a, R.id.etPhoneNumber, phone);
    }

    /** The links of the given kind ("activate", "reset") the stand-in mailed, in order. */
    private static List<String> links(String kind) {
        List<String> found = new java.util.ArrayList<>();
        for (String line : AppDriver.backend().log()) {
            // The pattern is built from kind. With "reset", a line containing "reset your password
            // at " followed by a URL yields that URL, cut at the first whitespace.
            Matcher m = Pattern.compile(kind + " your [a-z ]+ at (\\S+)").matcher(line);
            if (m.find())
                found.add(m.group(1));
        }
        return found;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * EditText extends TextView, so this reads input fields and labels alike.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
