/*
 * Checks the course questions screen and a question's answers screen. The first test enrols in a
 * course, opens questions from the sessions screen and covers paging, the photo of a reused card,
 * and asking, editing and deleting questions, ending with the new-posts badge cleared. The second
 * sets the course id in PrefManager, launches questions directly and covers answer paging, votes,
 * and posting, editing and deleting answers. Rows are scrolled and found through the package's
 * Steps helpers, and results are asserted on row text, item counts, toasts and dialogs.
 */
package com.telvarix.social;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.telvarix.R;
import com.telvarix.data.model.qa.QuestionAndAnswer;
import com.telvarix.data.model.qa.QuestionResult;
import com.telvarix.start.AppDriver;
import com.telvarix.ui.activities.CourseSessionsActivity;
import com.telvarix.ui.activities.QAActivity;
import com.telvarix.ui.activities.QADetailsActivity;
import com.telvarix.ui.adapter.QAAdapter;
import com.telvarix.ui.adapter.QADetailsAdapter;
import com.telvarix.util.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs C17 (a course's questions) and C18 (a question's answers). */
@RunWith(RobolectricTestRunner.class)
public class QaTest {
    /**
     * Labels of the row popup's items, passed as text to Steps.popupItem.
     */
    private static final String EDIT = "ویرایش", DELETE = "حذف";

    private static String photo() {
        // Full URL of a profile photo served by the backend, giving the first parsed card or
        // answer a picture.
        return AppDriver.backend().url() + "/assets/img/user/7/7.jpg";
    }

