package com.telvarix.course;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewAnimator;

import com.telvarix.R;
import com.telvarix.backend.State;
import com.telvarix.data.model.user.UserExam;
import com.telvarix.data.model.user.UserCourseContent;
import com.telvarix.start.AppDriver;
import com.telvarix.ui.activities.ExamActivity;
import com.telvarix.util.Telvarix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** C9 take an exam: fetched, timed, scored by the code's rule and sent; a passed one shows its score. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {
    /**
     * Set at the start of each test; start() and choose() use it to click and follow.
     */
    private CourseFlow flow;

    @Test
    public void quizIsTakenScoredAndSentThenShowsItsScoreAndUnlocksTheExercise() {
        flow = new CourseFlow().signedIn();
        Activity content = flow.session(flow.enrol(flow.preview(CourseFlow.JAVA_BASICS)), 0);
        ListView list = flow.contents(content);

        // Row 3 of the first session's contents is the quiz.
        Activity exam = start(list, 3);
        assertEquals("Which keyword creates an object in Java?", ((TextView) page(exam, 0).findViewById(R.id.txtQuestion)).getText().toString());
        // Only the prefix is compared, so the seconds shown when the timer view is read do not
        // matter.
        assertTrue(CourseFlow.text(exam, R.id.txvTimer).startsWith("00:0"));                // the 5 minute timer
        List<Integer> dots = dots(exam);                                                   // a dot a question, one marked
        // Exactly two colours means one marked dot and one colour for all the rest; no transparent
        // entry means every page draws a visible dot.
        assertEquals(2, new HashSet<>(dots).size());
        assertFalse(dots.contains(Color.TRANSPARENT));
        choose(exam, 0, R.id.rdoAnswer1);                                                  // new: right
        // After an answer, the sequence of colours must change because the marked dot moves to the
        // next page.
        assertNotEquals(dots, dots(exam));                                                 // the mark moves on
        assertEquals(View.GONE, page(exam, 1).findViewById(R.id.rdoAnswer3).getVisibility()); // two answers only
        choose(exam, 1, R.id.rdoAnswer1);                                                  // int: right
        choose(exam, 2, R.id.rdoAnswer2);                                                  // HTML pages: wrong
        // Two right answers out of three give 200/3 = 66.67, and the score view shows 66, cut down
        // rather than rounded.
        assertEquals("66", CourseFlow.text(exam, R.id.txvScore));
        assertEquals(exam.getString(R.string.record_exam), ShadowToast.getTextOfLatestToast());
        State.Enrolment e = AppDriver.backend().state().enrolment(7, 101);
        assertEquals(Float.valueOf(66f), e.scores.get(10104L));
        // the three answers are stored with the attempt and read back with it
        assertEquals(3, new UserExam(exam).GetUserExamByEnrol(Telvarix.EnrolID).get(0).lstUserExamDetails.size());

        flow.back();
        Activity passed = flow.follow(list, 3);
        TextView score = passed.findViewById(R.id.txvScore);
        // Reopened, the passed exam shows the stored float as "66.0" in the joined green colour.
        assertEquals("66.0", score.getText().toString());
        assertEquals(passed.getResources().getColor(R.color.greenJoined), score.getCurrentTextColor());

        // the exercise opens now; with three downloads running a fourth waits
        flow.back();
        // The fourth tap, on row 0 again, comes while three downloads are running and must be held
        // back.
        for (int row : new int[]{0, 2, 4, 0})
            CourseFlow.row(list, row).findViewById(R.id.layoutDownloadFile).performClick();
        assertTrue(AppDriver.screen(content).contains(content.getString(R.string.queue_full)));
        flow.d.settle();
    }

    @Test
    public void timerEndsTheExamAndNegativeMarkingCountsWrongAnswers() {
        flow = new CourseFlow().signedIn();
        Activity sessions = flow.enrol(flow.preview(CourseFlow.JAVA_BASICS));
        ListView list = flow.contents(flow.session(sessions, 0));
        Activity quiz = start(list, 3);
        choose(quiz, 0, R.id.rdoAnswer1);
        flow.d.wait(Duration.ofMinutes(5));
        // One right answer out of three with the rest unanswered gives 100/3 = 33.3, shown as 33;
        // unanswered questions cost nothing.
        assertEquals("33", CourseFlow.text(quiz, R.id.txvScore));
        State.Enrolment e = AppDriver.backend().state().enrolment(7, 101);
        // No score is sent because 33 is under the quiz's pass mark.
        assertNull(e.scores.get(10104L));                                                  // below its pass mark 50
        flow.back();
        // Two backs close the quiz and the contents screen and return to the sessions screen.
        flow.back();

        list = flow.contents(flow.session(sessions, 1));
        flow.clickRow(list, 0);                                                            // the final exam needs this video
        flow.follow();
        // Six seconds of the video are watched before going back, which is what lets the final
        // exam open.
        flow.d.wait(Duration.ofSeconds(6));
        flow.back();
        Activity exam = start(list, 2);
        choose(exam, 0, R.id.rdoAnswer1);                                                  // right
        choose(exam, 1, R.id.rdoAnswer2);                                                  // wrong
        choose(exam, 2, R.id.rdoAnswer1);                                                  // right
        // Next without a choice leaves the fourth question unanswered, so it adds and subtracts
        // nothing.
        flow.d.click(exam.findViewById(R.id.btnNext));                                     // left out
        // The raw value is 5 of 12 points, 41.67, which the score view cuts down to 41.
        assertEquals("41", CourseFlow.text(exam, R.id.txvScore));                          // (3*2-1)*100/(3*4)
        assertNull(e.scores.get(10108L));                                                  // below its pass mark 60

        // a second try cut off by its 10 minutes: the questions not reached count as none
        flow.back();
        exam = start(list, 2);
        choose(exam, 0, R.id.rdoAnswer1);
        flow.d.wait(Duration.ofMinutes(10));
        // Only one right answer was given before time ran out: 3 of 12 points, exactly 25.
        assertEquals("25", CourseFlow.text(exam, R.id.txvScore));                          // 3*1*100/(3*4)
    }

    @Test
    public void aTimedExamLeftIsNotScoredLaterAndOneTakenOfflineIsSentFromMyCourses() {
        flow = new CourseFlow().signedIn();
        ListView list = flow.contents(flow.session(flow.enrol(flow.preview(CourseFlow.JAVA_BASICS)), 0));
        State.Enrolment e = AppDriver.backend().state().enrolment(7, 101);
        // Started and then left at once, so its timer runs out while the exam screen is gone.
        start(list, 3);                                                                    // left before its 5 minutes end
        flow.back();
        flow.d.wait(Duration.ofMinutes(5));
        // An exam left before it ends must not be scored or sent when its time later expires.
        assertNull(e.scores.get(10104L));

        // taken again offline: kept on the device, sent when my courses opens online
        flow.d.setOnline(false);
        AppDriver.backend().setReachable(false);
        Activity exam = start(list, 3);
        choose(exam, 0, R.id.rdoAnswer1);
        choose(exam, 1, R.id.rdoAnswer1);
        choose(exam, 2, R.id.rdoAnswer2);
        assertEquals("66", CourseFlow.text(exam, R.id.txvScore));
        // The finished attempt waits locally as one unsent content record for this key.
        assertEquals(1, new UserCourseContent(exam).GetCourseConentDoNotSend(7).size());

        flow.d.setOnline(true);
        AppDriver.backend().setReachable(true);
        for (int i = 0; i < 4; i++)
            flow.back();
        flow.drawer(flow.home, 2);
        assertEquals(Float.valueOf(66f), e.scores.get(10104L));
    }

    private Activity start(ListView list, int row) {
        Activity exam = flow.follow(list, row);
        // Fails at once if the row opened anything other than the exam screen.
        assertTrue(exam instanceof ExamActivity);
        flow.d.click(exam.findViewById(R.id.btnGotoExam));
        return exam;
    }

    private static View page(Activity exam, int question) {
        // The pages of the ViewAnimator are in question order, so a child index is a question
        // index.
        return ((ViewAnimator) exam.findViewById(R.id.viewAnimator)).getChildAt(question);
    }

    /** The colours of the page dots that the question pages draw, in order. */
    private static List<Integer> dots(Activity exam) {
        final List<Integer> colors = new ArrayList<>();
        // A bare Canvas is enough because only the paint colour of each drawCircle call is
        // recorded and nothing is rendered.
        exam.findViewById(R.id.viewAnimator).draw(new Canvas() {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                colors.add(paint.getColor());
            }
        });
        return colors;
    }

    private void choose(Activity exam, int question, int answer) {
        ((ToggleButton) page(exam, question).findViewById(answer)).setChecked(true);
        // Pressing Next is what records the choice and moves on; a checked toggle alone counts for
        // nothing.
        flow.d.click(exam.findViewById(R.id.btnNext));
    }
}
