/*
 * Shows one course's sessions screen inside the shared parent layout, and completes payment flows
 * that return to it as a data Uri. onCreate picks where the course comes from. A JSON "Course"
 * extra is parsed directly. Otherwise an incoming Uri is handled as a payment callback, and
 * failing that the course is fetched from the server by the globally selected id. A payment
 * callback matches the Uri text against the success and failure callback strings and reads the
 * "renew" and "renewRestart" preferences. From these it chooses between an error dialog, a server
 * renewal, an in-place recreate or a jump to MyCourseActivity. Each success branch first records
 * the course as paid and registered through UserCourses.
 */
package com.telvarix.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.telvarix.data.model.Course;
import com.telvarix.data.model.user.UserCourses;
import com.telvarix.data.rest.CourseRestService;
import com.telvarix.ui.fragment.MyCourseFragment;
import com.telvarix.util.ActivityHandler;
import com.telvarix.util.Telvarix;
import com.google.gson.Gson;
import com.view.dialog.ConfirmDialog;

public class CourseSessionsActivity extends ParentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        initActionBar(toolbar);
        inflateLayout(R.layout.activity_course_sessions);
        mContext = this;
        // Launched with neither extras nor a Uri, the screen keeps its empty layout. Extras
        // without "Course" and without a Uri still reach the fetch branch below.
        if (getIntent().getExtras() == null && getIntent().getData() == null)
            return;
        String course = getIntent().getStringExtra("Course");
        if (course != null)
            initView(course);
        else {
            Uri data = getIntent().getData();
            // Telvarix.SelectedCourse is turned into a String here, and GetCourseIntro parses it
            // back to a long.
            if (data == null)
                GetCourseIntro(String.valueOf(Telvarix.SelectedCourse));
            else
                CallBackForPayment(data);
        }
    }

    /**
     * Gson maps the JSON onto Course. Its Name becomes the toolbar title and its CourseID is
     * stored through prefManager.
     */
    private void initView(String course) {
        Gson gson = new Gson();
        Course courseDetails = gson.fromJson(course, Course.class);
        TitleTextView.setText(courseDetails.Name);
        prefManager.setCourseId(courseDetails.CourseID);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start re-registers this instance and records CoursePreview as both current and last
        // position before ChangeSelectedItem runs.
        ActivityHandler.addActivities("CourseSessionsActivity", this);
        Telvarix.CurrentActivity = Telvarix.Activities.CoursePreview;
        setLastPosition(Telvarix.Activities.CoursePreview.index());
        ChangeSelectedItem();
    }

    /**
     * Handles a payment callback delivered to the running activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the new intent's Uri is read. getIntent() still returns the original intent,
        // because setIntent is not called.
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        CallBackForPayment(data);
    }

    /**
     * Both preferences default to "-1" when absent, which leads into the non-renewal branches. The
     * Uri must equal a callback string exactly; any other Uri does nothing.
     */
    private void CallBackForPayment(Uri data) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        final String renew = prefs.getString("renew", "-1");
        String renewRestart = prefs.getString("renewRestart", "-1");
        if (data == null)
            return;
        String path = data.toString();
        if (path.equals(getString(R.string.payment_failure_callback))) {
            // A failed renewal sends the user to MyCourseActivity with the payment_failure flag.
            // Any other failure shows a cancelable error dialog and keeps this screen.
            if (renew.equals("1")) {
                Intent if_myCourseActivity = new Intent(this, MyCourseActivity.class);
                if_myCourseActivity.putExtra("myCourse", true);
                if_myCourseActivity.putExtra(getString(R.string.payment_failure), true);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MyCourseActivity in the task and
                // removes the activities above it.
                if_myCourseActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(if_myCourseActivity);
            } else {
                ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(R.string.title_transaction), getString(R.string.failure_transaction));
                confirmDialog.setCancelable(true);
                confirmDialog.setError(true);
                confirmDialog.show();
            }
        } else if (path.equals(getString(R.string.payment_success_callback))) {
            // Clearing this activity's own Uri means that when reCreate rebuilds the screen,
            // onCreate does not see the success callback again and process the payment twice.
            getIntent().setData(null);
            // For a renewal with renewRestart "0", the server renewal runs first and ReLoad
            // follows only from onRenewFreeCourseReady. The other callbacks leave the screen as it
            // is. Any other renewRestart value goes straight to ReLoad.
            if (renew.equals("1")) {
                if (renewRestart.equals("0")) {
                    CourseRestService courseRestService = new CourseRestService(this);
                    courseRestService.RenewCourse(new CourseRestService.RenewFreeCourseReady() {
                        @Override
                        public void onRenewFreeCourseReady(String result) {
                            ReLoad();
                        }

                        @Override
                        public void success(String result) {

                        }

                        @Override
                        public void unAuthorized() {

                        }

                        @Override
                        public void error(int err_code) {

                        }
                    }, Telvarix.EnrolID, Telvarix.SelectedCourse);
                } else {
                    ReLoad();
                }
            } else {
                reCreate();
            }
        }
    }

    /**
     * Sets the shared myCourseChanged flag and saves the paid state with UpdatePayment. It then
     * fills in course, user and Registered status for UpdateUserStatus, and rebuilds this same
     * screen with recreate. Each update call runs with whatever fields are set before it.
     */
    private void reCreate() {
        MyCourseFragment.myCourseChanged = true;
        UserCourses userCourse = new UserCourses(mContext);
        userCourse.IsPay = true;
        userCourse.EnrolID = Telvarix.EnrolID;
        userCourse.UpdatePayment();
        userCourse.CourseID = Telvarix.SelectedCourse;
        userCourse.UserID = Telvarix.UserID;
        userCourse.UserStatus = Telvarix.CourseStatus.Registered.index();
        userCourse.UpdateUserStatus();
        this.recreate();
    }

    /**
     * Makes the same two updates as reCreate, but then leaves for MyCourseActivity with the
     * payment_success extra instead of rebuilding this screen.
     */
    private void ReLoad() {
        MyCourseFragment.myCourseChanged = true;
        UserCourses userCourse = new UserCourses(mContext);
        userCourse.IsPay = true;
        userCourse.EnrolID = Telvarix.EnrolID;
        userCourse.UpdatePayment();
        userCourse.CourseID = Telvarix.SelectedCourse;
        userCourse.UserID = Telvarix.UserID;
        userCourse.UserStatus = Telvarix.CourseStatus.Registered.index();
        userCourse.UpdateUserStatus();
        Intent if_myCourseActivity = new Intent(this, MyCourseActivity.class);
        if_myCourseActivity.putExtra("myCourse", true);
        if_myCourseActivity.putExtra(getString(R.string.payment_success), true);
        if_myCourseActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(if_myCourseActivity);
    }

    /**
     * Returns silently when offline. CourseID must be a decimal string, or Long.parseLong throws
     * NumberFormatException. Only onCourseReady fills the view and error shows a toast; success
     * and unAuthorized do nothing.
     */
    private void GetCourseIntro(String CourseID) {

        if (!Telvarix.IsConnected(mContext))
            return;
        CourseRestService courseRestService = new CourseRestService(this);
        courseRestService.getCourseDetails(Long.parseLong(CourseID), new CourseRestService.GetCourseReady() {
            @Override
            public void onCourseReady(String result) {
                initView(result);
            }

            @Override
            public void success(String result) {

            }

            @Override
            public void unAuthorized() {

            }

            @Override
            public void error(int err_code) {
                Toast.makeText(CourseSessionsActivity.this, getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
            }
        });
    }
}
