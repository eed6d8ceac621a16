/*
 * Robolectric tests of the course sessions list, a session's contents with the rules that gate
 * them, and the points screen. The first test enrols in Java Basics (enrolment 7/101). It then
 * edits the stored sessions and the content adapter's data, relaunches screens, and switches
 * storage, network and backend state. Through this it checks locks, prerequisites, the reuse of
 * rows and load failures. assertSessionsNotLoaded checks the failure cases. The second test covers
 * an unpaid course, where only free items open and other items offer payment.
 */
package com.telvarix.course;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.telvarix.R;
import com.telvarix.backend.State;
import com.telvarix.data.model.Session;
import com.telvarix.data.model.user.UserCourseContent;
import com.telvarix.data.model.user.UserSessions;
import com.telvarix.start.AppDriver;
import com.telvarix.ui.activities.CourseContentActivity;
import com.telvarix.ui.activities.PaymentActivity;
import com.telvarix.ui.activities.PointActivity;
import com.telvarix.ui.adapter.CustomCourseContentAdapter;
import com.telvarix.util.Telvarix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** C4 a course's sessions, C5 a session's contents and what gates them, C8 a session's points. */
@RunWith(RobolectricTestRunner.class)
public class SessionContentTest {
    @Test
    public void sessionsShowProgressAndOfflineTextAndPointsArePassedOnFirstRead() {
        CourseFlow flow = new CourseFlow().signedIn();
        Activity sessions = flow.enrol(flow.preview(CourseFlow.JAVA_BASICS));

        // This text snapshot is taken before the sessions are deleted, and the checks on the pass
        // mark and remaining days further down still read it.
        String screen = AppDriver.screen(sessions);
        assertTrue(screen, screen.contains("Getting started"));
        // sessions the device doesn't hold yet are fetched for this enrolment from the stand-in
        new UserSessions(sessions).Delete(Telvarix.EnrolID);
        assertTrue(AppDriver.screen(flow.launch(sessions.getIntent())).contains("Getting started"));
        flow.back();
        assertTrue(screen, screen.contains("( 60 )"));                                   // pass mark on the score bar
        assertTrue(screen, screen.contains("30 " + sessions.getString(R.string.remain_day)));   // paid: days left of 30

        // a session stored locked shows its lock and doesn't open
        UserSessions second = (UserSessions) ((ListView) sessions.findViewById(R.id.LstCourseSessions)).getAdapter().getItem(1);
        second.IsLocked = true;
        new Session(sessions).Update(Collections.singletonList(second));
        Activity locked = flow.launch(sessions.getIntent());
        assertEquals(View.VISIBLE, CourseFlow.row(locked.findViewById(R.id.LstCourseSessions), 1).findViewById(R.id.txvLock).getVisibility());
        // A locked row shows the session_lock toast and starts no activity.
        flow.clickRow(locked.findViewById(R.id.LstCourseSessions), 1);
        assertEquals(locked.getString(R.string.session_lock), ShadowToast.getTextOfLatestToast());
        assertNull(flow.follow());
        flow.back();
        // storage taken away while the list is shown: the session still opens
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Activity unmounted = flow.session(sessions, 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(unmounted instanceof CourseContentActivity);
        flow.back();
        // Row 2 is an in-class session: tapping it shows a message on the sessions screen instead
        // of opening anything.
        flow.clickRow(sessions.findViewById(R.id.LstCourseSessions), 2);               // held in class
        screen = AppDriver.screen(sessions);
        assertTrue(screen, screen.contains("This session is held in class at the institute"));

        Activity content = flow.session(sessions, 0);
        ListView list = flow.contents(content);
        // The session holds five items: video, points, two more, and an exercise at index 4 that
        // depends on the quiz.
        assertEquals(5, list.getAdapter().getCount());
        flow.clickRow(list, 4);                                                          // exercise needs the quiz
        assertEquals(content.getString(R.string.prerequisite_routine_session), ShadowToast.getTextOfLatestToast());

        // The first tap starts PointActivity. That intent runs through a full lifecycle and is
        // destroyed before settle(), so the points reply arrives after the screen is gone, and the
        // second tap must still open the points normally.
        flow.clickRow(list, 1);                                                          // left before its points arrive
        Robolectric.buildActivity(PointActivity.class, flow.d.nextStarted()).create().start().postCreate(null).resume().pause().stop().destroy();
        flow.d.settle();
        flow.clickRow(list, 1);
        Activity points = flow.follow();
        assertTrue(points instanceof PointActivity);
        screen = AppDriver.screen(points);
        assertTrue(screen, screen.contains("Watch the introduction before the quiz."));
        assertTrue(screen, screen.contains("Exercise 1 opens after Quiz 1."));
        State.Enrolment e = AppDriver.backend().state().enrolment(7, 101);
        // The first read posted the points item 10102 to the backend with a score of 0.
        assertEquals(Float.valueOf(0f), e.scores.get(10102L));

        // the passed points' row reused for the unpassed video is neither checked nor coloured
        flow.back();
        View passed = CourseFlow.row(list, 1);
        assertTrue(((CheckBox) passed.findViewById(R.id.chkItem)).isChecked());
        // Row 1 (passed, checked) is rebound to the unpassed video at 0: the checkbox must be
        // cleared and the background reset to white.
        View recycled = list.getAdapter().getView(0, passed, list);
        assertFalse(((CheckBox) recycled.findViewById(R.id.chkItem)).isChecked());
        assertEquals(recycled.getResources().getColor(R.color.white), ((ColorDrawable) recycled.getBackground()).getColor());

        // a session of 130 items, the quiz the 129th: the exercise after it is still locked by it
        CustomCourseContentAdapter adapter = (CustomCourseContentAdapter) list.getAdapter();
        // Inserting 125 blank items at index 3 moves the quiz from index 3 to 128 and the exercise
        // from 4 to 129, which gives 130 items.
        for (int i = 0; i < 125; i++)
            adapter.data.add(3, new UserCourseContent(content));
        adapter.notifyDataSetChanged();
        assertEquals(View.VISIBLE, CourseFlow.row(list, 129).findViewById(R.id.txvLock).getVisibility());
        // The toast is cleared so that the check below can pass only from this tap.
        ShadowToast.reset();
        flow.clickRow(list, 129);
        assertEquals(content.getString(R.string.prerequisite_routine_session), ShadowToast.getTextOfLatestToast());

        // none on the device and offline, or refused by the stand-in (left on another device): no spinner, a message
        new UserSessions(points).Delete(Telvarix.EnrolID);
        flow.d.setOnline(false);
        assertSessionsNotLoaded(flow.launch(sessions.getIntent()), R.string.connect_to_network);
        flow.d.setOnline(true);
        e.left = true;
        assertSessionsNotLoaded(flow.launch(sessions.getIntent()), R.string.invalid_data);
    }

    /**
     * Finds the progress layout inside courseSessionsFragment and asserts that it is hidden and
     * that the latest toast is the given message.
     */
    private static void assertSessionsNotLoaded(Activity sessions, int message) {
        View loading = ((FragmentActivity) sessions).getSupportFragmentManager().findFragmentById(R.id.courseSessionsFragment)
                .getView().findViewById(R.id.layoutProgressBar);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(sessions.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidCourseOpensOnlyFreeItemsAndPromptsForPayment() {
        CourseFlow flow = new CourseFlow().signedIn();
        // Android Development is enrolled without payment, so the sessions screen shows the
        // payment box.
        Activity sessions = flow.enrol(flow.preview(CourseFlow.ANDROID_DEV));
        assertTrue(AppDriver.screen(sessions).contains(sessions.getString(R.string.payment_box)));

        Activity content = flow.session(sessions, 0);
        ListView list = flow.contents(content);
        // Row 4 carries the payment icon because it is not free, while row 1 (points) still opens.
        assertEquals(View.VISIBLE, CourseFlow.row(list, 4).findViewById(R.id.imgPayment).getVisibility());
        flow.clickRow(list, 1);                                                          // free points open
        assertTrue(flow.follow() instanceof PointActivity);
        flow.back();
        flow.clickRow(list, 4);                                                          // paid exercise: prompt
        assertTrue(AppDriver.screen(content).contains(content.getString(R.string.enrollment_message)));
        // Answering yes to the enrollment prompt must lead to PaymentActivity.
        flow.answer(R.id.btnYes);
        assertTrue(flow.follow() instanceof PaymentActivity);
    }
}
