/*
 * Drives the app with Robolectric as a signed-in user to check what the progress report's renew
 * button does for an expired enrolment. Each test builds a fresh Steps, which starts the app and
 * signs in. It then enrols, backdates enrolments in the backend's State and walks from the
 * drawer's course list to the report. The first test follows a paid course to the payment screen,
 * the bank page and back, then restarts a free course; the other tests restart while the report is
 * destroyed mid-request and while the old enrolment can no longer be ended. Results are read from
 * the backend's State records and from the app's local UserCourses store.
 */
package com.telvarix.payment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;

import com.telvarix.R;
import com.telvarix.backend.State;
import com.telvarix.data.model.user.UserCourses;
import com.telvarix.start.AppDriver;
import com.telvarix.ui.activities.CourseSessionsActivity;
import com.telvarix.ui.activities.MyCourseActivity;
import com.telvarix.ui.activities.PaymentActivity;
import com.telvarix.ui.activities.ProgressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job C15: renewing or restarting an expired course from its progress report. */
@RunWith(RobolectricTestRunner.class)
public class RenewTest {
    @Test
    public void aPaidRenewalWaitsForPaymentAndAFreeRestartStartsANewEnrolment() throws Exception {
        Steps s = new Steps();
        s.enrol("Startup Finance");
        s.enrol("Python for Beginners");
        // expire returns the State.Enrolment records themselves, and later asserts read changes on
        // paid and free, so the test relies on these objects being the ones the backend updates.
        State.Enrolment paid = s.expire(116), free = s.expire(105);
        // The ended date is kept as a number so later checks can show that nothing moved it before
        // payment went through.
        long expired = paid.expire.getTime();

        // The screen opened by drawer item 2 is treated as the list of the user's courses that
        // tapCourse searches.
        Activity myCourses = s.drawer(s.home, 2);
        Activity progress = s.tapCourse(s.courses(myCourses), "Startup Finance");
        assertTrue(AppDriver.screen(progress).contains(Steps.text(R.string.expired_course_message)));
        View renew = progress.findViewById(R.id.btnRenewCourse);
        assertEquals(View.VISIBLE, renew.getVisibility());
        // The first tap only shows a confirmation dialog, so open finds no started activity and
        // returns null.
        assertNull(s.open(renew));
        // The request count is taken before cancelling; equality afterwards shows that btnNo sent
        // nothing to the backend.
        int requests = AppDriver.backend().requestCount();
        s.device.click(Steps.dialog().findViewById(R.id.btnNo));   // cancelled: nothing asked
        assertEquals(requests, AppDriver.backend().requestCount());

        // renewing the paid course goes to payment; it stays expired until paid
        s.open(renew);
        // Confirming renewal of the paid course must start PaymentActivity rather than renew at
        // once.
        Activity pay = s.open(Steps.dialog().findViewById(R.id.btnYes));
        assertTrue(pay instanceof PaymentActivity);
        assertEquals(expired, paid.expire.getTime());
        // Before the bank answers, the local store must not mark the enrolment as paid.
        assertFalse(new UserCourses(pay).GetUserCoursePay(paid.id));
        // Choosing the gateway and confirming starts a browser intent; Steps.page fetches its data
        // URL over HTTP to read the page the user would see.
        s.device.click(pay.findViewById(R.id.btnPaymentMellat));
        s.device.click(Steps.dialog().findViewById(R.id.btnYes));
        String page = Steps.page(s.device.nextStarted().getDataString());
        assertTrue(page, page.contains("The payment was not made"));
        // backToApp launches whichever activity the page's link resolves to; follow then picks up
        // the screen that activity opens.
        s.backToApp(page);                                          // the page's way back: my courses tell
        Activity told = s.device.follow();
        assertTrue(told instanceof MyCourseActivity);
        assertTrue(AppDriver.screen(told).contains(Steps.text(R.string.failure_transaction)));
        // A failed payment must leave the ended date exactly as it was.
        assertEquals(expired, paid.expire.getTime());

        // a second try; test code alone plays the bank that took its payment; its return renews the course
        s.open(s.tapCourse(s.courses(told), "Startup Finance").findViewById(R.id.btnRenewCourse));
        assertTrue(s.open(Steps.dialog().findViewById(R.id.btnYes)) instanceof PaymentActivity);
        // The backend record is flagged paid before the callback is launched, so whatever the app
        // checks on return finds a paid enrolment.
        paid.paid = true;
        // The success callback URI comes from a string resource and carries the browser
        // application id extra, as backToApp also adds, so it arrives as a browser would send it.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(Steps.text(R.string.payment_success_callback)));
        back.putExtra("com.android.browser.application_id", "com.android.browser");
        // Sent straight to CourseSessionsActivity rather than resolved through the package
        // manager.
        s.device.launch(CourseSessionsActivity.class, back);
        // Only after the callback does the expire date lie in the future and the local store mark
        // the course paid.
        assertTrue(paid.expire.getTime() > System.currentTimeMillis());
        assertTrue(new UserCourses(pay).GetUserCoursePay(paid.id));
        Activity result = s.device.follow();
        assertTrue(result instanceof MyCourseActivity);
        assertTrue(AppDriver.screen(result).contains(Steps.text(R.string.successful_transaction)));

        // restarting the free course: a new enrolment, the old one disabled, its content loaded
        PreferenceManager.getDefaultSharedPreferences(pay).edit().clear().commit();
        progress = s.tapCourse(s.courses(result), "Python for Beginners");
        s.open(progress.findViewById(R.id.btnRenewCourse));
        ((RadioButton) Steps.dialog().findViewById(R.id.rbtnRestart)).setChecked(true);
        // With rbtnRestart checked, btnYes asks for a restart instead of a renewal.
        s.device.click(Steps.dialog().findViewById(R.id.btnYes));
        // Looked up again by user and course: the backend's enrolment for course 105 is now a new
        // record, distinct from free.
        State.Enrolment restarted = s.state.enrolment(Steps.USER, 105);
        assertTrue(free.disabled);
        assertNotEquals(free.id, restarted.id);
        assertTrue(restarted.expire.getTime() > System.currentTimeMillis());
        // The local store must hold the new enrolment id for the same course and user.
        assertEquals(restarted.id, new UserCourses(pay).GetEnrolID(105, Steps.USER));
        Activity sessions = s.device.follow();
        while (sessions != null && !(sessions instanceof CourseSessionsActivity)) sessions = s.device.follow();
        assertTrue(sessions instanceof CourseSessionsActivity);
    }

