/*
 * Shows the session points layout inside the shared main layout, titled with the selected session
 * number. On start it registers with ActivityHandler and reports CoursePreview as the current
 * activity.
 */
package com.telvarix.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.telvarix.util.ActivityHandler;
import com.telvarix.util.Telvarix;
import com.telvarix.util.Utils;

public class PointActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        initActionBar(toolbar);
        inflateLayout(R.layout.activity_point);

        // The format's %d receives Telvarix.SelectedSession, written with the digits of
        // Utils.locale.
        TitleTextView.setText(String.format(Utils.locale, "نکات جلسه %d", Telvarix.SelectedSession));
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHandler.addActivities("PointActivity", this);
        Telvarix.CurrentActivity = Telvarix.Activities.CoursePreview;
    }

}
