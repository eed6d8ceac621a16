/*
 * Shows a course's comments and lets the user post a comment and a star rating. initView binds the
 * views, wires the send button and rating listener, and parses the course from the activity
 * intent's "Course" JSON extra. onActivityCreated then sets the title and starts two requests: all
 * comments for the course and, for a logged-in user, that user's earlier rating. manuallyChanged
 * stays false until the rating load ends or is skipped, so filling the bar from the server sends
 * nothing back. When the user is not logged in, a send or rating opens login and sets showLogin,
 * and onStart resends both once login has succeeded.
 */
package com.telvarix.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.CommentsCourse;
import com.telvarix.data.model.Course;
import com.telvarix.data.model.RatingCourse;
import com.telvarix.data.model.User;
import com.telvarix.data.rest.CourseRestService;
import com.telvarix.ui.activities.ParentActivity;
import com.telvarix.ui.adapter.CustomCommentsCourseAdapter;
import com.telvarix.util.Telvarix;
import com.google.gson.Gson;
import com.view.TelvarixTextViewBold;
import com.view.IconTextView;
import com.view.dialog.ConfirmDialog;
import com.view.dialog.NotConnectedDialog;

import java.util.ArrayList;

public class CommentsCourseFragment extends Fragment {


    protected RecyclerView RvComments;
    protected FrameLayout layoutProgressBar;
    protected TelvarixTextViewBold txvMessage, txvURating;
    private ParentActivity parentActivity;
    protected Context mContext;
    /**
     * Set by initListView from the size of dataSet, or 0 when dataSet is null.
     */
    protected int CountOfComments;
    /**
     * True while a comment or rating waits for the login that sendComment or the rating listener
     * opened; onStart reads and clears it.
     */
    private boolean showLogin = false;
    protected CustomCommentsCourseAdapter AdapterComments;
    protected EditText etMessageContent;
    protected AppCompatRatingBar rbCommentRating;
    protected IconTextView btnSendComment;
    private Course course;
    /**
     * False until GetUserRatingCourse has filled the bar or skipped that step; until then the
     * rating listener ignores changes.
     */
    private boolean manuallyChanged = false;
    protected ArrayList<CommentsCourse> dataSet;
    /**
     * Cleared in onPause; the error callbacks show their toast only while it is true.
     */
    private boolean isRunning = true;

    /**
     * Returns 0 until the comment list has arrived and initListView has run.
     */
    public int getCount() {
        return CountOfComments;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View RootView = inflater.inflate(R.layout.fragment_comments_course_list, container, false);

        // Used for the error toasts and for the connectivity check in InsertComment and
        // InsertRate.
        mContext = getActivity();
        initView(RootView);
        return RootView;
    }

