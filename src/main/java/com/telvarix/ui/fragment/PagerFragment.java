package com.telvarix.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvarix.R;
import com.telvarix.data.model.User;
import com.telvarix.ui.activities.MyCourseActivity;
import com.telvarix.ui.activities.ParentActivity;
import com.telvarix.ui.adapter.FixedTabsAdapter;
import com.telvarix.util.Telvarix;
import com.astuetz.viewpager.extensions.FixedTabsView;

/**
 * در این فرگمنت دوره تمام دوره ها و همچنین دوره های شخصی را نمایش میدهد
 */
public class PagerFragment extends Fragment {
    /**
     * پیجر
     */
    private ViewPager pager;

    /**
     * فرگمنت گروه دوره ها
     */
    private GroupCoursesFragment fragment;

    /**
     * شنونده دریافت پیجر
     */
    private GetGroupFragment callback;

    /**
     * کانتکست برنامه
     */
    private Context mContext;

    /**
     * Page 1 is "my courses" and page 0 is "all courses". pager stays null until initViewPager has
     * run with a view.
     */
    public void setTabMyCourse() {
        if (pager != null) pager.setCurrentItem(1);
    }

    public void setTabAllCourse() {
        if (pager != null) pager.setCurrentItem(0);
    }

    /**
     * تعین متود اینترفیس ارسال پیجر فرگمنت
     */
    public void setGetGroupFragmentListener(GetGroupFragment callback) {
        this.callback = callback;
    }

    /**
     * ساخت نمونه پیجر فرگمنت
     */
    public static PagerFragment instansiate(GroupCoursesFragment fragment) {
        // The group fragment is held only in a field, not in the arguments bundle. Page 0 has a
        // fragment to return only when PagerFragment is created through this factory.
        PagerFragment pagerFragment = new PagerFragment();
        pagerFragment.setFragment(fragment);
        return pagerFragment;
    }

    /**
     * تنظیم فرگمنت
     */
    private void setFragment(GroupCoursesFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * سازنده نمای فرگمنت
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pager, container, false);
    }

    /**
     * در زمان ایجاد فرگمنت اجرا میشود
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This assumes the fragment is attached to an activity.
        mContext = getActivity().getApplicationContext();
        initViewPager();
    }

    /**
     * در زمان ظاهر شدن دوباره فرگمنت در صفحه فراخوانی میشود
     */
    @Override
    public void onResume() {
        super.onResume();

        // Telvarix.Changed is not reset here, so the pager is rebuilt on every resume while the flag
        // stays true.
        if (Telvarix.Changed)
            initViewPager();
    }

    /**
     * در زمان فعال شدن فرگمنت فراخوانی میشود
     */
    @Override
    public void onStart() {
        super.onStart();
        // Logged is a one-shot flag. It is cleared after the first start so MyCourseActivity opens
        // only once per login.
        if (Telvarix.Logged) {
            Intent intent = new Intent(mContext, MyCourseActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("myCourse", true);
            startActivity(intent);
            Telvarix.Logged = false;
        }
    }

    /**
     * متود نتیجه عملیات
     * @param requestCode کد درخواست
     * @param resultCode کد نتیجه
     * @param data داده
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 200 with RESULT_OK switches to the "my courses" tab.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                pager.setCurrentItem(1);
            }
        }
    }

    /**
     * تنظیم پیجر و گروه پیجر کارت ها
     */
    private void initViewPager() {
        // This method is called from onActivityCreated and onResume. Each call builds a new
        // adapter on the child FragmentManager.
        if (getView() == null) return;
        pager = getView().findViewById(R.id.pager);
        FragmentManager fragmentManager = getChildFragmentManager();
        MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(fragmentManager);
        pager.setAdapter(pagerAdapter);
        pager.setPageMargin(1);
        ViewPager.SimpleOnPageChangeListener onPageChange = new ViewPager.SimpleOnPageChangeListener();
        pager.addOnPageChangeListener(onPageChange);

        // The host activity's "myCourse" extra picks the starting tab. This is the same key that
        // onStart puts.
        boolean myCourse = getActivity().getIntent().getBooleanExtra("myCourse", false);

        FixedTabsView tabs = getView().findViewById(R.id.fixed_tabs);

        // This runs only while UserStatus is still null. An empty stored "User" value means not
        // logged in. The cast requires the host to be a ParentActivity.
        if (Telvarix.UserStatus == null) {
            //تعیین وضعیت کاربر بر اساس اطلاعات ذخیره شده
            Telvarix.UserStatus = ((ParentActivity) getActivity()).GetSharePref("User").equals("") ? User.UserStatus.NotLogged : User.UserStatus.Logged;
        }


        // The order of these names must match the page positions: 0 for all courses, 1 for my
        // courses.
        String[] tab_names = {getString(R.string.all_courses), getString(R.string.my_courses)};
        FixedTabsAdapter tabsAdapter = new FixedTabsAdapter(getActivity(), tab_names);

        tabs.setAdapter(tabsAdapter);
        tabs.setViewPager(pager);

        if (myCourse)
            pager.setCurrentItem(1);
        else
            pager.setCurrentItem(0);

        // The callback gets the new pager on every rebuild, not just the first.
        if (callback != null)
            callback.onGetGroupFragment(pager);
    }

    /**
     * سازنده پیجر فرگمنت
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * There are two pages. getItem maps position 0 to 1 and position 1 to 2 through
         * Current_Page.
         */
        int PAGE_COUNT = 2;
        int Current_Page = 0;

        MyFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * دریافت فرگمنت هر صفحه
         * @param position موقعیت
         * @return فرگمنت صفحه
         */
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the page's fragment is not already in
            // the FragmentManager. Current_Page is 1-based: page 1 gets the shared group fragment
            // with "current_page" set to 1, and any other page gets a new MyCourseFragment.
            Current_Page = position + 1;
            switch (Current_Page) {
                case 1:
                    Bundle bundle = new Bundle();
                    bundle.putInt("current_page", Current_Page);
                    fragment.setArguments(bundle);
                    return fragment;
                default:
                    return new MyCourseFragment();
            }
        }

        /**
         * تعداد صفحات
         */
        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        /**
         * در این متود تایتیل هر صفحه یا پیجر را تعین میکنیم
         * @param position موقعیت
         * @return در صورت موقعیت یک رشته همه دوره ها و در غیر این صورت رشته دوره های من باز گردانده میشود
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // These titles repeat tab_names and must stay in the same order.
            if (position == 0)
                return mContext.getResources().getString(R.string.all_courses);
            else
                return mContext.getResources().getString(R.string.my_courses);
        }
    }

    public interface GetGroupFragment {
        void onGetGroupFragment(ViewPager pager);
    }
}
