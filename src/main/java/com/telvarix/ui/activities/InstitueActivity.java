/*
 * Shows institute information as three swipeable tabs: courses, teachers and about. com.view.Tabs
 * builds them from parallel arrays of fragment class names and titles. The pager starts on the
 * courses tab. On each start the activity registers with ActivityHandler and records Institue as
 * the current and last position.
 */
package com.telvarix.ui.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.telvarix.ui.fragment.InstitueCoursesFragment;
import com.telvarix.ui.fragment.InstitueFragment;
import com.telvarix.ui.fragment.InstitueTeachersFragment;
import com.telvarix.util.ActivityHandler;
import com.telvarix.util.Telvarix;
import com.view.Tabs;

public class InstitueActivity extends ParentActivity {
    private ViewPager pager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        initActionBar(toolbar);
        inflateLayout(R.layout.activity_institue);
        TitleTextView.setText(getString(R.string.information_institue));
        initViewPager();
    }

    private void initViewPager() {
        // Replaces mContext with the application context.
        mContext = getApplicationContext();
        pager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tabs);
        // setPageMargin takes pixels, so pages are separated by a 1 px gap.
        pager.setPageMargin(1);
        FragmentManager fm = getSupportFragmentManager();
        // Class names and titles line up by index: entry 0 is the courses fragment with the
        // institue_courses title, and it is the tab selected below.
        String fragments[] = {
                InstitueCoursesFragment.class.getName(),
                InstitueTeachersFragment.class.getName(),
                InstitueFragment.class.getName()
        };
        String titles[] = {
                getString(R.string.institue_courses),
                getString(R.string.institue_teachers),
                getString(R.string.about_institue)};
        new Tabs(this, fm, pager, tabLayout, fragments, titles, "");
        pager.setCurrentItem(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHandler.addActivities("InstitueActivity", this);
        Telvarix.CurrentActivity = Telvarix.Activities.Institue;
        setLastPosition(Telvarix.Activities.Institue.index());
        ChangeSelectedItem();
    }
}
