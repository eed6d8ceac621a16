package com.telvarix;

import android.app.Activity;

import com.telvarix.backend.BackendServer;
import com.telvarix.start.AppDriver;
import com.telvarix.ui.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job A2 and B1 as the start command runs them: launcher, splash, home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherReachesHomeScreenWithTheBackendsCoursesAndNews() {
        AppDriver device = new AppDriver();
        BackendServer backend = AppDriver.backend();

        Activity home = device.startApp();

        assertTrue(home instanceof HomeActivity);
        String screen = AppDriver.screen(home);
        assertTrue(screen, screen.contains("English Conversation"));   // most viewed
        assertTrue(screen, screen.contains("Startup Finance"));        // newest
        assertTrue(screen, screen.contains("Study in short sessions")); // news
        // first run registered the device once, and the database was set up from the asset
        assertEquals(1, backend.state().deviceCount());
        assertTrue(new File(android.os.Environment.getDataDirectory(), "data/com.telvarix/databases/telvarix.db").exists());
    }
}
