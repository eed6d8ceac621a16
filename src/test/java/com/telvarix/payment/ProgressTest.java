/*
 * Covers the progress report of a graduated course, the certificate request that needs a completed
 * profile, and leaving an enrolled course. The report list from the drawer opens a course's
 * progress screen, whose certificate button first asks for the profile; saving a valid profile
 * issues the certificate, which is shown and then downloaded. Leaving goes through a row menu and
 * a yes or no dialog, and the test checks both the backend state and the local course tables
 * afterwards.
 */
package com.telvarix.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.telvarix.R;
import com.telvarix.backend.State;
import com.telvarix.data.model.user.UserCourseContent;
import com.telvarix.data.model.user.UserCourses;
import com.telvarix.start.AppDriver;
import com.telvarix.ui.activities.ProfileActivity;
import com.telvarix.ui.activities.ProgressActivity;
import com.telvarix.ui.activities.ReportActivity;
import com.telvarix.util.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs C12 (progress report), C13 (certificate) and C14 (leaving a course). */
@RunWith(RobolectricTestRunner.class)
public class ProgressTest {
    @Test
    public void reportOfAGraduatedCourseLeadsToItsCertificateOnceTheProfileIsComplete() throws Exception {
        Steps s = new Steps();
        // Drawer position 5 opens the report list.
        Activity report = s.drawer(s.home, 5);
        assertTrue(report instanceof ReportActivity);
        Activity progress = s.tapCourse(s.courses(report), "Web Security");
        assertTrue(progress instanceof ProgressActivity);
        String screen = AppDriver.screen(progress);
        // The progress screen shows start and end dates followed by the passed-course message, and
        // the score in brackets.
        assertTrue(screen, screen.contains("1402/10/20\n1402/12/05\n" + Steps.text(R.string.passed_course_message)));
        assertTrue(screen, screen.contains("( 95 )"));
        // detail rings: sessions (the class-held one isn't passed), videos, exams, exercises
        int[] rings = {R.id.progressSessions, R.id.progressFilms, R.id.progressExams, R.id.progressPractices};
        StringBuilder shown = new StringBuilder();
        for (int ring : rings) {
            // The ring's value is read from the library's private progress field through
            // reflection.
            Field value = DonutProgress.class.getDeclaredField("progress");
            value.setAccessible(true);
            shown.append(value.getInt(progress.findViewById(ring))).append(' ');
        }
        // Sessions read 67 because the class-held session does not count as passed; videos, exams
        // and exercises are complete.
        assertEquals("67 100 100 100 ", shown.toString());
        // A graduated course offers no renewal.
        assertEquals(View.GONE, progress.findViewById(R.id.btnRenewCourse).getVisibility());

        // the stand-in can issue one but wants the English name and national code first
        Activity profile = s.open(progress.findViewById(R.id.btnRequestForCertificate));
        // The certificate button starts no activity here; it shows a dialog asking for the
        // profile, whose button opens ProfileActivity.
        assertNull(profile);
        assertTrue(AppDriver.screen(progress).contains(Steps.text(R.string.certification_message)));
        profile = s.open(Steps.dialog().findViewById(R.id.btnCertificateProfile));
        assertTrue(profile instanceof ProfileActivity);
        ((EditText) profile.findViewById(R.id.etFirstNameEn)).setText("Sara");
        ((EditText) profile.findViewById(R.id.etLastNameEn)).setText("Karimi");
        ((EditText) profile.findViewById(R.id.etNationalCode)).setText("12345");   // too short: refused by the form
        // A five-digit national code is refused by the form, so no certificate is issued yet.
        s.device.click(profile.findViewById(R.id.btnEditProfile));
        State.Enrolment enrolment = s.state.enrolment(1);
        assertFalse(enrolment.certificate);
        ((EditText) profile.findViewById(R.id.etNationalCode)).setText("0012345678");
        s.device.click(profile.findViewById(R.id.btnEditProfile));
        // A ten-digit code is accepted and the certificate is issued.
        assertTrue(enrolment.certificate);

        // the issued image is shown, then downloaded to the device
        s.device.wait(Duration.ofSeconds(1));
        assertEquals(Steps.text(R.string.certification), ((android.widget.TextView) Steps.dialog().findViewById(R.id.txvMessageTitle)).getText().toString());
        s.device.click(Steps.dialog().findViewById(R.id.btnYes));
        s.device.wait(Duration.ofSeconds(1));
        File file = new File(Environment.getExternalStorageDirectory(), "Telvarix/my_certificates/1.png");
        byte[] head = new byte[4];
        try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
            assertEquals(4, in.read(head));
        }
        // A PNG file starts with one byte followed by the ASCII letters PNG, so bytes 1 to 3
        // confirm the saved file is an image.
        assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
        assertTrue(AppDriver.screen(profile).contains("Telvarix/my_certificates/1.png"));

