// Stand-in for the circleprogress library's DonutProgress: a ring whose coloured arc grows
// clockwise from the top with the progress (0..100), with the percentage written in the middle.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * The coloured arc starts at -90 degrees, the top, and sweeps 3.6 degrees per percent, so 25 ends
 * at the right; the oval is inset half a stroke to keep the ring inside the square.
 */
public class DonutProgress extends View {
    private static final int MAX = 100;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private int finishedStrokeColor = Color.rgb(66, 133, 244);
    private int unfinishedStrokeColor = Color.rgb(221, 221, 221);

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(10 * getResources().getDisplayMetrics().density);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        finishedStrokeColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setTextTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = arcPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f, top = (getHeight() - size) / 2f;
        oval.set(left + stroke / 2, top + stroke / 2, left + size - stroke / 2, top + size - stroke / 2);

        arcPaint.setColor(unfinishedStrokeColor);
        canvas.drawArc(oval, 0, 360, false, arcPaint);
        arcPaint.setColor(finishedStrokeColor);
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, arcPaint);

        textPaint.setTextSize(size / 4f);
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(progress + "%", getWidth() / 2f, baseline, textPaint);
    }
}
