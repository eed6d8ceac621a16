/*
 * Shows the profile update form inside the shared main layout and keeps the screen on while it is
 * visible. On start it registers with ActivityHandler and reports CoursePreview as the current
 * activity.
 */
package com.telvarix.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;

import com.telvarix.util.ActivityHandler;
import com.telvarix.util.Telvarix;

public class ProfileActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        // The flag is added right after the content view is set and before the toolbar is set up;
        // it only applies while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Toolbar toolbar = findViewById(R.id.toolbar);
        initActionBar(toolbar);
        inflateLayout(R.layout.activity_profile);
        TitleTextView.setText(getString(R.string.update_profile));
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHandler.addActivities("ProfileActivity", this);
        Telvarix.CurrentActivity = Telvarix.Activities.CoursePreview;
    }

}