        // offline the report list keeps its report rows (score and progress, no row menu)
        s.device.setOnline(false);
        Activity offline = s.drawer(s.home, 5);
        ListView rows = s.courses(offline);
        assertNotNull(rows.getChildAt(0).findViewById(R.id.score));
        assertNull(rows.getChildAt(0).findViewById(R.id.btnMenu));
        // the profile saved for the certificate kept the name and address that the screens show
        assertEquals("Sara Karimi", new PrefManager(offline).getName());
        assertEquals("Sara Karimi", ((TextView) offline.findViewById(R.id.drawer_userName)).getText().toString());
        assertEquals("test@example.org", ((TextView) offline.findViewById(R.id.drawer_userEmail)).getText().toString());
    }

    @Test
    public void leavingACourseEndsTheEnrolmentAndRemovesItsLocalData() {
        Steps s = new Steps();
        s.enrol("Python for Beginners");
        State.Enrolment enrolment = s.state.enrolment(Steps.USER, 105);
        UserCourses local = new UserCourses(s.home);
        // Before leaving, the local enrolment id matches the backend's and course content is
        // stored for it.
        assertEquals(enrolment.id, local.GetEnrolID(105, Steps.USER));
        assertTrue(new UserCourseContent(s.home).GetCount(enrolment.id) > 0);
        Activity myCourses = s.drawer(s.home, 2);
        ListView list = s.courses(myCourses);
        View row = null;
        // Finds the row whose text includes the course title, so its menu button can be pressed.
        for (int i = 0; i < list.getChildCount(); i++)
            if (Steps.find(list.getChildAt(i), "Python for Beginners") != null) row = list.getChildAt(i);

        // "No" in the confirmation leaves everything as it was; "Yes" leaves the course
        for (int answer : new int[]{R.id.btnNo, R.id.btnYes}) {
            s.device.click(row.findViewById(R.id.btnMenu));
            PopupWindow menu = shadowOf(AppDriver.application()).getLatestPopupWindow();
            // Item 1 of the row's popup menu is the exit entry, which shows the leave
            // confirmation.
            shadowOf((ListView) menu.getContentView()).performItemClick(1);   // mnuExit
            s.device.settle();
            assertTrue(AppDriver.screen(myCourses).contains(Steps.text(R.string.exit_enrolled_course_confirm)));
            s.device.click(Steps.dialog().findViewById(answer));
            assertEquals(answer == R.id.btnYes, enrolment.left);
        }
        // After leaving, the backend has no enrolment for the user and course, the row is gone,
        // and the local enrolment id and stored content are removed.
        assertNull(s.state.enrolment(Steps.USER, 105));
        assertFalse(AppDriver.screen(myCourses).contains("Python for Beginners"));
        assertTrue(local.GetEnrolID(105, Steps.USER) <= 0);
        assertEquals(0, new UserCourseContent(s.home).GetCount(enrolment.id));
    }
}
