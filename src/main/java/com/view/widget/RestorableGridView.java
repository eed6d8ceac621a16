/*
 * Keeps this grid's saved view state across pause and re-creation: onCreate or onPause holds a
 * pending Parcelable, the Bundle overload writes the current state under a fixed key, and onUpdate
 * applies the pending state once.
 */
package com.view.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.GridView;

public class RestorableGridView extends GridView {
	/**
	 * onCreate reads the same key that the Bundle overload writes, so the two stay matched.
	 */
	private final String mStateKey = "restorable_grid_view_state";
	private Parcelable mState;

	public RestorableGridView(Context context) {
		super(context);
	}

	public RestorableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RestorableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void onCreate(Bundle bundle) {
		if (bundle != null)
			mState = bundle.getParcelable(mStateKey);
	}

	public void onPause() {
		mState = onSaveInstanceState();
	}

	public void onSaveInstanceState(Bundle onSaveBundle) {
		onSaveBundle.putParcelable(mStateKey, onSaveInstanceState());
	}

	// Applies the pending saved state once, then discards it.
	public void onUpdate() {
		if (mState != null) {
			onRestoreInstanceState(mState);
			mState = null;
		}
	}
}
