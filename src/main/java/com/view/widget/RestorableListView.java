/*
 * Gives a ListView the same flow: onCreate takes pending state from a Bundle, onPause captures the
 * current state, the Bundle overload stores it, and onUpdate restores it once.
 */
package com.view.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ListView;

public class RestorableListView extends ListView {
	/**
	 * Public, so other code can read or write this Bundle entry directly.
	 */
	public static final String mStateKey = "restorable_list_view_state";
	private Parcelable mState;

	public RestorableListView(Context context) {
		super(context);
	}

	public RestorableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RestorableListView(Context context, AttributeSet attrs, int defStyle) {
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
		// Repeat calls do nothing until onCreate or onPause sets a new pending state.
		if (mState != null) {
			onRestoreInstanceState(mState);
			mState = null;
		}
	}
}
