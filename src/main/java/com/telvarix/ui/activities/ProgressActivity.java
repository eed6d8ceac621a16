/*
 * Shows the progress layout inside the shared main layout; unlike its sibling screens it sets no
 * toolbar title. On start it registers the screen, marks ReportDetail as current and as last
 * position, and refreshes the selected item.
 */
package com.telvarix.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.telvarix.util.ActivityHandler;
import com.telvarix.util.Telvarix;

public class ProgressActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        initActionBar(toolbar);
        inflateLayout(R.layout.activity_progress);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHandler.addActivities("ProgressActivity", this);
        Telvarix.CurrentActivity = Telvarix.Activities.ReportDetail;
        // The last position and the selected item are updated on every start, so the selection is
        // refreshed again when the user returns to this screen.
        setLastPosition(Telvarix.Activities.ReportDetail.index());
        ChangeSelectedItem();
    }

}
