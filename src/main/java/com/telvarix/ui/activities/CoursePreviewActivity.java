/*
 * Shows a preview of one course, passed as JSON in the "Course" extra, and binds its title,
 * introduction, teacher, length, price, comments, rating and an intro video fragment. The enroll
 * button runs GoToCourse, which sends a signed-out user to sign in and sends a passed or expired
 * course to ProgressActivity. Otherwise it either confirms and runs Enrollment, or checks local
 * content through CheckExistCourseContent. Content checks branch on connectivity and a local
 * content count: online they compare server last-update stamps with stored ones before opening
 * sessions or refetching, and offline they open sessions or report an empty course. The static
 * Telvarix.EnrolID is shared state: it is zeroed on create, start and new intent, then set along
 * these paths, and rotation switches the video between a third of the screen and full screen.
 */
package com.telvarix.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvatro.view.htmlTextView.HtmlTextView;
import com.telvarix.R;
import com.telvarix.data.model.Teacher;
import com.telvarix.data.model.User;
import com.telvarix.data.model.user.UserCourseContent;
import com.telvarix.data.model.user.UserCourses;
import com.telvarix.data.rest.CourseRestService;
import com.telvarix.ui.fragment.MyCourseFragment;
import com.telvarix.ui.fragment.VideoPlayerFragment;
import com.telvarix.util.ActivityHandler;
import com.telvarix.util.Telvarix;
import com.telvarix.util.ShamsiCalender;
import com.telvarix.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.squareup.picasso.Picasso;
import com.view.TelvarixButtonRegular;
import com.view.TelvarixTextViewRegular;
import com.view.IconTextView;
import com.view.dialog.ConfirmDialog;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Members used here but not declared in this class, such as TitleTextView, displayHeight,
 * initActionBar, inflateLayout, setDisplaySize and setToolbarVisibility, come from ParentActivity.
 */
public class CoursePreviewActivity extends ParentActivity {

    /**
     * Parsed from jsonSelectedCourse in InitView; it stays null when the extra is missing, and
     * then InitView finishes the activity before any handler can use it.
     */
    private UserCourses course;
    private Button btnEnroll;
    private Context mContext;

    private LinearLayout layoutCoursePrev, layoutBottom;
    /**
     * Raw course JSON forwarded as the "Course" extra to the comments, sessions and progress
     * screens; a successful online enrollment replaces it with a re-serialized copy of course.
     */
    private String jsonSelectedCourse;
    private FrameLayout progress;
    /**
     * Portrait video height captured once, on window focus, and restored when returning from
     * landscape; 0 means it has not been captured yet.
     */
    int heightDefault = 0;
    /**
     * Written only in onConfigurationChanged; it starts at 0, which is neither orientation
     * constant, so back behaves normally until the first rotation.
     */
    private int currentOrientation;

    private VideoPlayerFragment vpFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this window is visible, so the intro video is not
        // interrupted by screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.main_layout);

        initActionBar((Toolbar) findViewById(R.id.toolbar));

        // The preview layout must be inflated before InitView, which looks up all of its views by
        // id.
        inflateLayout(R.layout.activity_course_preview);

        mContext = this;
        // Clears any enrolment id left by a previously viewed course so it cannot leak into this
        // one.
        Telvarix.EnrolID = 0;
        if (getIntent().getExtras() != null) {
            jsonSelectedCourse = getIntent().getExtras().getString("Course");
        }

        progress = findViewById(R.id.progressEnroll);

