/*
 * Displays one enrolment's session list with a payment or remaining-days banner, a progress donut,
 * and a score bar that marks the pass score and the user's score. onActivityCreated binds the
 * views, starts a CreateCourseSessions task and calls initProgress. The task reads sessions from
 * local storage, fetches them from the server when none are stored, and hands the list to
 * initListOfSession. onStart repeats the load, score and progress setup whenever Telvarix.Changed
 * has been set. State is shared with other screens through Telvarix static fields, and CourseJson
 * carries the course to each activity this fragment launches.
 */
package com.telvarix.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.user.UserCourseContent;
import com.telvarix.data.model.user.UserCourses;
import com.telvarix.data.model.user.UserSessions;
import com.telvarix.data.rest.CourseRestService;
import com.telvarix.ui.activities.CourseContentActivity;
import com.telvarix.ui.activities.PaymentActivity;
import com.telvarix.ui.activities.ProgressActivity;
import com.telvarix.ui.activities.SignInActivity;
import com.telvarix.ui.adapter.CustomCourseSessionsAdapter;
import com.telvarix.util.Telvarix;
import com.telvarix.util.Utils;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.view.TelvarixTextViewBold;
import com.view.TelvarixTextViewRegular;
import com.view.CircularImageView;
import com.view.IconTextView;
import com.view.dialog.MessageContentDialog;
import com.view.widget.RestorableListView;

import java.util.ArrayList;

/**
 * Shows the sessions of the current enrolment, plus a payment or remaining-days box, a progress
 * donut and a score bar. Most state comes from the Telvarix globals, mainly EnrolID, SelectedCourse
 * and UserID.
 */
public class CourseSessionsFragment extends ParentCourseSessionsFragment {
    private RestorableListView LstCourseSessions;
    private LinearLayout txvPaymentBox;
    private TelvarixTextViewRegular txvPaymentMessage;
    private ImageView imgCoins;
    private FrameLayout loading;
    private Context mContext;
    private DonutProgress progress;
    private CircularImageView imgUser;
    protected IconTextView iconArrowUp, iconArrowDown, iconGraduation;
    private RelativeLayout layoutPassScoreTitle, layoutProgress;
    private TelvarixTextViewBold txvScorePassed;
    protected TelvarixTextViewBold txvUserScoreTitle;
    private SeekBar seekbarScore;
    /**
     * JSON of the course handed to launched activities. It starts as the intent's "Course" extra,
     * and initProgress replaces it with the enrolment loaded from storage.
     */
    private String CourseJson;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_course_sessions, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a view or intent extras the method returns before any field is set, so the list,
        // banner and overlay stay unset and no load starts.
        if (getView() == null) {
            return;
        }
        if (getActivity() == null || getActivity().getIntent().getExtras() == null) {
            return;
        }
        View view = getView();
        LstCourseSessions = view.findViewById(R.id.LstCourseSessions);
        mContext = getActivity();
        txvPaymentBox = getView().findViewById(R.id.txvPaymentBox);
        txvPaymentMessage = getView().findViewById(R.id.txvPaymentMessage);
        imgCoins = getView().findViewById(R.id.imgCoins);
        layoutPassScoreTitle = getView().findViewById(R.id.layoutPassScoreTitle);
        loading = view.findViewById(R.id.layoutProgressBar);

