/*
 * Shows the downloads layout inside the shared main layout with its title. On start it registers
 * with ActivityHandler and marks MyDownloaded as the current activity, without calling
 * setLastPosition or ChangeSelectedItem as some sibling screens do.
 */
package com.telvarix.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.telvarix.util.ActivityHandler;
import com.telvarix.util.Telvarix;

public class MyDownloadActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        initActionBar(toolbar);
        inflateLayout(R.layout.activity_my_download);
        TitleTextView.setText(getString(R.string.title_activity_my_download));
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHandler.addActivities("MyDownloadActivity", this);
        Telvarix.CurrentActivity = Telvarix.Activities.MyDownloaded;
    }
}