        InitView(false);
    }

    /**
     * Parses the course, shows an error toast and finishes on failure, and otherwise binds every
     * view and click handler; isNew is true only from onNewIntent, where the video fragment must
     * drop the previous course's state.
     */
    private void InitView(boolean isNew) {
        course = null;
        if (jsonSelectedCourse != null) {
            course = new Gson().fromJson(jsonSelectedCourse, UserCourses.class);
            course.DeleteNoReferenceRecords();
        }

        // Gson returns null for a missing extra or for the JSON text "null", and both cases end
        // here.
        if (course == null) {
            Toast.makeText(mContext, "عملیات با خطا مواجه شد", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        TitleTextView.setText(course.Name);


        TextView txvPrevCourseTitle = (TelvarixTextViewRegular) findViewById(R.id.txvPrevCourseTitle);
        ExpandableTextView txvPrevCourseIntroduction = findViewById(R.id.txvPrevCourseIntroduction);
        HtmlTextView expandable_text = findViewById(R.id.expandable_text);
        TextView txvTeacherFullname = (TelvarixTextViewRegular) findViewById(R.id.txvTeacherFullname);
        ImageView imgTeacher = findViewById(R.id.imgTeacher);
        TelvarixTextViewRegular txvTeacherPositionTitle = findViewById(R.id.txvTeacherPositionTitle);
        TextView txvPrevCourseLength = (TelvarixTextViewRegular) findViewById(R.id.txvPrevCourseLength);
        TextView txvPrevCourseFeeIntro = findViewById(R.id.txvPrevCourseFeeIntro);
        TextView txvPrevOldCourseFeeIntro = findViewById(R.id.txvPrevOldCourseFeeIntro);
        layoutCoursePrev = findViewById(R.id.layoutCoursePrev);
        layoutBottom = findViewById(R.id.layoutBottom);

        IconTextView back_button = findViewById(R.id.btnBack);

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnEnroll = findViewById(R.id.btnEnroll);

        btnEnroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoToCourse();
            }
        });

        setDisplaySize();

        // The video takes a third of the display height, for example 1920 pixels gives 640.
        int videoHeight = Math.round(displayHeight / 3);
        vpFragment = null;
        // The fragment comes from the layout, so it is found by id rather than created;
        // Reset(true) runs only when a new intent reuses this activity.
        vpFragment = (VideoPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.videoPlayerFragment);
        if (isNew) vpFragment.Reset(true);
        vpFragment.SetAutoPlay(false);
        // Height is set on the existing layout params; onWindowFocusChanged later records this
        // value as heightDefault.
        vpFragment.getView().getLayoutParams().height = videoHeight;
        vpFragment.SetVideoURL(course.getMovieURL());
        vpFragment.SetImageURL(course.getImageURL());
        vpFragment.SetIntro(true);

        txvPrevCourseTitle.setText(course.Name);

        txvPrevCourseIntroduction.setText(course.Introduction);

        // The HTML body is rendered only for a non-empty introduction, so a null or empty one is
        // never parsed.
        if (course.Introduction != null && !course.Introduction.equals(""))
            expandable_text.setHtmlFromString(course.Introduction, false);

        txvTeacherFullname.setText(course.TeacherName);

        if (course.TeacherTitle != null) {
            txvTeacherPositionTitle.setText(course.TeacherTitle);
        }

        txvPrevCourseLength.setText(Html.fromHtml(course.getCourseLength(mContext)));

        // A discountable course shows its old fee with strike-through beside the current fee.
        if (course.Discountable) {

            String formatedOldPrice = Utils.formatPrice(String.valueOf(course.OldCourseFee), mContext);

            txvPrevOldCourseFeeIntro.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            txvPrevOldCourseFeeIntro.setText(formatedOldPrice);

            txvPrevOldCourseFeeIntro.setVisibility(View.VISIBLE);
            txvPrevCourseFeeIntro.setTextColor(getResources().getColor(R.color.red));
        } else {
            txvPrevOldCourseFeeIntro.setVisibility(View.GONE);
        }

        // A positive fee is shown as the formatted price, two spaces and the currency unit; if
        // formatPrice returns null, the raw number is used instead. A fee of 0 or less shows the
        // free label and relabels the enroll button.
        if (course.CourseFee > 0) {
            String formatedPrice = Utils.formatPrice(String.valueOf(course.CourseFee), mContext);

            if (formatedPrice != null)
                txvPrevCourseFeeIntro.setText(String.format(Utils.locale, "%s  %s", formatedPrice, getString(R.string.currency_unit)));
            else
                txvPrevCourseFeeIntro.setText(String.format(Utils.locale, "%s  %s", String.valueOf(course.CourseFee), getString(R.string.currency_unit)));
        } else {
            txvPrevCourseFeeIntro.setText(getString(R.string.course_free));
            btnEnroll.setText(getString(R.string.entry_free));
        }

        txvPrevCourseFeeIntro.setTextColor(getResources().getColor(R.color.black));

        // The substring "debug." is removed from the teacher image URL before loading; Picasso
        // shows the loading drawable meanwhile and no_image on failure.
        if (course.getTeacherImage().replace("debug.", "") != null && !course.getTeacherImage().replace("debug.", "").equals("")) {

            Picasso.with(mContext)
                    .load(course.getTeacherImage().replace("debug.", ""))
                    .placeholder(R.drawable.picasso_loading_animation)
                    .error(R.drawable.no_image)
                    .into(imgTeacher);
        }

        // Both the more-info button and the whole teachers row open the teacher profile.
        TelvarixButtonRegular btnMoreInfo = findViewById(R.id.btnMoreInfo);
        btnMoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowTeacherProfile();
            }
        });

        LinearLayout layoutTeachers = findViewById(R.id.layoutTeachers);
        layoutTeachers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowTeacherProfile();
            }
        });

        Button btnComments = findViewById(R.id.btnComments);
        // The label is rewritten only when there are comments, for example 12 gives "<comments>
        // (12 <comment>)" using the two string resources.
        if (course.CommentCount > 0) {
            btnComments.setText(String.format(Utils.locale, "%s (%d %s)", getString(R.string.comments), course.CommentCount, getString(R.string.comment))) ;
        }
        btnComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoToComments();
            }
        });

        TextView txvRatingCount = findViewById(R.id.txvRatingCount);
        AppCompatRatingBar rbCommentRating = findViewById(R.id.rbCommentRating);
        
        // The rating count is shown and clickable only when positive, while the rating bar always
        // opens comments and keeps its default rating when Rating is 0.
        if (course.RatingCount > 0) {
            txvRatingCount.setText(String.format(Utils.locale, "(%d)", course.RatingCount));
            txvRatingCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoToComments();
                }
            });
        }

        if (course.Rating > 0) {
            rbCommentRating.setRating(course.Rating);
        }
        rbCommentRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoToComments();
            }
        });
    }

    /**
     * Passes the course JSON as received, so the comments screen parses the same course record.
     */
    private void GoToComments() {
        Intent intent = new Intent(CoursePreviewActivity.this, CommentsActivity.class);
        intent.putExtra("Course", jsonSelectedCourse);
        startActivity(intent);
    }

    /**
     * The check stays true until a height is read, so the first focus after InitView records the
     * portrait height set there.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (heightDefault == 0 && vpFragment.getView() != null)
            heightDefault = vpFragment.getView().getLayoutParams().height;
    }

    /**
     * Decision order: sign-in first, then the null check, then passed or expired courses go to
     * progress, and only the remaining statuses branch on connectivity.
     */
    private void GoToCourse() {

        // Built up front but shown only when the course has no enrolled status yet.
        final ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(R.string.enrollment), getString(R.string.confirm_enrollment));

        if (Telvarix.UserStatus != User.UserStatus.Logged) {
            // The sign-in request code is matched in onActivityResult, which retries GoToCourse
            // after a successful sign-in.
            startActivityForResult(new Intent(CoursePreviewActivity.this, SignInActivity.class), Telvarix.SIGN_IN_CODE);
            CoursePreviewActivity.this.overridePendingTransition(R.anim.slide_in_rigth, R.anim.none);
            return;
        }

        if (course == null) {
            Toast.makeText(mContext, R.string.invalid_data, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        if (course.UserStatus != Telvarix.CourseStatus.Passed.index() && course.UserStatus != Telvarix.CourseStatus.Expired.index()) {

            //if user is connected to internet
            if (Telvarix.IsConnected(mContext)) {

                // Uses the enrolment id carried by the course, or looks it up locally by course
                // and current user when it is 0 or less.
                long enrolID = 0;

                if (course.EnrolID <= 0) {
                    enrolID = course.GetEnrolID(course.CourseID, Telvarix.UserID);
                } else {
                    enrolID = course.EnrolID;
                }

                // A status of 0 or less is refreshed from the resolved enrolment id before
                // deciding between confirming and opening content.
                if (course.UserStatus <= 0)
                    course.UserStatus = course.GetUserCourseStatus(enrolID);

                // Enrollment runs on dismissal only when the dialog was not cancelled, so closing
                // it any other way does nothing.
                confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!confirmDialog.getIsCancel())
                            Enrollment();
                    }
                });


                // not enrolled yet: ask for confirmation first
                if (course.UserStatus <= 0) {
                    confirmDialog.show();
                } else {
                    CheckExistCourseContent(enrolID);
                }

            } else {

                // no internet connection

                if (course.EnrolID <= 0 ) {
                    course.EnrolID = course.GetEnrolID(course.CourseID, Telvarix.UserID);
                }

                Telvarix.EnrolID = course.EnrolID;

                CheckExistCourseContent(course.EnrolID);
            }

        } else {
            Intent intent = new Intent(this, ProgressActivity.class);
            intent.putExtra("Course", jsonSelectedCourse);
            startActivity(intent);
        }
    }

    /**
     * Outcomes: a positive id online goes to CheckLastUpdate when local content exists, else
     * fetches content; offline it opens sessions when content exists, else reports empty; an id of
     * 0 or less always reports empty.
     */
    private void CheckExistCourseContent(long enrolID) {
        if (enrolID > 0) {
            //check if user has any lesson->movie for this course
            UserCourseContent userCourseContent = new UserCourseContent(mContext);
            int count = userCourseContent.GetCount(enrolID);

            //set global enroll id with received enroll id
            Telvarix.EnrolID = enrolID;

            if (Telvarix.IsConnected(mContext)) {
                if (count > 0) {
                    CheckLastUpdate();
                } else {
                    GetCourseContent(progress);
                }
            } else {
                if (count > 0) {
                    GoToCourseSession();
                } else {
                    EmptyCourse();
                }
            }
        } else {
            EmptyCourse();
        }
    }

    /**
     * Hides the progress overlay before leaving so it is not still visible on return.
     */
    private void GoToCourseSession() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }

        Intent intent = new Intent(this, CourseSessionsActivity.class);
        intent.putExtra("Course", jsonSelectedCourse);
        startActivity(intent);
    }

    /**
     * The button is re-enabled only together with hiding a non-null progress overlay.
     */
    private void EmptyCourse() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
            btnEnroll.setEnabled(true);
        }

        Toast.makeText(mContext, mContext.getString(R.string.empty_course), Toast.LENGTH_LONG).show();
    }

    /**
     * The enroll button is disabled for the duration of the request, and the ready and error
     * callbacks enable it again.
     */
    private void CheckLastUpdate() {
        if (Telvarix.IsConnected(this)) {

            btnEnroll.setEnabled(false);

            CourseRestService courseService = new CourseRestService(CoursePreviewActivity.this);
            courseService.GetCourseLastUpdate(new CourseRestService.CourseLastUpdateReady() {
                @Override
                public void onCourseLastUpdateReady(String result) {

                    // A null or empty server reply skips all comparison and only re-enables the
                    // button.
                    if (result != null && !result.equals("")) {

                        UserCourses uc = new UserCourses(mContext);

                        // Telvarix.EnrolID is reset to 0 in onCreate, onStart and onNewIntent, so
                        // here it is looked up again from the local store by course and user.
                        if (Telvarix.EnrolID == 0) {
                            Telvarix.EnrolID = uc.GetEnrolID(Telvarix.SelectedCourse, Telvarix.UserID);
                        }

                        course.EnrolID = Telvarix.EnrolID;

                        uc.EnrolID = Telvarix.EnrolID;
                        uc.UserID = Telvarix.UserID;

                        // Without both an enrolment id and a selected course the stored stamps
                        // cannot be looked up, so content is fetched and the callback returns
                        // early, before the button re-enable at its end.
                        if (Telvarix.EnrolID == 0 || Telvarix.SelectedCourse == 0) {
                            GetCourseContent(progress);
                            return;
                        }

                        String ucLastUpdate = uc.GetUserCourseLastUpdate(Telvarix.EnrolID);
                        String cLastUpdate = uc.GetCourseLastUpdate(Telvarix.SelectedCourse);

                        // server sends "courseLastUpdate;userCourseLastUpdate"
                        String[] modified = result.split(";");
                        // For example a reply "A;B" treats A as the course stamp and B as the
                        // user-course stamp; both are converted by ShamsiCalender and compared
                        // with the stored ones, while a reply without ';' opens the sessions
                        // directly.
                        if (modified.length > 1) {
                            String servercLastUpdate = modified[0];
                            String serverucLastUpdate = modified[1];

                            String newcLastUpdate = ShamsiCalender.getCurrentShamsidateWithTimeDetails(servercLastUpdate);
                            String newucLastUpdate = ShamsiCalender.getCurrentShamsidateWithTimeDetails(serverucLastUpdate);

                            // Sessions open only when both stored stamps exist and equal the
                            // converted server stamps; otherwise the server values are stored and
                            // content is refetched.
                            if (cLastUpdate != null && ucLastUpdate != null && ucLastUpdate.equals(newucLastUpdate) && cLastUpdate.equals(newcLastUpdate)) {
                                GoToCourseSession();
                            } else {
                                uc.SetCourseLastUpdate(servercLastUpdate, Telvarix.SelectedCourse);
                                uc.SetUserCourseLastUpdate(serverucLastUpdate, Telvarix.EnrolID);
                                GetCourseContent(progress);
                            }
                        } else {
                            GoToCourseSession();
                            progress.setVisibility(View.GONE);
                        }
                    }
                    btnEnroll.setEnabled(true);
                }

                @Override
                public void success(String response) {

                }

                @Override
                public void unAuthorized() {

                    // Opens sign-in without a request code, so returning from it does not retry
                    // through onActivityResult.
                    Intent intentLogin = new Intent(CoursePreviewActivity.this, SignInActivity.class);
                    startActivity(intentLogin);
                }

                @Override
                public void error(int statusCode) {
                    btnEnroll.setEnabled(true);
                }
            }, course.CourseID, Telvarix.EnrolID);

        }
    }

    /**
     * Delegates to UserCourseContent with the progress overlay and the current course JSON, so it
     * must run after jsonSelectedCourse holds the right course.
     */
    private void GetCourseContent(FrameLayout progress) {
        UserCourseContent ucc = new UserCourseContent(mContext);
        ucc.GetCourseData(progress, jsonSelectedCourse);
    }

    /**
     * Online, it registers the user for Telvarix.SelectedCourse and reacts to the reply; offline,
     * with JSON available, it only inserts the course into the local store.
     */
    private void Enrollment() {

        if (Telvarix.IsConnected(mContext)) {

            btnEnroll.setEnabled(false);

            CourseRestService rest = new CourseRestService(this);

            rest.Enrollment( new CourseRestService.RegisterUserToCourseReady() {
                @Override
                public void onRegisterUserToCourseReady(String result) {

                    // Replies are matched by string equality against the StatusRegister codes;
                    // each known code shows its message and returns without parsing.
                    if (result.equals(StatusRegister.Graduated.index())) {
                        Toast.makeText(mContext, getString(R.string.status_graduated), Toast.LENGTH_LONG).show();
                        return;
                    } else if (result.equals(StatusRegister.Registred.index())) {
                        Toast.makeText(mContext, getString(R.string.status_registred), Toast.LENGTH_LONG).show();
                        return;
                    } else if (result.equals(StatusRegister.ErrorOccurred.index())) {
                        Toast.makeText(mContext, getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
                        return;
                    } else if (result.equals(StatusRegister.UserIsPending.index())) {
                        Toast.makeText(mContext, getString(R.string.user_is_pending), Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        // Any other reply is read as a JSON list of UserCourses, and only its
                        // first element is used.
                        Gson g = new Gson();

                        Type listType = new TypeToken<List<UserCourses>>() {
                        }.getType();
                        List<UserCourses> list = g.fromJson(result, listType);
                        if (list != null && list.size() > 0) {
                            UserCourses userCourse = list.get(0);
                            Telvarix.EnrolID = userCourse.EnrolID;
                            userCourse.mContext = mContext;

                            // The user's last-update value is moved to the course start date only
                            // when the local insert reports a positive result.
                            if (userCourse.Insert() > 0) {
                                User u = new User(mContext);
                                u.SetUserLastUpdate(userCourse.StartDate, mContext);
                            }

                            // Serializes this activity's course, not the server record, so later
                            // screens receive the course as shown here.
                            jsonSelectedCourse = g.toJson(course);

                            //course is free
                            if (course.CourseFee == 0) {
                                UserCourses.setStatusPayment(mContext);
                            }

                            // Static flag on MyCourseFragment, set after a successful
                            // registration.
                            MyCourseFragment.myCourseChanged = true;

                            CheckLastUpdate();

                            GetCourseContent(progress);
                        } else {
                            Toast.makeText(mContext, getString(R.string.failing_to_register), Toast.LENGTH_LONG).show();
                        }
                    }
                    btnEnroll.setEnabled(true);
                }

                @Override
                public void success(String response) {

                }

                @Override
                public void unAuthorized() {

                    Intent intentLogin = new Intent(CoursePreviewActivity.this, SignInActivity.class);
                    startActivity(intentLogin);
                }

                @Override
                public void error(int statusCode) {
                    Toast.makeText(mContext, getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
                    btnEnroll.setEnabled(true);
                }
            }, Telvarix.SelectedCourse);

        } else if (jsonSelectedCourse != null) {
            Gson g = new Gson();
            UserCourses uc = g.fromJson(jsonSelectedCourse, UserCourses.class);
            uc.UserID = Telvarix.UserID;
            uc.mContext = getApplicationContext();
            uc.Insert();
        }
    }

    /**
     * Only the sign-in request with RESULT_OK retries GoToCourse; every other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Telvarix.SIGN_IN_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                GoToCourse();
            }
        }
    }

    /**
     * Reuses this activity for another course: shared state is cleared, then the view is rebuilt
     * with a fragment reset, or the activity finishes if no extras arrive.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        mContext = this;
        Telvarix.EnrolID = 0;
        jsonSelectedCourse = null;

        if (intent.getExtras() != null) {
            jsonSelectedCourse = intent.getExtras().getString("Course");
            InitView(true);
        }
        else finish();
    }

    /**
     * Runs on every start, including returns from other screens, so the button label is refreshed
     * from the latest stored status.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityHandler.addActivities("CoursePreviewActivity", this);

        Telvarix.EnrolID = 0;
        Telvarix.CurrentActivity = Telvarix.Activities.CoursePreview;

        if (btnEnroll != null)
            btnEnroll.setEnabled(true);

        // course is null only when InitView finished early, and then nothing here runs.
        if (course != null) {
            if (course.UserStatus <= 0) {
                course.mContext = mContext;

                long enrolID = 0;
                if (course.EnrolID <= 0) {
                    enrolID = course.GetEnrolID(course.CourseID, Telvarix.UserID);
                } else {
                    enrolID = course.EnrolID;
                }

                // With no enrolment id found, the status stays as parsed.
                if (enrolID > 0) {
                    course.UserStatus = course.GetUserCourseStatus(enrolID);
                }
            }

            // Passed or expired courses get the progress label, registered or enrolled ones get
            // the enter label, and any other status keeps the label set in InitView.
            if ((course.UserStatus != Telvarix.CourseStatus.Passed.index() && course.UserStatus != Telvarix.CourseStatus.Expired.index())) {

                if (course.UserStatus == Telvarix.CourseStatus.Registered.index() || course.UserStatus == Telvarix.CourseStatus.Enrolled.index()) {
                    btnEnroll.setText(getString(R.string.entry_course));
                }
            } else {
                btnEnroll.setText(getString(R.string.goto_progress));
            }
        }
    }

    /**
     * A course with TeacherID 0 is ignored, so no teacher lookup starts.
     */
    protected void ShowTeacherProfile() {

        if (course != null && course.TeacherID != 0) {
            Teacher.GetTeacherCourses(course.TeacherID, this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Display size is refreshed first so displayHeight matches the new orientation.
        setDisplaySize();
        // Without the fragment view there is nothing to resize, so the window flags stay unchanged
        // too.
        if (vpFragment.getView() == null) return;
        // Landscape gives the video the full display height and hides the bottom bar and toolbar;
        // any other orientation restores the portrait layout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            vpFragment.getView().getLayoutParams().height = displayHeight;

            layoutCoursePrev.setGravity(Gravity.CENTER_HORIZONTAL);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            currentOrientation = Configuration.ORIENTATION_LANDSCAPE;

            layoutBottom.setVisibility(View.GONE);

            setToolbarVisibility(false);
        } else {

            vpFragment.getView().getLayoutParams().height = heightDefault;

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            layoutCoursePrev.setGravity(Gravity.CENTER);

            currentOrientation = Configuration.ORIENTATION_PORTRAIT;

            layoutBottom.setVisibility(View.VISIBLE);

            setToolbarVisibility(true);
        }
    }

    /**
     * In landscape, back locks the activity to portrait instead of leaving; the requested
     * orientation then stays portrait.
     */
    @Override
    public void onBackPressed() {
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Negative string codes an enrollment reply can carry instead of JSON, for example "-2"
     * selects the registered message.
     */
    public enum StatusRegister {

        Graduated("-1"),
        Registred("-2"),
        ErrorOccurred("-3"),
        UserIsPending("-4");

        private final String index;

        StatusRegister(String index) {
            this.index = index;
        }

        public String index() {
            return index;
        }
    }
}
