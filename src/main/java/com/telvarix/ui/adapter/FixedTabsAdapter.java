/*
 * Builds tab buttons for a pager tab strip, inflating a new tab_fixed button on every getView
 * call. Each button gets the title at that position, the Persian text typeface from FontHelper and
 * the app's colors.
 */
package com.telvarix.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

import com.telvarix.R;
import com.astuetz.viewpager.extensions.TabsAdapter;
import com.astuetz.viewpager.extensions.ViewPagerTabButton;
import com.view.FontHelper;

public class FixedTabsAdapter implements TabsAdapter {
    private Activity mContext;
    private String[] mTitles;

    public FixedTabsAdapter(Activity context, String[] titles) {
        mContext = context;
        mTitles = titles;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position) {
        ViewPagerTabButton tab = (ViewPagerTabButton) mContext.getLayoutInflater().inflate(R.layout.tab_fixed, null);

        // A position with no title gets an inflated tab that is untitled and unstyled, instead of
        // throwing.
        if (position < mTitles.length) {
            tab.setText(mTitles[position]);
            tab.setTypeface(FontHelper.getInstance(mContext).getPersianTextTypeface());
            tab.setTextColor(mContext.getResources().getColor(R.color.white_bone));
            tab.setLinkTextColor(mContext.getResources().getColor(R.color.telvarix_green_color));
            tab.setLineColor(mContext.getResources().getColor(R.color.telvarix_green_color));
            tab.setLineHeightSelected(8);
        }

        return tab;
    }
}