        CourseJson = getActivity().getIntent().getExtras().getString("Course");
        // Cleared before the first load so that onStart, which runs after this, does not start a
        // second load. Other screens set it to request a refresh.
        Telvarix.Changed = false;
        new CreateCourseSessions().execute();
        initProgress();
        LstCourseSessions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Row items are UserSessions objects supplied by CustomCourseSessionsAdapter.
                UserSessions item = (UserSessions) parent.getItemAtPosition(position);
                // Locked sessions only show a toast; nothing is recorded or opened.
                if (item.GetLock()) {
                    Toast.makeText(mContext, getResources().getString(R.string.session_lock), Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(getActivity(), CourseContentActivity.class);
                    Telvarix.SelectedCourse = item.CourseID;
                    Telvarix.SelectedSession = item.Session;
                    // The visit is stored for every unlocked session before the online/offline
                    // branch, so offline sessions also count as last visited.
                    new UserSessions(mContext).UpdateLastVisitSession(Telvarix.UserID, item.CourseID, item.Session);
                    if (item.IsOnline) {
                        int passedVideoCount = -1;
                        UserCourseContent userCourseContent = new UserCourseContent(mContext);
                        // Counts the watched videos of this session under the current enrolment. A
                        // negative count leaves diffSessionMovies at -1.
                        passedVideoCount = userCourseContent.GetNumberPassedByContent(Telvarix.EnrolID, item.Session, Telvarix.ContentType.Video.index());
                        int diffSessionMovies = -1;
                        if (passedVideoCount >= 0) {
                            diffSessionMovies = Math.abs(item.Movie - passedVideoCount);
                        }


                        intent.putExtra("CourseID", item.CourseID);
                        intent.putExtra("Session", item.Session);
                        // LockPoint is false only when the watched count equals the session's
                        // Movie count. Example: Movie 5 with 5 watched gives 0, so false. 3
                        // watched gives 2 and a failed count gives -1, and both of these give
                        // true.
                        intent.putExtra("LockPoint", (diffSessionMovies != 0));
                        intent.putExtra("Course", CourseJson);
                        intent.putExtra("title", item.Name);
                        startActivity(intent);
                    } else if (item.OfflineText != null) {
                        new MessageContentDialog(getActivity(), item.OfflineText, getResources().getString(R.string.offline_session), 0L, false).show();
                    } else {
                        Toast.makeText(mContext, getResources().getString(R.string.contact_support), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // When set, the list, score and donut are rebuilt each time this screen becomes visible
        // again.
        if (Telvarix.Changed) {
            new CreateCourseSessions().execute();
            initScore();
            initProgress();
        }

    }

    /**
     * Binds the donut, score views and user photo, and loads the enrolment into the inherited
     * userCourse field. It then colours the donut and score bar and places the labels. It may set
     * Telvarix.EnrolID, and it refreshes CourseJson before any progress or payment intent reads
     * it.
     */
    private void initProgress() {
        View view = getView();

        if (view == null) {
            return;
        }

        layoutProgress = view.findViewById(R.id.layoutProgress);
        progress = view.findViewById(R.id.progress);
        // The typeface is created from the asset file on every call.
        progress.setTextTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font/iransfm.ttf"));
        txvScorePassed = view.findViewById(R.id.txvPassScoreTitle);
        txvUserScoreTitle = getView().findViewById(R.id.txvScoreTitle);
        seekbarScore = getView().findViewById(R.id.seekbarScore);
        iconArrowUp = getView().findViewById(R.id.iconArrowUp);
        iconArrowDown = getView().findViewById(R.id.iconArrowDown);
        iconGraduation = getView().findViewById(R.id.iconGraduation);
        imgUser = view.findViewById(R.id.imgUser);
        imgUser.setBorderColor(getResources().getColor(R.color.grayLight));
        imgUser.setBorderWidth(2);

        Picasso.with(mContext).load(Telvarix.getImageUrl(Telvarix.UserID)).placeholder(R.drawable.no_image_profile).error(R.drawable.no_image_profile).into(imgUser);

        userCourse = new UserCourses(getActivity());


        Gson g = new Gson();
        // An EnrolID of 0 is treated as not yet known and is looked up from the selected course
        // and the user.
        if (Telvarix.EnrolID == 0) {
            Telvarix.EnrolID = userCourse.GetEnrolID(Telvarix.SelectedCourse, Telvarix.UserID);
        }
        userCourse = userCourse.GetUserCourseByEnrol(Telvarix.EnrolID);
        CourseJson = g.toJson(userCourse, UserCourses.class);

        // With no stored enrolment, the donut and score bar keep their layout defaults and the
        // click listener is not set.
        if (userCourse == null) {
            return;
        }

        Resources resources = getResources();


        // Diff is also shown as remaining days in the banner. A negative value switches the donut
        // to orange.
        if ( userCourse.Diff >= 0 ) {
            progress.setTextColor(resources.getColor(R.color.white_bone));
            progress.setFinishedStrokeColor(resources.getColor(R.color.yellow));
        } else {
            progress.setTextColor(resources.getColor(R.color.orangeDark));
            progress.setFinishedStrokeColor(resources.getColor(R.color.orangeDark));
        }


        // Progress and score are rounded to whole numbers, e.g. 72.6 becomes 73.
        progress.setProgress(Math.round(userCourse.UserProgress));
        // Builds a label such as "score ( 73 )" from the score string resource.
        txvUserScoreTitle.setText(String.format(Utils.locale,"%s ( %s",getString(R.string.score),String.format(Utils.locale,"%d )",Math.round(userCourse.UserScore))));
        seekbarScore.setSecondaryProgress(Math.round(userCourse.UserScore));
        // Without a positive pass score, the pass label, the arrows and the green/red colouring
        // are skipped, so the donut keeps the Diff-based colour.
        if (userCourse.MinScore > 0) {

            minScore = (float) userCourse.MinScore;
            txvScorePassed.setText(String.format(Utils.locale,"%s( %s )",getString(R.string.score_pass), String.valueOf(userCourse.MinScore)));
            setUpProgressBar(userCourse);


            // Reaching the pass score exactly counts as passing: MinScore 60 with UserScore 60
            // turns green.
            if (minScore <= userCourse.UserScore) {

                progress.setTextColor(getResources().getColor(R.color.greenJoined));

                // The SeekBar tint-list setter exists only from Lollipop on, so older devices keep
                // the default tint.
                if (Telvarix.apiBiggerThan(Build.VERSION_CODES.LOLLIPOP))
                    seekbarScore.setSecondaryProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.greenJoined)));
            } else {

                progress.setTextColor(getResources().getColor(R.color.red));
                if (Telvarix.apiBiggerThan(Build.VERSION_CODES.LOLLIPOP))
                    seekbarScore.setSecondaryProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.red)));
            }
        }


        // Set again on each call; the new listener replaces the previous one.
        layoutProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoToProgressActivity();
            }
        });
    }


    /**
     * Opens the progress screen with the current CourseJson.
     */
    private void GoToProgressActivity() {

        Intent intent = new Intent(mContext, ProgressActivity.class);
        intent.putExtra("Course", CourseJson);
        startActivity(intent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    // Positions the pass-score label and the user-score label over the seek bar once it is laid out
    private void setUpProgressBar(final UserCourses userCourse) {
        seekbarScore.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int diffCenterLayoutPassTitle = layoutPassScoreTitle.getMeasuredWidth() / 2;
                // Maps the pass score onto the usable track width, which excludes one thumb offset
                // at each end. Example: MinScore 60, width 520, offset 10 and max 100 give 60 ×
                // 500 / 100 = 300 px. Integer division drops any fraction.
                int minScoreAmount = (userCourse.MinScore * (seekbarScore.getMeasuredWidth() - (seekbarScore.getThumbOffset() * 2))) / seekbarScore.getMax();

                // Centres the pass label over that point by subtracting half its width, then
                // shifts it by the thumb offset to match the start of the track.
                layoutPassScoreTitle.setX(seekbarScore.getX() + (minScoreAmount - diffCenterLayoutPassTitle) + seekbarScore.getThumbOffset());


                iconArrowDown.setX(seekbarScore.getX() + minScoreAmount + seekbarScore.getThumbOffset());


                // A zero or negative score leaves the user label and up-arrow where the layout put
                // them.
                if (!(userCourse.UserScore > 0)) {

                    return;
                }

                int diffCenterLayoutUserTitle = txvUserScoreTitle.getMeasuredWidth() / 2;
                // Unlike the pass marker, this uses the full width: secondary progress 80 with
                // width 520 and max 100 gives 416 px.
                int userScoreAmount = (seekbarScore.getSecondaryProgress() * seekbarScore.getMeasuredWidth()) / seekbarScore.getMax();


                float layoutUserX = (seekbarScore.getX() + (userScoreAmount - diffCenterLayoutUserTitle) + seekbarScore.getThumbOffset() / 2);
                // The largest x the label can take and still fit inside the bar's width.
                int maxCenter = (seekbarScore.getMeasuredWidth() - txvUserScoreTitle.getMeasuredWidth());
                float iconUserX = seekbarScore.getX() + userScoreAmount - (iconArrowUp.getMeasuredWidth() / 2);
                // A label that would start left of zero instead starts at the marker. One past
                // maxCenter is right-aligned to the marker, and its arrow moves a full icon width
                // left so both end at the marker.
                if (layoutUserX <= 0) {

                    layoutUserX = seekbarScore.getX() + userScoreAmount;
                } else if (layoutUserX >= maxCenter) {

                    layoutUserX = (seekbarScore.getX() + (userScoreAmount - txvUserScoreTitle.getMeasuredWidth()));
                    iconUserX = (seekbarScore.getX() + userScoreAmount - (iconArrowUp.getMeasuredWidth()));
                }
                txvUserScoreTitle.setX(layoutUserX);
                iconArrowUp.setX(iconUserX);
            }
        });
    }

    /**
     * Reloads the enrolment to fill the banner, then shows or hides the list and finally hides the
     * loading overlay. A missing enrolment returns early and leaves the overlay as it is.
     */
    private void initListOfSession(ArrayList<UserSessions> Lst) {
        UserCourses userCourse = new UserCourses(mContext).GetUserCourseByEnrol(Telvarix.EnrolID);
        if(userCourse == null){
            return;
        }
        txvPaymentBox.setVisibility(View.VISIBLE);
        // Enrolled but unpaid courses get the coins icon and a banner that opens payment. Only
        // this branch sets a click listener on the banner.
        if ((userCourse.UserStatus == Telvarix.CourseStatus.Enrolled.index() && !userCourse.IsPay)) {
            imgCoins.setVisibility(View.VISIBLE);
            txvPaymentMessage.setText(getString(R.string.payment_box));

            txvPaymentBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PaymentActivity.class);
                    intent.putExtra("Course", CourseJson);
                    startActivity(intent);
                }
            });
        }

        else if (!userCourse.UnLimit && userCourse.Diff < 100) {
            // Limited courses with fewer than 100 days left show the count, e.g. Diff 12 shows
            // "12" followed by the remaining-days text. All other courses hide the banner.
            txvPaymentMessage.setText(String.format(Utils.locale , "%s %s" , String.valueOf(userCourse.Diff) , getString(R.string.remain_day)));
            txvPaymentMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_xmedium));
            imgCoins.setVisibility(View.GONE);
        } else {
            txvPaymentBox.setVisibility(View.GONE);
        }


        // The adapter receives IsPay so rows can depend on payment. A null or empty list hides the
        // list view.
        if (Lst != null && Lst.size() > 0) {
            LstCourseSessions.setAdapter(new CustomCourseSessionsAdapter(getActivity(), Lst, userCourse.IsPay));
            LstCourseSessions.setVisibility(View.VISIBLE);

        } else
            LstCourseSessions.setVisibility(View.GONE);
        if (loading != null)
            loading.setVisibility(View.GONE);
    }


    /**
     * Runs the local session read off the main thread. onPreExecute shows the loading overlay, and
     * onPostExecute routes the result.
     */
    private class CreateCourseSessions extends AsyncTask<Void, Void, ArrayList<UserSessions>> {

        @Override
        protected ArrayList<UserSessions> doInBackground(Void... params) {
            // Cleared on the worker thread as the read starts, so onStart treats the pending
            // refresh as handled.
            Telvarix.Changed = false;
            // Reads the sessions stored for the current enrolment.
            return new UserSessions(mContext).GetCourseSession(Telvarix.EnrolID);
        }

        @Override
        protected void onPostExecute(ArrayList<UserSessions> result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    // An empty local result triggers a server fetch. Without a connection, or
                    // when the fetch fails, the overlay goes and a message tells why.
                    if (result.size() > 0) {
                        initListOfSession(result);
                    } else {
                        if (Telvarix.IsConnected(mContext))
                            new CourseRestService(getActivity()).getUserCourseSessions(new CourseRestService.CourseSessionsReady() {
                                @Override
                                public void success(String message) {

                                }

                                @Override
                                public void error(int message) {
                                    // the user may have left this screen before the reply
                                    if (!isAdded())
                                        return;
                                    Toast.makeText(mContext, getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
                                    // A null list hides the list view and the overlay while still
                                    // refreshing the banner.
                                    initListOfSession(null);
                                }

                                @Override
                                public void unAuthorized() {
                                    if (!isAdded())
                                        return;
                                    startActivity(new Intent(getActivity(), SignInActivity.class));
                                    initListOfSession(null);
                                }

                                @Override
                                public void onCourseSessionsReady(ArrayList<UserSessions> Lst) {
                                    // Stored sessions are replaced only by a non-empty reply, so
                                    // an empty reply keeps the old rows.
                                    if (Lst != null && Lst.size() > 0) {
                                        UserSessions userSessions = new UserSessions(mContext);
                                        userSessions.Delete(Telvarix.EnrolID);
                                        userSessions.Insert(Lst);
                                    }


                                    // stored either way; shown only while the screen is attached
                                    if (isAdded())
                                        initListOfSession(Lst);
                                }
                            }, Telvarix.EnrolID, Telvarix.SelectedCourse);
                        else {
                            Toast.makeText(mContext, getString(R.string.connect_to_network), Toast.LENGTH_LONG).show();
                            // result is empty here, so the list is hidden and the overlay cleared.
                            initListOfSession(result);
                        }
                    }
                } else {
                    // A null read only hides the overlay and leaves any earlier list in place.
                    if (loading != null)
                        loading.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                // Any exception while routing the result just hides the overlay.
                if (loading != null)
                    loading.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // loading is null when onActivityCreated returned early.
            if (loading != null)
                loading.setVisibility(View.VISIBLE);
        }
    }
}
