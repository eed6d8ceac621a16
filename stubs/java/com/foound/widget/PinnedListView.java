// Stand-in for the PinnedListView library's list: a ListView over a PinnedListViewAdapter that
// draws the header of the first visible row's section pinned at its top. When the next section
// reaches the top, the pinned header is pushed up and faded out by the row above it.
package com.foound.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedListView extends ListView {
    private View pinnedHeader;

    public PinnedListView(Context context) {
        super(context);
    }

    public PinnedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        pinnedHeader = view;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        if (pinnedHeader == null || !(adapter instanceof PinnedListViewAdapter) || getChildCount() == 0) {
            return;
        }
        PinnedListViewAdapter pinned = (PinnedListViewAdapter) adapter;
        int position = getFirstVisiblePosition() - getHeaderViewsCount();
        if (position < 0 || position >= pinned.getCount()) {
            return;
        }

        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        pinned.configurePinnedHeader(pinnedHeader, position, 255);
        pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
        int height = pinnedHeader.getMeasuredHeight();

        // The next row starts a new section: the current header rides up on the first row's
        // bottom edge and fades as it leaves.
        int top = 0;
        int firstBottom = getChildAt(0).getBottom() - getPaddingTop();
        if (position + 1 < pinned.getCount() && pinned.isSectionStart(position + 1)
                && firstBottom < height) {
            top = firstBottom - height;
            pinned.configurePinnedHeader(pinnedHeader, position, 255 * (height + top) / height);
        }
        pinnedHeader.layout(0, 0, width, height);

        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + top);
        pinnedHeader.draw(canvas);
        canvas.restore();
    }
}
