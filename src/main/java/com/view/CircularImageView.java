package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView that draws its image clipped to the largest circle centred in its content area,
 * inside an optional border ring and above an optional drop shadow.
 */
public class CircularImageView extends AppCompatImageView {

    private static final float SHADOW_RADIUS = 4f;

    private final Path clip = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth;
    private boolean shadow;

    public CircularImageView(Context context) {
        super(context);
        init();
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(Color.WHITE);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /**
     * Width of the ring around the image, in pixels; 0 draws no ring.
     */
    public void setBorderWidth(int width) {
        borderWidth = width;
        invalidate();
    }

    /**
     * Draws a soft shadow under the circle. Shadow layers need software drawing.
     */
    public void addShadow() {
        shadow = true;
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        borderPaint.setShadowLayer(SHADOW_RADIUS, 0f, SHADOW_RADIUS / 2, 0x55000000);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float radius = Math.min(width, height) / 2f - (shadow ? SHADOW_RADIUS : 0f);
        if (borderWidth > 0 || shadow)
            canvas.drawCircle(cx, cy, radius, borderPaint);

        clip.reset();
        clip.addCircle(cx, cy, Math.max(radius - borderWidth, 0f), Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
