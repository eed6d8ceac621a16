package com.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * An edit text in the app's regular Persian font (FontHelper).
 */
public class TelvarixEditText extends AppCompatEditText {

    public TelvarixEditText(Context context) {
        super(context);
        init(context);
    }

    public TelvarixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TelvarixEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    // The layout editor preview keeps the default font.
    private void init(Context context) {
        if (!isInEditMode())
            setTypeface(FontHelper.getInstance(context).getPersianTextTypeface());
    }
}
