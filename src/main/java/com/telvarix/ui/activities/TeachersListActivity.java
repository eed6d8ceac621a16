/*
 * Shows a two-tab screen of teachers and institutions inside the shared ParentActivity layout,
 * opening on the institutions tab. onCreate sets the main layout and toolbar, inflates the list
 * content, then builds the pager with Tabs. onStart registers the activity with ActivityHandler
 * and records StaffTraining as the current screen for the selection logic. setInstituePage lets
 * other code switch to the institutions tab once the pager exists.
 */
package com.telvarix.ui.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.telvarix.ui.fragment.InstitutionsFragment;
import com.telvarix.ui.fragment.TeachersListFragment;
import com.telvarix.util.ActivityHandler;
import com.telvarix.util.Telvarix;
import com.view.Tabs;

public class TeachersListActivity extends ParentActivity {

    private ViewPager pager;
    /**
     * Selects tab index 1, institutions. The null check makes a call before onCreate has built the
     * pager do nothing.
     */
    public void setInstituePage(){

        if (pager != null) {
            pager.setCurrentItem(1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_layout);
        mContext = this;
        Toolbar myToolbar = findViewById(R.id.toolbar);
        initActionBar(myToolbar);
        // The pager and tabs are looked up only after this inflation, so initViewPager has to
        // follow it.
        inflateLayout(R.layout.activity_teachers_list);
        TitleTextView.setText(getString(R.string.teachers_institutions));


        initViewPager();


    }


    private void initViewPager() {
        String[] titles = {getString(R.string.teachers), getString(R.string.institutions)};
        pager = findViewById(R.id.pager);
        TabLayout tabLayout = findViewById(R.id.tabs);
        FragmentManager fm = getSupportFragmentManager();
        pager.setPageMargin(1);

        // The class names follow the order of titles, so index 0 is teachers and index 1 is
        // institutions.
        String[] FragmentsClassPath = {TeachersListFragment.class.getName(), InstitutionsFragment.class.getName()};
        new Tabs(this, fm, pager, tabLayout, FragmentsClassPath, titles, "");
        pager.setCurrentItem(1);
    }


    @Override
    protected void onStart() {
        super.onStart();
        ActivityHandler.addActivities("TeachersListActivity",this);
        Telvarix.CurrentActivity = Telvarix.Activities.StaffTraining;
        // Runs after CurrentActivity is set, so the stored position is that of StaffTraining.
        setLastPosition(Telvarix.CurrentActivity.index());
        ChangeSelectedItem();
    }
}
