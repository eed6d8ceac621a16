package com.telvarix.course;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.telvarix.R;
import com.telvarix.backend.State;
import com.telvarix.data.model.user.UserCourseContent;
import com.telvarix.start.AppDriver;
import com.telvarix.ui.activities.MyDownloadActivity;
import com.telvarix.ui.activities.PointActivity;
import com.telvarix.ui.activities.VideoPlayerActivity;
import com.telvarix.util.MyStorage;
import com.telvarix.util.Telvarix;
import com.telvarix.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** C6 watch a lesson video, C7 download, open and delete files, C10 progress made offline sent later. */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloadTest {
    @Test
    public void streamedLessonIsPassedAfterFiveSecondsAndTheNextItemPlaysAtItsEnd() {
        CourseFlow flow = new CourseFlow().signedIn();
        Activity content = flow.session(flow.enrol(flow.preview(CourseFlow.JAVA_BASICS)), 0);
        State.Enrolment e = AppDriver.backend().state().enrolment(7, 101);

        flow.clickRow(flow.contents(content), 0);
        Activity video = flow.follow();
        assertTrue(video instanceof VideoPlayerActivity);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(video);        // e.g. a dialog over it
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(video);
        flow.d.wait(Duration.ofSeconds(6));
        assertEquals(Float.valueOf(100f), e.scores.get(10101L));
        assertEquals(1, AppDriver.backend().received().stream().filter(r -> r.contains("PostUserCourseContent")).count());

        flow.d.wait(Duration.ofSeconds(60));                                     // the stand-in player's length
        assertTrue(video.isFinishing());
        flow.back();
        assertTrue(flow.follow() instanceof PointActivity);                     // next item: the points

        // a stream address whose last segment has no extension still opens the player
        flow.back();
        UserCourseContent intro = (UserCourseContent) flow.contents(content).getAdapter().getItem(0);
        intro.setURL(intro.getURL().replace(".mp4", ""));
        flow.clickRow(flow.contents(content), 0);
        assertTrue(flow.follow() instanceof VideoPlayerActivity);
    }

    /**
     * Taps the download icons of two rows: the stand-in cuts off the first download's reply, and
     * the second starts once that failure waits on the main looper, and goes on to the end.
     */
    private static void failThenDownload(CourseFlow flow, ListView list, int failing, int running) throws InterruptedException {
        AppDriver.backend().fail(Uri.parse(((UserCourseContent) list.getAdapter().getItem(failing)).getURL()).getPath(), -1);
        CourseFlow.row(list, failing).findViewById(R.id.layoutDownloadFile).performClick();
        Thread.sleep(3000);
        AppDriver.backend().fail(null, 0);
        CourseFlow.row(list, running).findViewById(R.id.layoutDownloadFile).performClick();
        flow.d.settle();
        assertEquals(list.getContext().getString(R.string.download_success), ShadowToast.getTextOfLatestToast());
    }

    private static File file(Activity screen, UserCourseContent c) {
        return new File(MyStorage.getAbsolutePath(Utils.GetSessionContentPath() + Telvarix.CreateFileName(c.ContentID, c.Type, c.CourseID, c.Session), screen));
    }

    @Test
    public void filesDownloadOpenAndDeleteAndOfflineProgressIsSentOnceReachable() throws InterruptedException {
        CourseFlow flow = new CourseFlow().signedIn();
        Activity none = flow.drawer(flow.home, 3);                              // my downloads, none yet
        flow.drawer(none, 9);                                                   // about us
        Telvarix.Changed = true;                                                // a passed item's post landed meanwhile
        flow.back();
        assertEquals(View.VISIBLE, none.findViewById(R.id.no_course_text).getVisibility());
        flow.back();
        Activity sessions = flow.enrol(flow.preview(CourseFlow.JAVA_BASICS));
        Activity second = flow.session(sessions, 1);
        ListView secondList = flow.contents(second);
        failThenDownload(flow, secondList, 1, 0);                               // the slides fail, session 2's video comes
        assertTrue(((UserCourseContent) secondList.getAdapter().getItem(0)).Downloaded);
        // then the slides: left while downloading
        secondList.performItemClick(CourseFlow.row(secondList, 1), 1, secondList.getAdapter().getItemId(1));
        flow.back();
        assertEquals(Float.valueOf(100f), AppDriver.backend().state().enrolment(7, 101).scores.get(10107L));
        Activity content = flow.session(sessions, 0);
        ListView list = flow.contents(content);
        State.Enrolment e = AppDriver.backend().state().enrolment(7, 101);

        CourseFlow.row(list, 0).findViewById(R.id.layoutDownloadFile).performClick();   // the video's download icon
        flow.clickRow(list, 2);                                                  // the notes: fetched, passed
        assertEquals(content.getString(R.string.download_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Float.valueOf(100f), e.scores.get(10103L));

        flow.clickRow(list, 2);                                                  // then opened in another app
        Intent chooser = flow.d.nextStarted();
        Uri file = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        assertEquals("content://hamamooz1234", file.getScheme() + "://" + file.getAuthority());

        // both downloaded videos watched while the stand-in can't be reached
        flow.d.setOnline(false);
        AppDriver.backend().setReachable(false);
        flow.clickRow(list, 0);
        Activity video = flow.follow();
        assertTrue(new File(video.getIntent().getStringExtra("Path")).exists());          // played from the file
        flow.d.wait(Duration.ofSeconds(6));
        flow.back();
        flow.back();
        flow.follow(flow.contents(flow.session(sessions, 1)), 0);
        flow.d.wait(Duration.ofSeconds(6));
        assertNull(e.scores.get(10101L));
        assertEquals(2, new UserCourseContent(content).GetCourseConentDoNotSend(7).size());

        // reachable again: my courses sends them and marks them sent
        flow.d.setOnline(true);
        AppDriver.backend().setReachable(true);
        flow.back();
        flow.back();
        flow.back();
        flow.drawer(flow.back(), 2);
        assertEquals(Float.valueOf(100f), e.scores.get(10101L));
        assertEquals(Float.valueOf(100f), e.scores.get(10106L));
        assertEquals(0, new UserCourseContent(content).GetCourseConentDoNotSend(7).size());

        // my downloads: the four files; the passed video's row reused for a file not yet passed is neither checked nor coloured
        flow.back();
        Activity downloads = flow.drawer(flow.home, 3);
        assertTrue(String.valueOf(downloads), downloads instanceof MyDownloadActivity);
        ListView mine = flow.contents(downloads);
        assertEquals(4, mine.getAdapter().getCount());
        assertTrue(AppDriver.screen(downloads).contains("Course notes"));
        UserCourseContent slides = (UserCourseContent) mine.getAdapter().getItem(3), firstVideo = (UserCourseContent) mine.getAdapter().getItem(0);
        assertEquals("Slides", slides.Title);
        View passed = CourseFlow.row(mine, 0);
        assertTrue(((CheckBox) passed.findViewById(R.id.chkItem)).isChecked());
        slides.Passed = false;                                                  // as when downloaded from its icon, never opened
        View recycled = mine.getAdapter().getView(3, passed, mine);
        assertFalse(((CheckBox) recycled.findViewById(R.id.chkItem)).isChecked());
        assertEquals(recycled.getResources().getColor(R.color.white), ((ColorDrawable) recycled.getBackground()).getColor());
        slides.Passed = true;
        mine.getAdapter().getView(0, passed, mine);

        // two files gone from the device: the slides fail again, the video comes back all the same
        assertTrue(file(downloads, slides).delete() && file(downloads, firstVideo).delete());
        failThenDownload(flow, mine, 3, 0);
        assertTrue(file(downloads, firstVideo).exists());

        // one deleted
        CourseFlow.row(mine, 1).findViewById(R.id.itxvDelete).performClick();
        flow.answer(R.id.btnYes);
        assertEquals(3, new UserCourseContent(downloads).GetMyDownloaded(7).size());
    }
}
