/*
 * Checks the comments screen opened from a course preview: the listed comments, the row picture
 * for an entry without one, a comment that needs sign-in before it is sent, and a rating sent
 * once. The test builds CommentsActivity itself from the intent the preview started, so it can
 * pause, stop and restart it around the sign-in screen and around a leave-and-return. Results come
 * from screen text, toasts and the backend's request log.
 */
package com.telvarix.social;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.telvarix.R;
import com.telvarix.data.model.CommentsCourse;
import com.telvarix.start.AppDriver;
import com.telvarix.ui.activities.CommentsActivity;
import com.telvarix.ui.activities.SignInActivity;
import com.telvarix.ui.adapter.CustomCommentsCourseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job C16: a course's comments and the user's rating, from the course preview. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    /**
     * A comment with only a picture path and empty text, which is enough for the adapter to bind a
     * row.
     */
    private static CommentsCourse comment(String picture) {
        CommentsCourse c = new CommentsCourse();
        c.UserImageUrl = picture;
        c.Comment = "";
        return c;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void commentsAndOwnRatingAreShownAndANewCommentAndRatingSentAfterSigningIn() {
        AppDriver device = new AppDriver();
        Activity home = device.startApp();
        Steps.tapCourseCard(device, home, "Java Basics");
        Activity preview = device.follow();
        assertTrue(AppDriver.screen(preview).contains("(2 نظر)"));
        device.click(preview.findViewById(R.id.btnComments));
        Intent toComments = device.nextStarted();
        // Built from the preview's intent rather than followed, so the controller can drive its
        // lifecycle later.
        ActivityController<CommentsActivity> controller = Robolectric.buildActivity(CommentsActivity.class, toComments).setup();
        device.settle();
        Activity comments = controller.get();
        String screen = AppDriver.screen(comments);
        assertTrue(screen, screen.contains("Clear and well paced.") && screen.contains("The quiz helped me a lot."));
        // a row reused for a comment without a picture: the default one, also once the last load lands
        RecyclerView.Adapter rows = new CustomCommentsCourseAdapter(new ArrayList<>(Arrays.asList(comment("7/7.jpg"), comment(null))), comments);
        // One holder is bound to the pictured comment and then to the one without, so a late load
        // for the first must not replace the default shown for the second.
        RecyclerView.ViewHolder row = rows.onCreateViewHolder(comments.findViewById(R.id.RvComments), 0);
        rows.onBindViewHolder(row, 0);
        rows.onBindViewHolder(row, 1);
        device.settle();
        assertEquals(R.drawable.no_image_profile, AppDriver.picture(row.itemView.findViewById(R.id.user_image)));

        // blank text is not sent; real text, signed out, asks for the sign-in screen first
        EditText text = comments.findViewById(R.id.etMessageContent);
        text.setText("   ");
        device.click(comments.findViewById(R.id.btnSendComment));
        // No started activity means blank text is dropped before any sign-in check.
        assertNull(device.nextStarted());
        text.setText("Great first steps");
        device.click(comments.findViewById(R.id.btnSendComment));
        Intent toSignIn = device.nextStarted();
        assertEquals(SignInActivity.class.getName(), toSignIn.getComponent().getClassName());
        // The comments screen is stopped while sign-in runs and restarted afterwards; the test
        // expects the comment sent on return and the field cleared.
        controller.pause().stop();
        Steps.signIn(device, device.launch(SignInActivity.class, toSignIn));
        controller.restart().start().resume();
        device.settle();
        assertTrue(AppDriver.screen(comments).contains(comments.getString(R.string.comment_sent)));
        assertEquals("", text.getText().toString());

        ((AppCompatRatingBar) comments.findViewById(R.id.rbCommentRating)).setRating(3);
        device.settle();
        assertEquals(comments.getString(R.string.sent_rating), ShadowToast.getTextOfLatestToast());
        // left and shown again: the rating is not sent again
        int seen = AppDriver.backend().requestCount();
        controller.pause().stop();
        controller.restart().start().resume();
        device.settle();
        assertEquals(0, AppDriver.backend().received().subList(seen, AppDriver.backend().requestCount()).stream()
                .filter(r -> r.contains("InsertRatingForCourse")).count());

        // opened again: the new comment listed first, the user's rating shown as theirs
        Activity again = device.launch(CommentsActivity.class, toComments);
        assertTrue(AppDriver.screen(again).contains("Sara Karimi :\nGreat first steps"));
        // Ratings are compared with zero tolerance.
        assertEquals(3f, ((AppCompatRatingBar) again.findViewById(R.id.rbCommentRating)).getRating(), 0f);
        assertEquals(again.getString(R.string.old_rate), ((TextView) again.findViewById(R.id.txvURating)).getText().toString());
    }
}
