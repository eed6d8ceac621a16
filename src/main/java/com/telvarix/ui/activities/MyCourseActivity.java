/*
 * Shows the user's course groups inside the shared main layout and, when opened after a payment, a
 * dialog with the transaction result. A GroupCoursesFragment is wrapped in a PagerFragment, and
 * both report back to this activity through listener callbacks. The fragment reports its folder
 * stack depth and the current folder name, and the pager hands over its ViewPager. Those values
 * decide whether the screen is treated as inside a sub-category, which drives transformToSearch.
 * They also decide whether Back pops a folder or leaves the activity.
 */
package com.telvarix.ui.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.telvarix.ui.fragment.GroupCoursesFragment;
import com.telvarix.ui.fragment.PagerFragment;
import com.telvarix.util.ActivityHandler;
import com.telvarix.util.Telvarix;
import com.view.dialog.ConfirmDialog;

public class MyCourseActivity extends ParentActivity implements PagerFragment.GetGroupFragment,
        GroupCoursesFragment.StackSizeChanged {

    /**
     * Group fragment kept so Back can pop its folder stack; it stays null when the layout has no
     * fragment_container.
     */
    private GroupCoursesFragment fragment;
    /**
     * Folder stack depth last reported by the fragment; 0 means top level, where Back falls
     * through to the default handling.
     */
    private int stackNumber = 0;
    /**
     * Set only by onGetGroupFragment, so it is null until PagerFragment calls back.
     */
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        initActionBar(toolbar);
        inflateLayout(R.layout.activity_my_course);

        // Both listeners are registered before the commit, so the fragment's callbacks reach this
        // activity from the start.
        if (findViewById(R.id.fragment_container) != null) {
            fragment = new GroupCoursesFragment();
            fragment.setOnStackSizeChanged(this);
            PagerFragment pagerFragment = PagerFragment.instansiate(fragment);
            pagerFragment.setGetGroupFragmentListener(this);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, pagerFragment, "home").commit();
        }
        // A missing key reads as false. Failure is checked first, so if both flags are true only
        // the error-styled failure dialog appears.
        boolean isFailure = getIntent().getExtras().getBoolean(getString(R.string.payment_failure));
        boolean isSuccess = getIntent().getExtras().getBoolean(getString(R.string.payment_success));
        if (isFailure) {
            ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.title_transaction), getString(R.string.failure_transaction));
            dialog.setCancelable(true);
            dialog.setError(true);
            dialog.show();
        } else if (isSuccess) {
            ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.title_transaction), getString(R.string.successful_transaction));
            dialog.setCancelable(true);
            dialog.show();
        }
        TitleTextView.setText(R.string.courses);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHandler.addActivities("MyCourseActivity", this);
        Telvarix.CurrentActivity = Telvarix.Activities.Courses;
        setLastPosition(Telvarix.Activities.Courses.index());
        ChangeSelectedItem();
    }

    @Override
    public void onGetGroupFragment(ViewPager pager) {
        viewPager = pager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example: on page 0 with stackNumber 2 this is true; moving to page 1 makes it
                // false even though the stack is kept.
                isInSubCategory = position == 0 && stackNumber > 0;
                transformToSearch(isInSubCategory);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onStackSizeChanged(int size, String folderName) {
        // The title follows the open folder, and any depth above 0 counts as being in a
        // sub-category.
        stackNumber = size;
        TitleTextView.setText(folderName);
        isInSubCategory = stackNumber > 0;
        transformToSearch(isInSubCategory);
    }

    /**
     * A pop happens only while the group page (index 0) is visible; on any other page Back with a
     * non-empty stack does nothing.
     */
    private void popFromStack() {
        if (fragment != null && viewPager != null && viewPager.getCurrentItem() == 0)
            fragment.popFromStack();
    }

    @Override
    public void onBackPressed() {
        onBackClicked();
    }

    /**
     * Back pops one folder level while the stack is non-empty; only at depth 0 does the default
     * back behaviour run.
     */
    public void onBackClicked() {
        if (stackNumber > 0) {
            popFromStack();
        } else {
            super.onBackPressed();
        }
    }
}
