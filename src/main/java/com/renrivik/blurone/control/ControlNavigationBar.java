/*
 * Tab indicator: the width is split into four segments, and a white rectangle one segment wide
 * slides to the selected segment. onMeasure places it at the current position over the full
 * height, and animateToPosition moves its left edge over 300 ms.
 */
package com.renrivik.blurone.control;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ControlNavigationBar extends View {
    private Paint paint;
    private Rect indicator;
    private int position = 0;
    private int width;
    private int segmentCount = 4;
    public ControlNavigationBar(Context context) {
        this(context, null);
    }

    public ControlNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        indicator = new Rect(0,0,0,0);
    }


    public void animateToPosition(int pos) {
        if(pos == position) {
            return;
        }
        // Start and end are left edges computed with integer division, e.g. width 1080 moving from
        // 1 to 3 animates 270 to 810. position is updated before the animation runs, so a repeated
        // call with the same target returns early.
        final ValueAnimator anim =  ValueAnimator.ofInt(width/segmentCount*position, width/segmentCount * pos);
        position = pos;
        anim.setDuration(300);
        anim.start();
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newLeft = (Integer) anim.getAnimatedValue();
                indicator.set(newLeft, indicator.top, newLeft+ width/ segmentCount,indicator.bottom);
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(indicator, paint);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        // Rebuilds the indicator from the stored position, so remeasuring mid-animation places it
        // on the target segment until the next animation frame.
        indicator.set(width/segmentCount * position,0,width/segmentCount * (position+1), MeasureSpec.getSize(heightMeasureSpec));
    }
}
