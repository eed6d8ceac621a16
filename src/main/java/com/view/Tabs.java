/*
 * Wires a set of fragment pages to a ViewPager and a TabLayout in a single constructor call. It
 * installs a CustomTabsAdapter over the given fragment names, keeps every page alive and links the
 * tab strip to the pager. When the context is a SearchableActivity, it creates the first three
 * pages at once and starts a search with the given key in each. It then recolours tabs on
 * selection and gives each tab an inflated text view holding its title.
 */
package com.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.telvarix.R;
import com.telvarix.ui.activities.SearchableActivity;
import com.telvarix.ui.adapter.CustomTabsAdapter;
import com.telvarix.ui.fragment.SearchCourseListFragment;
import com.telvarix.ui.fragment.SearchNewsFragment;
import com.telvarix.ui.fragment.SearchTeacherListFragment;

public class Tabs {

    public Tabs(final Context context, FragmentManager fragmentManager, final ViewPager viewPager, TabLayout tabLayout, String[] fragments, String titles[], String searchKey) {
        CustomTabsAdapter customTabsAdapter = new CustomTabsAdapter(context, fragmentManager, fragments);
        viewPager.setAdapter(customTabsAdapter);
        // Setting the offscreen limit to the page count keeps every page created, so no page is
        // destroyed when the user moves away from it.
        viewPager.setOffscreenPageLimit(fragments.length);
        tabLayout.setupWithViewPager(viewPager);
        if (context instanceof SearchableActivity) {
            customTabsAdapter.notifyDataSetChanged();
            if (viewPager.getAdapter() == null)
                return;
            // Inside startUpdate/finishUpdate, so the fragments are attached before they search.
            customTabsAdapter.startUpdate(viewPager);
            // The casts require pages 0, 1 and 2 to be the news, teacher and course search
            // fragments, in that order. A different fragments array fails here with
            // ClassCastException.
            SearchNewsFragment searchNewsFragment = (SearchNewsFragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
            SearchTeacherListFragment searchTeacherFragment = (SearchTeacherListFragment) viewPager.getAdapter().instantiateItem(viewPager, 1);
            SearchCourseListFragment searchCourseFragment = (SearchCourseListFragment) viewPager.getAdapter().instantiateItem(viewPager, 2);
            customTabsAdapter.finishUpdate(viewPager);
            searchNewsFragment.newSearch(searchKey);
            searchTeacherFragment.newSearch(searchKey);
            searchCourseFragment.newSearch(searchKey);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // A tab whose custom view was never set is skipped.
                TextView txvTab = (TextView) tab.getCustomView();
                if (txvTab == null)
                    return;
                // The selected tab gets gray text and unselected tabs get white.
                txvTab.setTextColor(context.getResources().getColor(R.color.gray));
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView txvTab = (TextView) tab.getCustomView();
                if (txvTab == null)
                    return;
                txvTab.setTextColor(context.getResources().getColor(R.color.white));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // Titles are matched to tabs by index. The loop stops at the first index with no tab, so
        // extra titles are ignored.
        for (int i = 0; i < titles.length; i++) {
            String title = titles[i];
            // Inflated with a null parent, so the root of tabs_layout must be a TextView for the
            // cast to succeed.
            TextView txvTabName = (TextView) LayoutInflater.from(context).inflate(R.layout.tabs_layout, null, false);
            txvTabName.setText(title);
            if (tabLayout.getTabAt(i) == null)
                return;
            tabLayout.getTabAt(i).setCustomView(txvTabName);
        }
    }
}
