/*
 * Shows the about screen inside the shared main layout, with its toolbar and title. On every start
 * it registers with ActivityHandler under its simple class name and stores AboutUs as both the
 * current activity and the last position. Only then does it call ChangeSelectedItem.
 */
package com.telvarix.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.telvarix.util.ActivityHandler;
import com.telvarix.util.Telvarix;

public class AboutUsActivity extends ParentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        initActionBar(toolbar);
        inflateLayout(R.layout.activity_about_us);

        TitleTextView.setText(getString(R.string.title_activity_about_us));
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHandler.addActivities(AboutUsActivity.class.getSimpleName(), this);

        Telvarix.CurrentActivity = Telvarix.Activities.AboutUs;
        setLastPosition(Telvarix.Activities.AboutUs.index());
        ChangeSelectedItem();
    }
}