    @Test
    @SuppressWarnings("unchecked")
    public void enrolledUserSeesTheBadgePagesOfQuestionsAndAsksEditsAndDeletesQuestions() {
        AppDriver device = new AppDriver();
        Activity home = device.startApp();
        Steps.signIn(device);
        Steps.tapCourseCard(device, home, "Java Basics");
        Activity preview = device.follow();
        device.click(preview.findViewById(R.id.btnEnroll));
        device.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes));
        // Three seconds of waiting for the enrolment to finish before following to the sessions
        // screen.
        device.wait(java.time.Duration.ofSeconds(3));
        Activity sessions = device.follow();
        assertTrue(sessions instanceof CourseSessionsActivity);
        assertTrue(sessions.findViewById(R.id.qa_notif_img).isShown());   // others' posts not seen yet

        device.click(sessions.findViewById(R.id.action_qa));
        Activity qa = device.follow();
        RecyclerView list = qa.findViewById(R.id.qa_recycler);
        // The first page holds eight questions; one scrollDown loads the remaining two, for ten.
        assertEquals(8, list.getAdapter().getItemCount());
        Steps.scrollDown(list, device);
        assertEquals(10, list.getAdapter().getItemCount());
        // Row 9 holds the title, the description and the answer count on separate lines.
        assertTrue(Steps.text(Steps.row(list, device, 9)).contains("How do I install the JDK?\nWhich version should I download for the exercises?\n10 پاسخ"));
        // more_img stays hidden on a question posted by another user.
        assertEquals(View.GONE, Steps.row(list, device, 0).findViewById(R.id.more_img).getVisibility()); // not mine
        // a card reused for a question without a photo: the default one, also once the last load lands
        RecyclerView.Adapter cards = new QAAdapter(qa, new Gson().fromJson("{Questions:[{ProfileUrl:'" + photo() + "'},{}]}", QuestionResult.class));
        // Gson builds two questions, one with ProfileUrl and one empty; binding both to one holder
        // checks the second keeps the default image after the first load lands.
        RecyclerView.ViewHolder card = cards.onCreateViewHolder(list, 0);
        cards.onBindViewHolder(card, 0);
        cards.onBindViewHolder(card, 1);
        device.settle();
        assertEquals(R.drawable.no_image_profile, AppDriver.picture(card.itemView.findViewById(R.id.user_image)));

        // ask: a blank description is refused, then the question is listed first
        device.click(qa.findViewById(R.id.add_question));
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.title_txt)).setText("Where is session 3?");
        // Only the title is filled, so this submit is refused by toast and the dialog stays open.
        device.click(ask.findViewById(R.id.add_question_btn));
        assertEquals("شرح موضوع نمیتواند خالی باشد", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.description_txt)).setText("It is marked offline.");
        device.click(ask.findViewById(R.id.add_question_btn));
        // A complete question closes the dialog.
        assertFalse(ask.isShowing());
        // The new question sits at row 0 under the signed-in user's name.
        assertTrue(Steps.text(Steps.row(list, device, 0)).contains("Sara Karimi\n"));
        assertTrue(Steps.text(Steps.row(list, device, 0)).contains("Where is session 3?\nIt is marked offline.\n0 پاسخ"));

        // edit it
        device.click(Steps.row(list, device, 0).findViewById(R.id.more_img));
        // Edit opens the same dialog filled with the question's current title.
        Steps.popupItem(device, EDIT);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Where is session 3?", ((EditText) edit.findViewById(R.id.title_txt)).getText().toString());
        ((EditText) edit.findViewById(R.id.title_txt)).setText("Where is the offline session?");
        device.click(edit.findViewById(R.id.add_question_btn));
        assertTrue(Steps.text(Steps.row(list, device, 0)).contains("Where is the offline session?"));

        // a question with an answer can't be deleted; one without can, and the rest still pages in
        Steps.scrollDown(list, device);
        View answered = Steps.row(list, device, "Is the final exam timed?");
        device.click(answered.findViewById(R.id.more_img));
        Steps.popupItem(device, DELETE);
        // The answered question stays listed; only the refusal toast appears.
        assertEquals("به علت وجود پاسخ قادر به حذف نیستید", ShadowToast.getTextOfLatestToast());
        device.click(Steps.row(list, device, "Can I download the videos?").findViewById(R.id.more_img));
        Steps.popupItem(device, DELETE);
        device.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes));
        assertEquals("The question was deleted.", ShadowToast.getTextOfLatestToast());
        // After a delete the list is reloaded from the first page: eight rows, ten after
        // scrolling, and the deleted title gone.
        assertEquals(8, list.getAdapter().getItemCount());
        Steps.scrollDown(list, device);
        assertEquals(10, list.getAdapter().getItemCount());
        assertNull(Steps.row(list, device, "Can I download the videos?"));

        // back on the sessions screen the badge is gone: everything has been seen
        qa.finish();
        // A fresh sessions screen from the same intent, where the badge is hidden now that every
        // question has been viewed.
        Activity again = device.launch(CourseSessionsActivity.class, sessions.getIntent());
        assertTrue(again.findViewById(R.id.action_qa).isShown());
        assertFalse(again.findViewById(R.id.qa_notif_img).isShown());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void answersPageInAndArePostedEditedDeletedAndVotedOn() {
        AppDriver device = new AppDriver();
        device.startApp();
        Steps.signIn(device);
        new PrefManager(AppDriver.application()).setCourseId(101);   // as CourseSessionsActivity does
        Activity qa = device.launch(QAActivity.class);
        RecyclerView questions = qa.findViewById(R.id.qa_recycler);
        Steps.scrollDown(questions, device);
        // qa_details_layout is the part of the card that opens the answers.
        device.click(Steps.row(questions, device, "How do I install the JDK?").findViewById(R.id.qa_details_layout));
        Activity details = device.follow();
        assertTrue(details instanceof QADetailsActivity);
        RecyclerView list = details.findViewById(R.id.qa_details_recycler);
        // One question row plus eight answers on the first page; after a scroll, 1 + 10.
        assertEquals(1 + 8, list.getAdapter().getItemCount());
        Steps.scrollDown(list, device);
        assertEquals(1 + 10, list.getAdapter().getItemCount());
        assertTrue(Steps.text(Steps.row(list, device, 0)).contains("How do I install the JDK?"));
        // From row 1 down the answers run Answer 10 to Answer 1, so row 10 is Answer 1 with score
        // 0.
        assertTrue(Steps.text(Steps.row(list, device, 10)).contains("Answer 1: use JDK 8 or newer.\n0\n"));
        // an answer row reused for an answer without a photo: the default one, also once the last load lands
        RecyclerView.Adapter rows = new QADetailsAdapter(details, new Gson().fromJson("{answer:[{ProfileUrl:'" + photo() + "'},{}]}", QuestionAndAnswer.class));
        // Positions 1 and 2 are the two parsed answers below the question at 0; the second has no
        // ProfileUrl and must keep the default image.
        RecyclerView.ViewHolder row = rows.onCreateViewHolder(list, 2);
        rows.onBindViewHolder(row, 1);
        rows.onBindViewHolder(row, 2);
        device.settle();
        assertEquals(R.drawable.no_image_profile, AppDriver.picture(row.itemView.findViewById(R.id.user_image)));

        // votes on "Answer 9" (score 2): like, like again refused, dislike clears, dislike
        View answer = Steps.row(list, device, 2);
        // Row 2 is Answer 9, whose score starts at 2.
        assertTrue(Steps.text(answer).contains("Answer 9: use JDK 8 or newer.\n2\n"));
        // Scores per press: like 2→3, a second like refused so still 3, dislike clears back to 2,
        // dislike again gives 1.
        String[] expected = {"3", "3", "2", "1"};
        int[] buttons = {R.id.like_btn, R.id.like_btn, R.id.dis_like_btn, R.id.dis_like_btn};
        for (int i = 0; i < 4; i++) {
            device.click(Steps.row(list, device, 2).findViewById(buttons[i]));
            assertEquals("press " + i, expected[i], Steps.text(Steps.row(list, device, 2).findViewById(R.id.score_count)).trim());
        }
        // The refusal from the second like is still the latest toast after both dislikes.
        assertEquals("شما از قبل رای داده اید.", ShadowToast.getTextOfLatestToast().toString());

        // post (blank refused), edit, delete an answer
        EditText input = details.findViewById(R.id.response_edt);
        // With the input empty, sending is refused by toast.
        device.click(details.findViewById(R.id.send_answer_btn));
        assertEquals("ابتدا پاسخ خود را وارد کنید", ShadowToast.getTextOfLatestToast());
        input.setText("JDK 17 works well.");
        device.click(details.findViewById(R.id.send_answer_btn));
        // A new answer brings the count to twelve and is placed at row 1, just under the question.
        assertEquals(1 + 11, list.getAdapter().getItemCount());
        assertTrue(Steps.text(Steps.row(list, device, 1)).contains("JDK 17 works well."));
        device.click(Steps.row(list, device, 1).findViewById(R.id.more_img));
        Steps.popupItem(device, EDIT);
        // Edit loads the answer into the same input, and the next send replaces that answer.
        assertEquals("JDK 17 works well.", input.getText().toString());
        input.setText("JDK 21 works well.");
        device.click(details.findViewById(R.id.send_answer_btn));
        assertTrue(Steps.text(Steps.row(list, device, 1)).contains("Sara Karimi\n"));
        assertTrue(Steps.text(Steps.row(list, device, 1)).contains("JDK 21 works well."));
        device.click(Steps.row(list, device, 1).findViewById(R.id.more_img));
        Steps.popupItem(device, DELETE);
        device.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnYes));
        // After the delete, row 1 is Answer 10 again.
        assertTrue(Steps.text(Steps.row(list, device, 1)).contains("Answer 10"));
        // rebuilt from the first page, the rest still pages in
        Steps.scrollDown(list, device);
        // Only after another scroll does the count reach 1 + 10 again.
        assertEquals(1 + 10, list.getAdapter().getItemCount());
    }
}
