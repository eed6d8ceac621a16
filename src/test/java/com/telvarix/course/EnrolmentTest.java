package com.telvarix.course;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.telvarix.R;
import com.telvarix.backend.State;
import com.telvarix.data.model.user.UserCourseContent;
import com.telvarix.data.model.user.UserCourses;
import com.telvarix.start.AppDriver;
import com.telvarix.ui.activities.CourseSessionsActivity;
import com.telvarix.ui.activities.HomeActivity;
import com.telvarix.ui.fragment.VideoPlayerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** C1 preview a course and C2 enrol in it, with the stand-in's refusals. */
@RunWith(RobolectricTestRunner.class)
public class EnrolmentTest {
    @Test
    public void previewThenEnrolInFreeCourseDownloadsItsSessionsAndContents() {
        // Each test signs in a fresh install, so enrolments made in one test do not carry over.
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
        // All eight contents must be stored locally at enrolment time, not fetched later.
        assertEquals(8, new UserCourseContent(preview).GetCount(e.id));           // all contents stored
        assertEquals(3, ((ListView) sessions.findViewById(R.id.LstCourseSessions)).getAdapter().getCount());

        // a preview opened again knows the enrolment
        Button again = flow.preview(CourseFlow.JAVA_BASICS).findViewById(R.id.btnEnroll);
        // A second preview must read the existing enrolment and label the button as entering the
        // course.
        assertEquals(preview.getString(R.string.entry_course), again.getText().toString());

        // a course opened from a link (B4) is the one enrolled
        flow.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://edu.example/course?course=105")).setClass(preview, HomeActivity.class));
        // follow() opens the screen that HomeActivity started for the link, and enrolling from
        // that screen must reach the sessions.
        assertTrue(flow.enrol(flow.follow()) instanceof CourseSessionsActivity);
        assertNotNull(AppDriver.backend().state().enrolment(7, 105));
    }

    @Test
    public void enrolmentRefusalsOfTheStandInAreShown() {
        CourseFlow flow = new CourseFlow().signedIn();
        State state = AppDriver.backend().state();

        // graduated before (seeded enrolment in Web Security)
        flow.enrol(flow.preview(CourseFlow.WEB_SECURITY));
        // A graduated enrolment blocks a new one, and the refusal is shown as the graduated toast.
        assertEquals(flow.home.getString(R.string.status_graduated), ShadowToast.getTextOfLatestToast());

        // enrolled already on another device
        CourseFlow.enrolElsewhere(102);
        Activity sessions = flow.enrol(flow.preview(CourseFlow.ANDROID_DEV));
        // No sessions screen is started, so follow() finds nothing and returns null.
        assertNull(sessions);
        assertEquals(flow.home.getString(R.string.status_registred), ShadowToast.getTextOfLatestToast());

        // account waiting for activation
        state.account("test@example.org").active = false;
        flow.enrol(flow.preview(CourseFlow.JAVA_BASICS));
        assertEquals(flow.home.getString(R.string.user_is_pending), ShadowToast.getTextOfLatestToast());
        // A pending account must leave no enrolment behind for this course.
        assertNull(state.enrolment(7, 101));
    }
}
