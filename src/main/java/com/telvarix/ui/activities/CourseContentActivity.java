/*
 * Shows the session content screen and titles the toolbar from the title extra when extras are
 * present. Layout and toolbar setup run before the extras check, so a launch without extras still
 * shows the screen, just untitled. Starting the activity marks CoursePreview as the current
 * activity and last position.
 */
package com.telvarix.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.telvarix.util.ActivityHandler;
import com.telvarix.util.Telvarix;

public class CourseContentActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        initActionBar(toolbar);
        inflateLayout(R.layout.activity_session_routine);

        if (getIntent().getExtras() == null)
            return;

        TitleTextView.setText(getIntent().getExtras().getString("title"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHandler.addActivities(CourseContentActivity.class.getSimpleName(), this);

        Telvarix.CurrentActivity = Telvarix.Activities.CoursePreview;
        setLastPosition(Telvarix.Activities.CoursePreview.index());
        ChangeSelectedItem();
    }
}
