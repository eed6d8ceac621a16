// Stand-in for the circleprogress library's CircleProgress: a disc that fills from the bottom up
// like a glass of water as the progress (0..100) grows, with the percentage written in the middle.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgress extends View {
    private static final int MAX = 100;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private int finishedColor = Color.rgb(66, 133, 244);
    private int unfinishedColor = Color.rgb(221, 221, 221);

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setFinishedColor(int color) {
        finishedColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float radius = size / 2f;
        float left = (getWidth() - size) / 2f, top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);

        fillPaint.setColor(unfinishedColor);
        canvas.drawOval(oval, fillPaint);
        // The filled part is the circle segment below a chord at the progress height; its arc is
        // centred on the bottom of the circle (90 degrees) and spans twice the chord's half-angle.
        float level = 2f * radius * progress / MAX;
        float halfAngle = (float) Math.toDegrees(Math.acos((radius - level) / radius));
        fillPaint.setColor(finishedColor);
        canvas.drawArc(oval, 90 - halfAngle, 2 * halfAngle, false, fillPaint);

        textPaint.setTextSize(size / 4f);
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(progress + "%", getWidth() / 2f, baseline, textPaint);
    }
}
