/*
 * Builds a two-page pager whose first page is ContactUsFormFragment and second is
 * TelvarixInfoFragment, with a FixedTabsView strip above it labelled from the tabs array.
 * onActivityCreated stores the application context and then builds the pager, so mContext is set
 * before the adapter can ask for page titles. setTabContactUs moves to the first page once the
 * pager exists.
 */
package com.telvarix.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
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
import com.telvarix.ui.adapter.FixedTabsAdapter;
import com.astuetz.viewpager.extensions.FixedTabsView;

public class ContactUsTabFragment extends Fragment {

    /**
     * Two labels, one per page, handed to the tab strip in this order; keep the count equal to
     * PAGE_COUNT.
     */
    private String[] tabs = { "ارسال نظر", "تماس با ما" };

    private ViewPager pager;
    private Context mContext;

    /**
     * Does nothing if called before onActivityCreated has built the pager.
     */
    public void setTabContactUs() {

        if (pager != null)
            pager.setCurrentItem(0);
    }

    public ContactUsTabFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_us_tab,
                container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getActivity() == null)
            return;

        mContext = getActivity().getApplicationContext();

        initViewPager();
    }

    private void initViewPager() {

        if(getView() == null)
            return;


        pager = getView().findViewById(R.id.pager);
        // The child fragment manager ties the two pages to this fragment's lifecycle rather than
        // to the activity's.
        FragmentManager fragmentManager = getChildFragmentManager();
        MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(
                fragmentManager);
        pager.setAdapter(myFragmentPagerAdapter);

        pager.setPageMargin(1);

        // Get the tab indicator
        FixedTabsView indicator = (FixedTabsView) getView().findViewById(
                R.id.fixed_tabs);

        PageListener pageListener = new PageListener();
        pager.addOnPageChangeListener(pageListener);



        indicator.setAdapter(new FixedTabsAdapter(getActivity(),tabs));
        indicator.setViewPager(pager);

    }

    //
    // Pager adapter for the contact pages
    //
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Fixed at two to match the two tab labels and the two branches of getItem.
         */
        int PAGE_COUNT = 2;
        int Current_Page = 1;

        MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return this.PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            // Maps position to a 1-based page, so position 0 gives page 1 and the form fragment;
            // every other position gives the info fragment.
            Current_Page = position + 1;

            if(Current_Page == 1)
            {
                return new ContactUsFormFragment();

            }
            else
            {
                return new TelvarixInfoFragment();

            }
        }

        @Override
        public CharSequence getPageTitle(int position) {

            if (position == 0)
                return mContext.getResources().getString(R.string.all_courses);
            else
                return mContext.getResources().getString(R.string.my_courses);
        }
    }

    /**
     * Reacts to no page change; it is registered only so the pager has a listener.
     */
    private class PageListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
        }

    }
}
