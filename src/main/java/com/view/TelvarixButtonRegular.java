package com.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A button in the app's regular Persian font (FontHelper).
 */
public class TelvarixButtonRegular extends AppCompatButton {

    public TelvarixButtonRegular(Context context) {
        super(context);
        init(context);
    }

    public TelvarixButtonRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TelvarixButtonRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    // The layout editor preview keeps the default font.
    private void init(Context context) {
        if (!isInEditMode())
            setTypeface(FontHelper.getInstance(context).getPersianTextTypeface());
    }
}
