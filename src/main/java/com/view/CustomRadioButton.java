/*
 * A radio button that draws in a Persian font bundled in assets. Any non-null text first goes
 * through FormatHelper.toPersianNumber before it reaches the platform setter, so text set from
 * code and from XML is converted the same way.
 */
package com.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomRadioButton extends AppCompatRadioButton {

    public CustomRadioButton(Context context) {
        this(context, null);
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        // Falls back to the appcompat radio button style attribute, so the default look is kept
        // when a layout gives no style.
        this(context, attrs, android.support.v7.appcompat.R.attr.radioButtonStyle);
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout editor preview skips asset loading and shows the platform default font.
        if (!isInEditMode()) {
            Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "font/iransfm.ttf");
            this.setTypeface(myTypeface);
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Null is passed on unchanged, because calling toString on it would throw.
        if (text != null)
            super.setText(FormatHelper.toPersianNumber(text.toString()), type);
        else
            super.setText(text, type);
    }

}
