package com.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A button in the app's bold Persian font, loaded from assets for each view.
 */
public class TelvarixButtonBold extends AppCompatButton {

    public TelvarixButtonBold(Context context) {
        super(context);
        init(context);
    }

    public TelvarixButtonBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TelvarixButtonBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    // The layout editor preview keeps the default font.
    private void init(Context context) {
        if (!isInEditMode())
            setTypeface(Typeface.createFromAsset(context.getAssets(), "font/iransfb.ttf"));
    }
}
