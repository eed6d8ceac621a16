/*
 * A text view that renders its text in FontHelper's shared icon typeface, so the characters set on
 * it show as icon glyphs. All three constructors do the same setup. In the layout editor preview,
 * where asset fonts are skipped, the view shows a placeholder letter instead.
 */
package com.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class IconTextView extends AppCompatTextView {
    public IconTextView(Context context) {
        super(context);
        // The first view built triggers FontHelper to load all three asset fonts, and later views
        // reuse them.
        if (!isInEditMode()) {
            Typeface telvarixTypeface = FontHelper.getInstance(context).getIconTypeface();
            this.setTypeface(telvarixTypeface);
        } else {
            setText("O");
        }
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            Typeface telvarixTypeface = FontHelper.getInstance(context).getIconTypeface();
            this.setTypeface(telvarixTypeface);
        } else {
            setText("O");
        }
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            Typeface telvarixTypeface = FontHelper.getInstance(context).getIconTypeface();
            this.setTypeface(telvarixTypeface);
        } else {
            setText("O");
        }
    }
}