    @Test
    public void aRestartLeftBeforeItsRepliesStillEndsTheOldEnrolmentAndKeepsTheNewOne() {
        Steps s = new Steps();
        s.enrol("Python for Beginners");
        State.Enrolment old = s.expire(105);
        Activity report = s.tapCourse(s.courses(s.drawer(s.home, 2)), "Python for Beginners");
        // A second ProgressActivity is built from the report's intent so the test owns its
        // controller and can destroy it while the request is pending.
        ActivityController<ProgressActivity> left = Robolectric.buildActivity(ProgressActivity.class, report.getIntent()).setup();
        s.open(left.get().findViewById(R.id.btnRenewCourse));
        ((RadioButton) Steps.dialog().findViewById(R.id.rbtnRestart)).setChecked(true);
        AppDriver.backend().fail("/GetCoursePrice", 0);              // its reply comes a second late
        // performClick and an idle of the main looper run the click's queued work, leaving the
        // delayed reply still outstanding when the activity is torn down.
        Steps.dialog().findViewById(R.id.btnYes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        left.pause().stop().destroy();                               // the user leaves before it
        // settle lets the delayed reply arrive after destruction; the checks then require the old
        // enrolment disabled and the local id equal to the backend's new one.
        s.device.settle();
        assertTrue(old.disabled);
        assertEquals(s.state.enrolment(Steps.USER, 105).id, new UserCourses(AppDriver.application()).GetEnrolID(105, Steps.USER));
    }

    @Test
    public void aRestartWhoseOldEnrolmentTheStandInCannotEndSaysSo() {
        Steps s = new Steps();
        s.enrol("Python for Beginners");
        State.Enrolment old = s.expire(105);
        Activity progress = s.tapCourse(s.courses(s.drawer(s.home, 2)), "Python for Beginners");
        // Marking the old record left makes ending it fail when the restart is confirmed.
        old.left = true;                                            // left on another device meanwhile
        s.open(progress.findViewById(R.id.btnRenewCourse));
        ((RadioButton) Steps.dialog().findViewById(R.id.rbtnRestart)).setChecked(true);
        s.device.click(Steps.dialog().findViewById(R.id.btnYes));
        // The failure is reported through the invalid_data toast.
        assertEquals(Steps.text(R.string.invalid_data), ShadowToast.getTextOfLatestToast());
    }
}
