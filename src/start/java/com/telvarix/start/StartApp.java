package com.telvarix.start;

import android.app.Activity;

import com.telvarix.ui.activities.PermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the backend stand-in, opens the launcher as a user
 * would, follows each screen the app opens and prints what it shows.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        AppDriver device = new AppDriver();
        System.out.println("backend stand-in at " + AppDriver.backend().url());
        Activity screen = device.launch(PermissionsActivity.class);
        while (screen != null) {
            System.out.println("== " + screen.getClass().getSimpleName() + " ==");
            System.out.print(AppDriver.screen(screen));
            screen = device.follow();
            if (screen == null) {
                // a screen may open the next one after a delay (the splash waits 2.5 s)
                device.wait(java.time.Duration.ofSeconds(3));
                screen = device.follow();
            }
        }
    }
}
