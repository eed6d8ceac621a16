/*
 * A scroll view whose scrolling can be switched off from outside, and which takes touches from its
 * children only during a clear vertical scroll. setScrollingEnabled sets the flag that both touch
 * callbacks read, and the nested YScrollDetector makes the vertical test.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
	private GestureDetector mGestureDetector;
	View.OnTouchListener mGestureListener;
	private boolean mScrollable = true;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new YScrollDetector());
		setFadingEdgeLength(0);

	}

	public void setScrollingEnabled(boolean enabled) {
		mScrollable = enabled;
	}

	public boolean isScrollable() {
		return mScrollable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// With scrolling off, a down event is refused by returning false, so this view does
			// not receive the rest of that gesture.
			if (mScrollable)
				return super.onTouchEvent(ev);
			else
				return mScrollable;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mScrollable)
			return false;
		// The && short-circuits, so the detector is fed only those events for which the ScrollView
		// already wanted to intercept.
		return super.onInterceptTouchEvent(ev)
				&& mGestureDetector.onTouchEvent(ev);
	}

	// Reports only mostly vertical scrolls of at least 50 pixels
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Example: distanceY 60 with distanceX 20 counts as vertical, while distanceY 40 is
			// rejected whatever distanceX is.
			if (Math.abs(distanceY) < 50)
				return false;
			return Math.abs(distanceY) > Math.abs(distanceX);
		}
	}
}
