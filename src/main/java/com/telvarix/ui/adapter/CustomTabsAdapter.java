/*
 * Supplies a fixed set of fragments to a pager, each built once by class name in the constructor;
 * getItem returns those same instances, and the count equals the number of names given.
 */
package com.telvarix.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class CustomTabsAdapter extends FragmentPagerAdapter {

    private Fragment[] screens;

    public CustomTabsAdapter(Context context, FragmentManager fragmentManager, String[] fragmentNames) {
        super(fragmentManager);
        screens = new Fragment[fragmentNames.length];
        for (int i = 0; i < fragmentNames.length; ++i)
        {
            screens[i] = Fragment.instantiate(context,fragmentNames[i]);
        }
    }

    @Override
    public Fragment getItem(int position) {

        return screens[position];
    }

    @Override
    public int getCount() {
        return screens.length;
    }
}
