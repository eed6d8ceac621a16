// Stand-in for the ViewPager extensions' tab button: a borderless Button that draws a coloured
// line along its bottom edge while it is the selected tab.
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

public class ViewPagerTabButton extends Button {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private final Paint linePaint = new Paint();
    private int lineHeightSelected = 4;

    public ViewPagerTabButton(Context context) {
        this(context, null);
    }

    public ViewPagerTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A tab sits on the strip's own background unless its layout gives it one.
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "background") == null) {
            setBackgroundColor(Color.TRANSPARENT);
        }
        linePaint.setColor(Color.WHITE);
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    /** Height in pixels of the line under the selected tab. */
    public void setLineHeightSelected(int height) {
        lineHeightSelected = height;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            canvas.drawRect(0, getHeight() - lineHeightSelected, getWidth(), getHeight(), linePaint);
        }
    }
}
