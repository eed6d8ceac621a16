package com.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A text view in the app's regular Persian font (FontHelper).
 */
public class TelvarixTextViewRegular extends AppCompatTextView {

    public TelvarixTextViewRegular(Context context) {
        super(context);
        init(context);
    }

    public TelvarixTextViewRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TelvarixTextViewRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    // The layout editor preview keeps the default font.
    private void init(Context context) {
        if (!isInEditMode())
            setTypeface(FontHelper.getInstance(context).getPersianTextTypeface());
    }
}