    protected void initView(View view) {
        RvComments = view.findViewById(R.id.RvComments);
        txvMessage = view.findViewById(R.id.txvMessage);
        txvURating = view.findViewById(R.id.txvURating);
        etMessageContent = view.findViewById(R.id.etMessageContent);
        rbCommentRating = view.findViewById(R.id.rbCommentRating);
        // Initial focus goes to the rating bar rather than to the comment field.
        rbCommentRating.setFocusableInTouchMode(true);
        rbCommentRating.requestFocus();
        btnSendComment = view.findViewById(R.id.btnSendComment);
        btnSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        // The course is read here because onActivityCreated, which runs after onCreateView, uses
        // its Name and CourseID.
        String courseStr = getActivity().getIntent().getExtras().getString("Course");
        Gson gson = new Gson();
        course = gson.fromJson(courseStr, Course.class);
        rbCommentRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // ignore changes made while loading the user's previous rating
                if (manuallyChanged) {
                    // A logged-out user gets the login screen instead, and showLogin marks the
                    // rating for onStart to send.
                    if (Telvarix.UserStatus == User.UserStatus.Logged) {
                        sendRate(rating);
                    } else {
                        parentActivity.ShowLoginWithoutResult();
                        showLogin = true;
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        isRunning = false;
    }

    /**
     * Reads and trims the comment text; empty text only moves focus to the field and sends
     * nothing. A logged-in user's comment is serialized to JSON and passed to InsertComment;
     * otherwise login is opened and showLogin is set.
     */
    private void sendComment() {
        String text = etMessageContent.getText().toString().trim();
        if (text.equals("")) {
            etMessageContent.setFocusableInTouchMode(true);
            etMessageContent.requestFocus();
            return;
        }
        if (Telvarix.UserStatus == User.UserStatus.Logged) {
            CommentsCourse postData = new CommentsCourse();

            postData.Comment = text.trim();
            // The IDs come from the global Telvarix state, not from the course parsed from the
            // intent.
            postData.CourseID = Telvarix.SelectedCourse;
            postData.UserID = Telvarix.UserID;

            Gson gson = new Gson();
            InsertComment(gson.toJson(postData));
        } else {
            parentActivity.ShowLoginWithoutResult();
            showLogin = true;
        }
    }

    /**
     * Sends nothing for a rating of 0. The float from the bar is rounded to the nearest int, so
     * 3.5 becomes 4 and 2.4 becomes 2, before being posted as JSON.
     */
    private void sendRate(float rating) {
        if (rating > 0) {
            RatingCourse ratingCourse = new RatingCourse();
            ratingCourse.CourseID = Telvarix.SelectedCourse;
            ratingCourse.Rating = Math.round(rating);
            ratingCourse.UserID = Telvarix.UserID;
            Gson gson = new Gson();
            InsertRate(gson.toJson(ratingCourse));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity gives the progress layout and the title view; the null check keeps these
        // steps from running when no context is attached.
        parentActivity = (ParentActivity) getContext();
        if (parentActivity != null) {
            layoutProgressBar = parentActivity.layoutLoading;
            parentActivity.TitleTextView.setText(course.Name);
        }
        // Both requests start together; the comment list and the rating load do not wait for each
        // other.
        GetCommentsCourse(course.CourseID);
        GetUserRatingCourse(course.CourseID, Telvarix.UserID);
    }

    @Override
    public void onStart() {
        super.onStart();
        // resume the pending rate/comment after returning from login
        if (Telvarix.UserStatus == User.UserStatus.Logged && showLogin) {
            // Resumed once: a later onStart sends nothing again. A zero rating and empty text are
            // skipped by the callees.
            showLogin = false;
            sendRate(rbCommentRating.getRating());
            sendComment();
        }
    }

    /**
     * Shows the list or the empty message. For example, a null dataSet gives a count of 0 and
     * shows no_comments_for_courses, while three comments get a new adapter and a vertical
     * LinearLayoutManager, and the list is shown instead of the message.
     */
    protected void initListView() {

        if (dataSet == null)
            CountOfComments = 0;
        else
            CountOfComments = dataSet.size();
        if (CountOfComments > 0) {
            AdapterComments = new CustomCommentsCourseAdapter(dataSet, getContext());
            RvComments.setLayoutManager(new LinearLayoutManager(getContext()));
            RvComments.setAdapter(AdapterComments);
            RvComments.setVisibility(View.VISIBLE);
            txvMessage.setVisibility(View.GONE);
        } else {
            RvComments.setVisibility(View.GONE);
            txvMessage.setVisibility(View.VISIBLE);
            txvMessage.setText(R.string.no_comments_for_courses);
        }
    }

    /**
     * Loads the user's earlier rating only when the user is logged in with a positive UserID. A
     * logged-out user gets the u_comment text and rating is enabled at once. Offline, a dialog is
     * shown, rating is enabled right away, and the load is retried when the dialog's getIsCancel()
     * is false.
     */
    private void GetUserRatingCourse(final long idCourse, final long idUser) {

        if (Telvarix.UserStatus == User.UserStatus.Logged && Telvarix.UserID > 0) {
            if (Telvarix.IsConnected(getContext())) {
                new CourseRestService(getActivity()).GetUserRatingCourse(new CourseRestService.ResultCommentReady() {

                    @Override
                    public void error(int errorCode) {
                        if (isRunning)
                            Toast.makeText(mContext, getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResultCommentReady(String data, @NonNull Context context) {
                        if (data != null) {
                            // The reply is the rating as text, for example "4" gives 4.0 stars on
                            // the bar.
                            float rate = Float.valueOf(data);
                            rbCommentRating.setRating(rate);
                            if (rate > 0) {
                                txvURating.setText(context.getString(R.string.old_rate));
                            } else {
                                txvURating.setText(context.getString(R.string.u_comment));
                            }
                        } else {
                            txvURating.setText(context.getString(R.string.u_comment));
                        }
                        // Set after setRating, so the listener call that setRating triggers still
                        // sees false and sends nothing.
                        manuallyChanged = true;
                    }

                    @Override
                    public void success(String data) {
                    }

                    @Override
                    public void unAuthorized() {
                    }
                }, idCourse);
            } else {
                final NotConnectedDialog notConnectedDialog = new NotConnectedDialog(getActivity());
                notConnectedDialog.show();
                notConnectedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!notConnectedDialog.getIsCancel()) {
                            GetUserRatingCourse(idCourse, idUser);
                        }
                    }
                });
                // Rating is enabled right away, even before the dialog is answered.
                manuallyChanged = true;
            }

        } else {
            txvMessage.setText(getString(R.string.u_comment));
            manuallyChanged = true;
        }
    }

    /**
     * Requests every comment for the course; the reply list replaces dataSet and is drawn by
     * initListView. Offline, the request is retried when the dialog is dismissed with
     * getIsCancel() false.
     */
    private void GetCommentsCourse(final long idCourse) {
        if (Telvarix.IsConnected(getContext())) {
            new CourseRestService(getActivity()).GetAllCommentsCourse(new CourseRestService.CommentsCourseReady() {

                @Override
                public void error(int errorCode) {
                    if (isRunning)
                        Toast.makeText(mContext, getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCommentsCourseReady(ArrayList<CommentsCourse> commentsCourse) {
                    dataSet = commentsCourse;
                    initListView();
                }

                @Override
                public void success(String data) {
                }

                @Override
                public void unAuthorized() {
                }
            }, idCourse);
        } else {
            final NotConnectedDialog notConnectedDialog = new NotConnectedDialog(getActivity());
            notConnectedDialog.show();
            notConnectedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!notConnectedDialog.getIsCancel()) {
                        GetCommentsCourse(idCourse);
                    }
                }
            });
        }
    }

    /**
     * Posts the comment JSON. The server replies with a number: a positive value such as "12"
     * counts as success, while "0" or a null reply, taken as -1, shows error_occurred. Offline,
     * the same JSON is retried after the dialog is dismissed without cancel.
     */
    private void InsertComment(final String comment) {
        if (Telvarix.IsConnected(mContext)) {
            new CourseRestService(getActivity()).InsertComment(new CourseRestService.ResultCommentReady() {

                @Override
                public void error(int errorCode) {
                    if (isRunning)
                        Toast.makeText(mContext, getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResultCommentReady(String data, @NonNull Context context) {

                    int result = data != null ? Integer.parseInt(data) : -1;
                    if (result > 0) {
                        final ConfirmDialog confirmDialog = new ConfirmDialog(context, getString(R.string.send_comment), getString(R.string.comment_sent));
                        confirmDialog.setCancelable(true);
                        confirmDialog.setCanceledOnTouchOutside(false);
                        confirmDialog.show();
                        // The field is cleared only on success, so text that failed to send stays
                        // in place for another try.
                        etMessageContent.setText("");
                        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (!confirmDialog.getIsCancel()) {
                                    confirmDialog.dismiss();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(
                                context,
                                getString(R.string.error_occurred),
                                Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void success(String data) {
                }

                @Override
                public void unAuthorized() {
                }
            }, comment);
        } else {
            final NotConnectedDialog notConnectedDialog = new NotConnectedDialog(getActivity());
            notConnectedDialog.show();
            notConnectedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!notConnectedDialog.getIsCancel()) {
                        InsertComment(comment);
                    }
                }
            });
        }
    }

    /**
     * Posts the rating JSON with the same reply rule as InsertComment: a positive number shows
     * sent_rating, while 0, a negative number or a null reply shows error_occurred.
     */
    private void InsertRate(final String rate) {
        if (Telvarix.IsConnected(mContext)) {
            new CourseRestService(getActivity()).InsertRate(new CourseRestService.ResultCommentReady() {

                @Override
                public void error(int errorCode) {
                    if (isRunning)
                        Toast.makeText(mContext, getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResultCommentReady(String data, @NonNull Context context) {

                    int result = data != null ? Integer.parseInt(data) : -1;
                    if (result > 0) {
                        Toast.makeText(
                                context,
                                getString(R.string.sent_rating),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(
                                context,
                                getString(R.string.error_occurred),
                                Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void success(String data) {
                }

                @Override
                public void unAuthorized() {

                }
            }, rate);
        } else {
            final NotConnectedDialog notConnectedDialog = new NotConnectedDialog(getActivity());
            notConnectedDialog.show();
            notConnectedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!notConnectedDialog.getIsCancel()) {
                        InsertRate(rate);
                    }
                }
            });
        }
    }
}
