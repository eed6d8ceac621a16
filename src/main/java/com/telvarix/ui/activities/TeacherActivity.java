/*
 * Shows a teacher screen inside the shared ParentActivity layout. It sets the main layout and
 * toolbar, inflates the teacher content into it, and builds a two-tab pager: a course list and an
 * about-teacher page, opening on the second. onStart registers the activity with ActivityHandler
 * and updates the shared current-screen marker before setLastPosition and ChangeSelectedItem run.
 */
package com.telvarix.ui.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.telvarix.ui.fragment.CourseListFragment;
import com.telvarix.ui.fragment.TeacherFragment;
import com.telvarix.util.ActivityHandler;
import com.telvarix.util.Telvarix;
import com.view.Tabs;

public class TeacherActivity extends ParentActivity {

    private TabLayout tabLayout;
    private ViewPager pager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        initActionBar(myToolbar);
        // main_layout must be set before the toolbar lookup and this inflation. The pager and tabs
        // come from the inflated content, so initViewPager runs afterwards.
        inflateLayout(R.layout.activity_teacher);
        TitleTextView.setText(getString(R.string.other_information));


        initViewPager();
    }
    private void initViewPager() {
        mContext = getApplicationContext();
        pager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tabs);
        pager.setPageMargin(1);

        FragmentManager fm = getSupportFragmentManager();
        String[] FragmentsClassPath = {
                CourseListFragment.class.getName(),
                TeacherFragment.class.getName()
        };
        String[] Titles = {getString(R.string.teacher_courses), getString(R.string.about_teacher)};
        // Tabs receives the fragment class names in the same order as Titles. Index 1 is
        // TeacherFragment, so the pager opens on the about-teacher page.
        new Tabs(this, fm, pager, tabLayout, FragmentsClassPath, Titles, "");
        pager.setCurrentItem(1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHandler.addActivities("TeacherActivity",this);
        Telvarix.CurrentActivity = Telvarix.Activities.StaffTrainingDetail;
        // Runs after CurrentActivity is set, so the stored position is that of
        // StaffTrainingDetail.
        setLastPosition(Telvarix.CurrentActivity.index());
        ChangeSelectedItem();

    }
}
