// Stand-in for the ViewPager extensions' line indicator: a bar split into one slot per page of the
// bound ViewPager, with a coloured line over the slot of the page shown, following the swipe.
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The line spans position times width over page count: with 4 pages on 400 px, page 1 scrolled
 * half way (1.5) covers 150 to 250 px.
 */
public class IndicatorLineView extends View {
    private final Paint linePaint = new Paint();
    private ViewPager pager;
    private float position;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int page, float offset, int offsetPixels) {
            position = page + offset;
            invalidate();
        }

        @Override
        public void onPageSelected(int page) {
            position = page;
            invalidate();
        }
    };

    public IndicatorLineView(Context context) {
        this(context, null);
    }

    public IndicatorLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager pager) {
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        position = pager.getCurrentItem();
        invalidate();
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pager == null || pager.getAdapter() == null || pager.getAdapter().getCount() == 0) {
            return;
        }
        float slot = (float) getWidth() / pager.getAdapter().getCount();
        canvas.drawRect(position * slot, 0, (position + 1) * slot, getHeight(), linePaint);
    }
}
