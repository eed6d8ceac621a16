// Stand-in for the AutoScrollViewPager library: a support ViewPager that, once started, turns to
// the next page by itself after each interval on the main looper. With cycling on it goes from
// the last page back to the first; without it, it rests on the last page.
package com.github.demono;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AutoScrollViewPager extends ViewPager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int interval;
    private boolean cycle;
    private boolean running;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            int next = getCurrentItem() + 1;
            if (count > 1 && next >= count && cycle) {
                setCurrentItem(0, false);
            } else if (next < count) {
                setCurrentItem(next, true);
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts, or restarts, turning a page every delay milliseconds. */
    public void startAutoScroll(int delay) {
        interval = delay;
        running = true;
        handler.removeCallbacks(nextPage);
        handler.postDelayed(nextPage, delay);
    }

    public void stopAutoScroll() {
        running = false;
        handler.removeCallbacks(nextPage);
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    @Override
    protected void onDetachedFromWindow() {
        // A pager that has left the screen stops posting, so the handler does not keep it alive.
        handler.removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            startAutoScroll(interval);
        }
    }
}
