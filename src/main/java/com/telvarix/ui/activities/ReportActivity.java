/*
 * Screen that reuses MyCourseFragment from its layout in report mode inside the ParentActivity
 * frame, setting the report title.
 */
package com.telvarix.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.telvarix.R;
import com.telvarix.ui.fragment.MyCourseFragment;
import com.telvarix.util.ActivityHandler;
import com.telvarix.util.Telvarix;

public class ReportActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        initActionBar(toolbar);
        inflateLayout(R.layout.activity_report);
        TitleTextView.setText(getResources().getString(R.string.report));
        MyCourseFragment myCourseFragment = (MyCourseFragment) getSupportFragmentManager().findFragmentById(R.id.ReportFragment);
        // The fragment is taken from the inflated layout, so it is switched to report mode and
        // then marked visible here.
        myCourseFragment.setReport(true);
        myCourseFragment.setUserVisibleHint(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHandler.addActivities(ReportActivity.class.getSimpleName(),this);
        Telvarix.CurrentActivity = Telvarix.Activities.Report;
        setLastPosition(Telvarix.Activities.Report.index());
        ChangeSelectedItem();
    }
}
