// Stand-in for the ViewPager extensions' fixed tab strip: a row of equally wide tabs, one per
// page of the bound ViewPager, built by its TabsAdapter. Tapping a tab shows its page, and the
// tab of the current page is kept selected as the pager moves.
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class FixedTabsView extends LinearLayout {
    private TabsAdapter adapter;
    private ViewPager pager;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public FixedTabsView(Context context) {
        this(context, null);
    }

    public FixedTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setAdapter(TabsAdapter adapter) {
        this.adapter = adapter;
        buildTabs();
    }

    public void setViewPager(ViewPager pager) {
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        buildTabs();
    }

    private void buildTabs() {
        removeAllViews();
        if (adapter == null || pager == null || pager.getAdapter() == null) {
            return;
        }
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            View tab = adapter.getView(position);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
