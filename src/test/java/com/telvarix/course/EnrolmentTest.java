package com.telvarix.course;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.telvarix.R;
import com.telvarix.backend.State;
import com.telvarix.data.model.user.UserCourseContent;
import com.telvarix.data.model.user.UserCourses;
import com.telvarix.start.AppDriver;
import com.telvarix.ui.activities.CourseSessionsActivity;
import com.telvarix.ui.fragment.VideoPlayerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** C1 preview a course and C2 enrol in it, with the stand-in's refusals. */
@RunWith(RobolectricTestRunner.class)
public class EnrolmentTest {
    @Test
    public void previewThenEnrolInFreeCourseDownloadsItsSessionsAndContents() {
        CourseFlow flow = new CourseFlow().signedIn();
        Activity preview = flow.preview(CourseFlow.JAVA_BASICS);

        String screen = AppDriver.screen(preview);
        assertTrue(screen, screen.contains("Java Basics is a short course in three sessions."));
        assertTrue(screen, screen.contains("Ali Rezaei"));                        // teacher
        assertTrue(screen, screen.contains(preview.getString(R.string.course_free)));
        assertTrue(screen, screen.contains("(3)"));                               // ratings
        Button enrol = preview.findViewById(R.id.btnEnroll);
        assertEquals(preview.getString(R.string.entry_free), enrol.getText().toString());

        // the intro video plays from the stand-in on a tap of its thumbnail
        VideoPlayerFragment video = (VideoPlayerFragment) ((android.support.v4.app.FragmentActivity) preview)
                .getSupportFragmentManager().findFragmentById(R.id.videoPlayerFragment);
        flow.d.click(preview.findViewById(R.id.videoPlayThumbnail));
        assertEquals(View.GONE, video.getView().findViewById(R.id.layoutProgressBar).getVisibility());

        Activity sessions = flow.enrol(preview);

        assertTrue(sessions instanceof CourseSessionsActivity);
        State.Enrolment e = AppDriver.backend().state().enrolment(7, 101);
        assertNotNull(e);
        assertTrue(e.paid);
        UserCourses local = new UserCourses(preview);
        assertTrue(local.GetUserCoursePay(e.id));                                  // free: paid status
        assertEquals(8, new UserCourseContent(preview).GetCount(e.id));           // all contents stored
        assertEquals(3, ((ListView) sessions.findViewById(R.id.LstCourseSessions)).getAdapter().getCount());

        // a preview opened again knows the enrolment
        Button again = flow.preview(CourseFlow.JAVA_BASICS).findViewById(R.id.btnEnroll);
        assertEquals(preview.getString(R.string.entry_course), again.getText().toString());
    }

    @Test
    public void enrolmentRefusalsOfTheStandInAreShown() throws Exception {
        CourseFlow flow = new CourseFlow().signedIn();
        State state = AppDriver.backend().state();

        // graduated before (seeded enrolment in Web Security)
        flow.enrol(flow.preview(CourseFlow.WEB_SECURITY));
        assertEquals(flow.home.getString(R.string.status_graduated), ShadowToast.getTextOfLatestToast());

        // enrolled already on another device
        enrolElsewhere(102);
        Activity sessions = flow.enrol(flow.preview(CourseFlow.ANDROID_DEV));
        assertNull(sessions);
        assertEquals(flow.home.getString(R.string.status_registred), ShadowToast.getTextOfLatestToast());

        // account waiting for activation
        state.account("test@example.org").active = false;
        flow.enrol(flow.preview(CourseFlow.JAVA_BASICS));
        assertEquals(flow.home.getString(R.string.user_is_pending), ShadowToast.getTextOfLatestToast());
        assertNull(state.enrolment(7, 101));
    }

    /** The seeded user enrols in a course through the stand-in directly, as another device would. */
    private static void enrolElsewhere(long courseId) throws Exception {
        String base = AppDriver.backend().url();
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/token").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("grant_type=password&username=test@example.org&password=secret123".getBytes(StandardCharsets.UTF_8));
        }
        String token = new JsonParser().parse(read(c.getInputStream())).getAsJsonObject().get("access_token").getAsString();
        c = (HttpURLConnection) new URL(base + "/api/CourseManagement/EnrolUserToCourse?courseId=" + courseId).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        assertFalse(read(c.getInputStream()).startsWith("-"));
    }

    private static String read(InputStream in) {
        try (Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
