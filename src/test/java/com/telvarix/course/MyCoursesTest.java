/*
 * Robolectric tests of the My Courses screen, opened from the home drawer at index 2. The first
 * test enrols in one course on the device and has a second enrolled through the backend. It then
 * checks the three sections and a reused row that has no picture. It also checks that a
 * server-side change shows only once the enrolment's lastUpdate mark changes while online, and
 * that a graduated course's preview leads to its progress. The second test covers the signed-out
 * screen. Both tests change the backend state directly and drive the screens through CourseFlow.
 */
package com.telvarix.course;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.telvarix.R;
import com.telvarix.backend.State;
import com.telvarix.start.AppDriver;
import com.telvarix.ui.activities.MyCourseActivity;
import com.telvarix.ui.activities.ProgressActivity;
import com.telvarix.ui.activities.SignInActivity;
import com.telvarix.ui.adapter.CustomMyCourseAdapter;
import com.telvarix.util.Telvarix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C3 my courses: sections, synced when the last-update mark changes, local otherwise and offline. */
@RunWith(RobolectricTestRunner.class)
public class MyCoursesTest {
    @Test
    public void myCoursesShowSectionsAndSyncOnlyWhenTheMarkChanges() {
        CourseFlow flow = new CourseFlow().signedIn();
        // enrol returns the sessions screen, so the two backs below remove it and the preview, and
        // flow.home is current again before the drawer is used.
        flow.enrol(flow.preview(CourseFlow.JAVA_BASICS));
        flow.back();
        flow.back();
        CourseFlow.enrolElsewhere(102);
        String registered = flow.home.getString(R.string.registered_course), enrolled = flow.home.getString(R.string.enroled_course),
                passed = flow.home.getString(R.string.passed_course);

        // The quiz score is stored before My Courses first loads, so the first sync saves it
        // locally; the 95.5 checked later is read from that local copy.
        AppDriver.backend().state().enrolment(7, 104).scores.put(10404L, 91f);           // quiz 91: score 95.5
        Activity my = flow.drawer(flow.home, 2);
        assertTrue(my instanceof MyCourseActivity);
        assertEquals(registered + ": Java Basics | " + enrolled + ": Android Development | " + passed + ": Web Security",
                CourseFlow.sections(my));
        // a row reused for a course without a picture: none, also once the last load lands
        ListView list = my.findViewById(R.id.lstMyCourse);
        CustomMyCourseAdapter rows = (CustomMyCourseAdapter) list.getAdapter();
        // Item 1 loses its picture URL and is bound into the view already used for item 0, as a
        // scrolling list would do.
        rows.getItem(1).setImageURL("");
        View row = rows.getView(1, rows.getView(0, null, list), list);
        // Settling lets item 0's picture load finish, so the check also covers a late load landing
        // on the reused row.
        flow.d.settle();
        assertEquals(0, AppDriver.picture(row.findViewById(R.id.imgCourse)));

        // paid on the server without a new mark: the local copy is shown
        State.Enrolment android = AppDriver.backend().state().enrolment(7, 102);
        // Only the paid flag changes and lastUpdate stays the same, so the screen must keep
        // showing the stored "enrolled" section.
        android.paid = true;
        flow.back();
        my = flow.drawer(flow.home, 2);
        assertTrue(CourseFlow.sections(my).contains(enrolled + ": Android Development"));
        assertTrue(AppDriver.screen(my), AppDriver.screen(my).contains("95.5"));        // the passed course's stored score
        flow.back();
        // a new mark while offline: still the local copy
        android.lastUpdate = new Date();
        flow.d.setOnline(false);
        assertTrue(CourseFlow.sections(flow.drawer(flow.home, 2)).contains(enrolled + ": Android Development"));
        flow.back();
        // online again: synced
        flow.d.setOnline(true);
        // After the sync the paid course moves to the registered section and the enrolled section
        // is gone entirely.
        assertEquals(registered + ": Java Basics, Android Development | " + passed + ": Web Security",
                CourseFlow.sections(flow.drawer(flow.home, 2)));
        flow.back();

        // the graduated course's preview now leads to its progress
        Activity preview = flow.preview(CourseFlow.WEB_SECURITY);
        Button enrol = preview.findViewById(R.id.btnEnroll);
        assertEquals(preview.getString(R.string.goto_progress), enrol.getText().toString());
        flow.d.click(enrol);
        assertTrue(flow.follow() instanceof ProgressActivity);
    }

    @Test
    public void signedOutMyCoursesOfferSignIn() {
        // Reset clears the sign-in left over from any earlier test, and this flow is never given
        // signedIn().
        Telvarix.Reset();
        CourseFlow flow = new CourseFlow();
        flow.d.startApp();
        flow.home = flow.launch(new android.content.Intent(AppDriver.application(), com.telvarix.ui.activities.HomeActivity.class));
        // Signed out, the screen shows layoutShowLogin, and its button must open SignInActivity.
        Activity my = flow.drawer(flow.home, 2);
        assertEquals(View.VISIBLE, my.findViewById(R.id.layoutShowLogin).getVisibility());
        flow.d.click(my.findViewById(R.id.btnShowLogin));
        assertTrue(flow.follow() instanceof SignInActivity);
    }
}
