package com.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A text view in the app's bold Persian font, loaded from assets for each view.
 */
public class TelvarixTextViewBold extends AppCompatTextView {

    public TelvarixTextViewBold(Context context) {
        super(context);
        init(context);
    }

    public TelvarixTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TelvarixTextViewBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    // The layout editor preview keeps the default font.
    private void init(Context context) {
        if (!isInEditMode())
            setTypeface(Typeface.createFromAsset(context.getAssets(), "font/iransfb.ttf"));
    }
}
