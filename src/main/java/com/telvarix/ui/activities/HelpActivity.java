/*
 * Shows the help layout inside the shared toolbar frame. On each start it registers with
 * ActivityHandler and records Help as the current and last position before ChangeSelectedItem
 * runs.
 */
package com.telvarix.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.telvarix.util.ActivityHandler;
import com.telvarix.util.Telvarix;

public class HelpActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        initActionBar(toolbar);
        inflateLayout(R.layout.activity_help);
        TitleTextView.setText(getString(R.string.title_activity_help));
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHandler.addActivities("HelpActivity", this);
        Telvarix.CurrentActivity = Telvarix.Activities.Help;
        setLastPosition(Telvarix.Activities.Help.index());
        ChangeSelectedItem();
    }
}
