/*
 * Main home screen: it hides the title and back button and shows the logo image. An incoming Uri
 * with a "course" query parameter fetches that course and opens CoursePreviewActivity with it.
 * Back presses unwind in order: collapse HomeFragment's expanded menu, close the right drawer,
 * close the search view. Only after those does exit need a second press within two seconds, which
 * also calls Telvarix.Reset.
 */
package com.telvarix.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.telvarix.data.rest.CourseRestService;
import com.telvarix.ui.fragment.HomeFragment;
import com.telvarix.util.Telvarix;

public class HomeActivity extends ParentActivity {

    /**
     * Set by the first exit press and cleared by the delayed runnable after 2000 ms.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        initActionBar(toolbar);
        inflateLayout(R.layout.activity_home);
        Uri data = getIntent().getData();
        if (data != null) {
            // The Uri must carry a numeric "course" parameter. A missing one makes
            // Integer.parseInt throw NumberFormatException. The int is widened to long for the
            // fetch.
            int courseId = Integer.parseInt(data.getQueryParameter("course"));
            GetCourseIntro(courseId);
        }
        // Checked after the Uri handling, so a course fetch may already have started when the
        // screen finishes.
        if (getIntent().getBooleanExtra("Exit me", false)) {
            finish();
            return;
        }
        TitleTextView.setVisibility(View.GONE);
        imgHamamooz.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
    }

    private void GetCourseIntro(long CourseID) {

        if (!Telvarix.IsConnected(mContext))
            return;
        CourseRestService courseRestService = new CourseRestService(this);
        courseRestService.getCourseDetails(CourseID, new CourseRestService.GetCourseReady() {
            @Override
            public void onCourseReady(String result) {
                // SelectedCourse changes only once details arrive, just before the preview screen
                // opens.
                Telvarix.SelectedCourse = CourseID;
                Intent intent = new Intent(mContext, CoursePreviewActivity.class);
                // Removing every square bracket turns a one-element JSON array such as [{...}]
                // into the object text {...} that the "Course" extra carries. Brackets inside the
                // object are removed too.
                intent.putExtra("Course", result.replace("[", "").replace("]", ""));
                startActivity(intent);
            }

            @Override
            public void success(String result) {

            }

            @Override
            public void unAuthorized() {
            }

            @Override
            public void error(int err_code) {
                Toast.makeText(mContext, getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Telvarix.CurrentActivity = Telvarix.Activities.Home;
        setLastPosition(Telvarix.Activities.Home.index());
        ChangeSelectedItem();
    }

    @Override
    public void onBackPressed() {
        // The fragment must sit in activity_home with id HomeFragment, or the cast target is null.
        HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.HomeFragment);
        if (homeFragment.GetExpandMenu()) {
            homeFragment.setCollapse();
            return;
        }
        if (layoutDrawer.isDrawerOpen(Gravity.RIGHT)) {
            layoutDrawer.closeDrawer(Gravity.RIGHT);
            return;
        }
        if (searchView != null && searchView.isSearchOpen()) {
            searchView.closeSearch();
            return;
        }

        // A second press inside the 2000 ms window runs the default back handling and then resets
        // the shared Telvarix state.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            Telvarix.Reset();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, this.getResources().getString(R.string.confirm_exit), Toast.LENGTH_SHORT).show();
        // The Handler binds to the main thread's looper, so the reset runs on the UI thread two
        // seconds later.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }
}
