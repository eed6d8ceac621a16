/*
 * Builds the course comment-and-rating dialog and sends both to CourseRestService as JSON made
 * with Gson. onCreate wires the two buttons and a rating listener. The listener feeds InsertRate,
 * and the OK press in onClick feeds InsertComment. Each insert method checks the network first.
 * When offline, it shows NotConnectedDialog and calls itself again with the same JSON if that
 * dialog closes without its cancel flag. When online, it posts the JSON and answers the callback
 * with a toast, the sign-in screen or, for a saved comment, a ConfirmDialog.
 */
package com.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.CommentsCourse;
import com.telvarix.data.model.RatingCourse;
import com.telvarix.data.rest.CourseRestService;
import com.telvarix.ui.activities.SignInActivity;
import com.telvarix.util.Telvarix;
import com.google.gson.Gson;

/**
 * Dialog for commenting on and rating the selected course. A rating is sent as soon as it changes,
 * and the comment is sent only when OK is pressed. Both read Telvarix.SelectedCourse and
 * Telvarix.UserID at the moment of sending.
 */
public class NewCommentDialog extends Dialog implements View.OnClickListener {

    private Button btnOK;
    private Button btnNokey;
    private Context context;
    private EditText etMessageContent;
    private FrameLayout layoutProgressBar;
    private TextView txtMessageTitle;
    private String title;
    private AppCompatRatingBar rbCommentRating;
    /**
     * Rating the user gave before. A value above zero prefills the bar and shows the old_rate
     * label; zero or below means there is no earlier rating.
     */
    private float oldRate;

    private TextView txvURating;

    public NewCommentDialog(Context context, String title, float oldRate) {
        super(context);
        this.context = context;
        this.title = title;
        this.oldRate = oldRate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_new_comment_course);
        rbCommentRating = findViewById(R.id.rbCommentRating);
        // This runs before the change listener is attached below, so prefilling the old rating
        // never sends it again.
        if (oldRate > 0)
            rbCommentRating.setRating(oldRate);

        //--------------Button--------------
        btnOK = findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);

        btnNokey = findViewById(R.id.btnNokey);
        btnNokey.setOnClickListener(this);


        layoutProgressBar = findViewById(R.id.layoutProgressBar);

        //--------------TextView--------------
        txtMessageTitle = findViewById(R.id.txtMessageTitle);
        if (oldRate > 0) {
            // txvURating is looked up only here, so the field stays null when there is no earlier
            // rating.
            txvURating = findViewById(R.id.txvURating);
            txvURating.setText(context.getString(R.string.old_rate));
        }
        txtMessageTitle.setText(title);

        //--------------EditText--------------
        etMessageContent = findViewById(R.id.etMessageContent);


        rbCommentRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // A rating of zero, for example when the bar is cleared, sends nothing.
                if (rating > 0) {
                    RatingCourse rCourse = new RatingCourse();
                    rCourse.CourseID = Telvarix.SelectedCourse;
                    // The bar's float is rounded to a whole number for the request: 3.5 becomes 4
                    // and 2.4 becomes 2.
                    rCourse.Rating = Math.round(rating);
                    rCourse.UserID = Telvarix.UserID;
                    Gson gson = new Gson();
                    InsertRate(gson.toJson(rCourse));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only btnOK and btnNokey get this listener, so the else branch is the OK press. The text
        // is sent exactly as typed, even when empty.
        if (v.getId() == R.id.btnNokey) {
            dismiss();
        } else {
            CommentsCourse comment = new CommentsCourse();
            comment.Comment = etMessageContent.getText().toString();
            comment.CourseID = Telvarix.SelectedCourse;
            comment.UserID = Telvarix.UserID;
            Gson gson = new Gson();
            String commentString = gson.toJson(comment);
            InsertComment(commentString);
        }
    }

    /**
     * The caller builds the JSON once, so a retry after going offline resends the course and user
     * IDs captured at the first attempt.
     */
    private void InsertComment(final String comment) {
        if (Telvarix.IsConnected(context)) {
            CourseRestService courseRestService = new CourseRestService(context);
            courseRestService.InsertComment(new CourseRestService.ResultCommentReady() {
                @Override
                public void onResultCommentReady(String result, final @NonNull Context context) {
                    // The reply is read as the new comment's ID. Null maps to -1, and any value
                    // not above zero is shown as error_occurred.
                    final int commentIDint = result != null ? Integer.parseInt(result) : -1;
                    if (commentIDint > 0) {
                        final ConfirmDialog confirmDialog = new ConfirmDialog(context
                                , context.getString(R.string.send_comment)
                                , context.getString(R.string.comment_sent));
                        confirmDialog.setCancelable(true);
                        confirmDialog.setCanceledOnTouchOutside(false);
                        confirmDialog.show();
                        // The comment dialog closes only when the confirmation ends without its
                        // cancel flag, so cancelling the confirmation leaves the comment form
                        // open.
                        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                if (!confirmDialog.getIsCancel()) {
                                    NewCommentDialog.this.dismiss();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(context, context.getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void unAuthorized() {
                    // Here context is the dialog's field. The callback's own context parameter
                    // shadows it only inside onResultCommentReady.
                    if (context != null) {
                        Intent inSignIn = new Intent(context, SignInActivity.class);
                        context.startActivity(inSignIn);
                    }
                }

                @Override
                public void error(int code) {
                    if (context != null)
                        Toast.makeText(context, context.getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
                }

                @Override
                public void success(String result) {

                }
            }, comment);
        } else {
            // NotConnectedDialog casts whatever it is given to Activity, so it receives the owner
            // activity of this dialog.
            final NotConnectedDialog notConnectedDialog = new NotConnectedDialog(getOwnerActivity());
            notConnectedDialog.show();
            notConnectedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Retry leaves the flag false, so InsertComment runs again and shows a new
                    // NotConnectedDialog if the device is still offline. The offline-mode button
                    // sets the flag to true and ends the attempt.
                    if (!notConnectedDialog.getIsCancel()) {
                        InsertComment(comment);
                    }
                }
            });
        }
    }

    /**
     * Follows the same flow as InsertComment and reuses the ResultCommentReady callback type. A
     * positive reply only shows the sent_rating toast and leaves the dialog open, so the user can
     * still comment.
     */
    private void InsertRate(final String rate) {
        if (Telvarix.IsConnected(context)) {
            CourseRestService courseRestService = new CourseRestService(context);
            courseRestService.InsertRate(new CourseRestService.ResultCommentReady() {
                @Override
                public void onResultCommentReady(String result, @NonNull Context context) {
                    final int commentIDint = result != null ? Integer.parseInt(result) : -1;
                    if (commentIDint > 0) {
                        Toast.makeText(context, context.getString(R.string.sent_rating), Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(context, context.getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
                }

                @Override
                public void unAuthorized() {
                    if (context != null) {
                        Intent inSignIn = new Intent(context, SignInActivity.class);
                        context.startActivity(inSignIn);
                    }
                }

                @Override
                public void error(int code) {
                    if (context != null)
                        Toast.makeText(context, context.getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
                }

                @Override
                public void success(String result) {

                }
            }, rate);
        } else {
            final NotConnectedDialog notConnectedDialog = new NotConnectedDialog(getOwnerActivity());
            notConnectedDialog.show();
            notConnectedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!notConnectedDialog.getIsCancel()) {
                        // Each rating change made while offline starts its own chain of
                        // NotConnectedDialog and retry.
                        InsertRate(rate);
                    }
                }
            });
        }
    }
}
