package com.telvarix.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.telvarix.R;
import com.telvarix.backend.BackendServer;
import com.telvarix.start.AppDriver;
import com.telvarix.ui.activities.HomeActivity;
import com.telvarix.ui.activities.MyCourseActivity;
import com.telvarix.ui.activities.PermissionsActivity;
import com.telvarix.ui.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A1-A3: the storage-permission gate, the start through the splash, the update checks. */
@RunWith(RobolectricTestRunner.class)
public class StartUpJobsTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Test
    public void permissionGateExplainsAsksAgainAndOpensSplashOnceGranted() {
        AppDriver device = new AppDriver();
        // Denied before launch so the gate has something to ask for; with the permission held, the
        // screen could pass straight on and started() would not be null.
        shadowOf(AppDriver.application()).denyPermissions(STORAGE);
        PermissionsActivity gate = device.launch(PermissionsActivity.class);
        assertNull(started(device));
        assertFalse(gate.isFinishing());

        // declined: the reason shows
        device.click(gate.findViewById(R.id.btnCheck));
        // Robolectric records the request rather than answering it, so the test reads the request
        // code the activity used.
        ShadowActivity.PermissionsRequest asked = shadowOf(gate).getLastRequestedPermission();
        assertArrayEquals(new String[]{STORAGE}, asked.requestedPermissions);
        // The result is fed back by hand with that code, so the activity's own handler runs as it
        // would after a real refusal.
        gate.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(gate.getString(R.string.permission_deny), ((TextView) gate.findViewById(R.id.txvResult)).getText().toString());

        // asked again on Check after a refusal: an explanation first, then the system's question
        shadowOf(gate.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        // With the rationale flag set, Check must show an explanation dialog before any new system
        // request.
        device.click(gate.findViewById(R.id.btnCheck));
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(explanation.isShowing());
        explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Settling lets the dialog's click handler issue the second permission request before it
        // is read back.
        device.settle();
        // Read again because the dialog made a fresh request, which may carry a different request
        // code.
        asked = shadowOf(gate).getLastRequestedPermission();
        // Granted before the callback, so any check of the permission that the activity makes
        // afterwards also sees it held.
        shadowOf(AppDriver.application()).grantPermissions(STORAGE);
        gate.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(SplashActivity.class.getName(), started(device).getComponent().getClassName());
        assertTrue(gate.isFinishing());

        // Exit closes the gate
        shadowOf(AppDriver.application()).denyPermissions(STORAGE);
        // Denied again so the new gate stays open and only its Exit button decides what happens.
        PermissionsActivity again = device.launch(PermissionsActivity.class);
        device.click(again.findViewById(R.id.btnExit));
        assertTrue(again.isFinishing());
        // Exit must finish the screen without starting any other.
        assertNull(started(device));
    }

    @Test
    public void deviceRegistersOnFirstRunOnlyAndAnOfflineStartOpensMyCourses() {
        AppDriver device = new AppDriver();
        BackendServer backend = AppDriver.backend();
        // startApp returns the screen the start ended on, and the first run must register exactly
        // one device.
        assertTrue(device.startApp() instanceof HomeActivity);
        assertEquals(1, backend.state().deviceCount());

        // the second start finds the device registered and asks nothing
        try {
            // The reset makes deviceCount count only what the next start sends, so 0 below means
            // no second registration; the checked IOException is wrapped because the test method
            // declares none.
            backend.reset();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        assertTrue(device.startApp() instanceof HomeActivity);
        assertEquals(0, backend.state().deviceCount());

        device.setOnline(false);
        device.launch(PermissionsActivity.class);
        device.follow();
        // Moves the simulated clock three seconds so the splash can decide, offline, which screen
        // to open.
        device.wait(Duration.ofSeconds(3));
        Intent next = device.nextStarted();
        assertEquals(MyCourseActivity.class.getName(), next.getComponent().getClassName());
        // The offline start must open My Courses with its "myCourse" extra set, not the home
        // screen.
        assertTrue(next.getBooleanExtra("myCourse", false));
    }

    @Test
    public void optionalUpdateDownloadsThePackageAndHandsItToTheInstaller() throws Exception {
        AppDriver device = new AppDriver();
        // Version 2 with false is an optional update, which the splash must offer with the
        // not-forced message.
        AppDriver.backend().state().publishAppVersion(2, false);
        device.launch(PermissionsActivity.class);
        Activity splash = device.follow();
        // The whole screen text is the assertion message, so a failure shows what was displayed.
        assertTrue(AppDriver.screen(splash), AppDriver.screen(splash).contains(splash.getString(R.string.app_update_not_force)));

        device.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes));

        Intent install = device.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install goes through a FileProvider authority, so the package is shared as a content
        // URI and not a file path.
        assertEquals("telvarix12388", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", splash.getContentResolver().getType(install.getData()));
        File apk = new File(splash.getFilesDir(), "telvarix.apk");
        assertEquals(FileProvider.getUriForFile(splash, "telvarix12388", apk), install.getData());
        assertEquals(4096, apk.length());
        assertTrue(AppDriver.backend().log().toString().contains("update package 2.0 sent"));
    }

    @Test
    public void declinedUpdateGoesHomeUnlessForcedThenTheAppCloses() {
        AppDriver device = new AppDriver();
        AppDriver.backend().state().publishAppVersion(2, false);
        device.launch(PermissionsActivity.class);
        device.follow();
        device.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnNo));
        Intent home = device.nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Declining an optional update goes home with "Exit me" false, so the home screen stays
        // open.
        assertFalse(home.getBooleanExtra("Exit me", false));

        // Version 3 with true is a forced update; declining it must close the app and not
        // continue.
        AppDriver.backend().state().publishAppVersion(3, true);
        device.launch(PermissionsActivity.class);
        Activity splash = device.follow();
        assertTrue(AppDriver.screen(splash).contains(splash.getString(R.string.app_update_force)));
        device.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnNo));
        assertTrue(splash.isFinishing());
        // The forced refusal still starts HomeActivity, which finishes itself at once, so the app
        // closes through it.
        Activity exit = device.follow();
        assertTrue(exit instanceof HomeActivity);
        assertTrue(exit.isFinishing());
    }

    @Test
    public void updateIsCheckedAgainWhenTheNetworkComesBack() {
        AppDriver device = new AppDriver();
        device.startApp();
        // Published after the start, so the start's own check found nothing and only a later check
        // can show the dialog.
        AppDriver.backend().state().publishAppVersion(2, false);
        device.setOnline(false);
        // a drawer screen opened while offline: its check waits for the network
        Activity home = device.launch(HomeActivity.class);
        // Offline, the home screen's check is deferred, so no update message appears yet.
        assertFalse(AppDriver.screen(home).contains(home.getString(R.string.app_update_not_force)));

        device.setOnline(true);
        // The connectivity broadcast is what the deferred check listens for; settle then lets the
        // check and its dialog run.
        AppDriver.application().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        device.settle();
        assertTrue(AppDriver.screen(home), AppDriver.screen(home).contains(home.getString(R.string.app_update_not_force)));
    }

    /** The next screen the app started, past the system's permission questions. */
    private static Intent started(AppDriver device) {
        Intent next = device.nextStarted();
        // Intents with no component (the permission requests) are skipped; the loop ends at the
        // first explicit screen or at null when the queue is empty.
        while (next != null && next.getComponent() == null)
            next = device.nextStarted();
        return next;
    }
}
