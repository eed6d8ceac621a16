/*
 * A view flipper that draws a row of dots over the bottom of its children, one dot per child. The
 * shown child's dot is dark gray and the rest are light gray. The dots are drawn after the
 * children, so they sit on top.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class ViewFlipperIndicator extends ViewFlipper
{
    Paint   paint = new Paint();

    public ViewFlipperIndicator(Context context, AttributeSet attrs)
    {

        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        super.dispatchDraw(canvas);

        // Dot centres are 14 px apart. Example: at width 300 with 3 children, x starts at 150 - 21
        // = 129, giving centres 129, 143 and 157.
        float x = getWidth()/2 - getChildCount() * 14.0f / 2.0f;
        // Centres sit 15 px above the bottom edge, and each dot has a radius of 5.
        float y = getHeight() - 15;

        canvas.save();

        for (int i = 0; i < getChildCount(); i++) {

            if (i == getDisplayedChild())
            {
                paint.setColor(Color.DKGRAY);
                canvas.drawCircle(x, y, 5, paint);
            }
            else {
                paint.setColor(Color.LTGRAY);
                canvas.drawCircle(x, y, 5, paint);
            }
            x += 14;
        }
        canvas.restore();
    }
}
