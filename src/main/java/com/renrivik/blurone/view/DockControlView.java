/*
 * Draws a draggable handle at the right edge of the view and keeps its vertical position as a
 * fraction of the view height. onMeasure places the handle at heightPercent of the measured
 * height, and onDraw draws the bitmap centered on handleY. onTouchEvent moves handleY with the
 * finger and reports the new fraction to a DockPointListener. setDockHeightPercent moves the
 * handle from code using the last measured height.
 */
package com.renrivik.blurone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renrivik.blurone.AppUtils;
import com.renrivik.blurone.R;

public class DockControlView extends View {

    private int viewWidth, viewHeight;
    private Bitmap handleBitmap;
    private Paint paint;
    private Rect srcRect;
    private RectF dstRect;
    private PaintFlagsDrawFilter drawFilter;
    /**
     * Multiplies both handle sizes after dp conversion. For example, the 45 dp height becomes 1.1
     * times its pixel value, truncated to an int.
     */
    private float handleScale = 1.1f;
    private int handleWidth;
    /**
     * Pixel center line of the handle. heightPercent holds the same position as a fraction of
     * viewHeight, and both are updated on measure, on drag while a listener is set, and in
     * setDockHeightPercent.
     */
    private int handleY;
    private int handleHeight;
    private float heightPercent = 0.8f;
    /**
     * Captured on ACTION_DOWN, so each move works out the handle position from the start of the
     * gesture rather than adding up small steps.
     */
    private int touchStartHandleY, touchStartY;
    private boolean isDragging = false;
    private DockPointListener pointListener;

    public DockControlView(Context context) {
        super(context);
        initPaint();
    }

    public DockControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DockControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        handleBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.dock_control);
        // The source rect covers the whole bitmap, so drawBitmap scales all of it into dstRect.
        srcRect = new Rect(0, 0, handleBitmap.getWidth(), handleBitmap.getHeight());
        dstRect = new RectF(0, 0, 0, 0);
        handleHeight = (int) (AppUtils.dpToPx(getContext(), 45) * handleScale);
        handleWidth = (int) (AppUtils.dpToPx(getContext(), 26) * handleScale);
        // Adds anti-aliasing and bitmap filtering without clearing any flags, which smooths the
        // scaled bitmap.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * Tests only the vertical span of the last drawn rect; a touch at any x across the view's
     * width counts as a hit.
     */
    private boolean isTouchInHandle(int y) {
        return y >= dstRect.top && y <= dstRect.bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewHeight <= 0 || viewWidth <= 0) {
            return;
        }
        canvas.setDrawFilter(drawFilter);
        // The rect is right-aligned and centered on handleY. For example, viewHeight 1000 and
        // heightPercent 0.8 give handleY 800, so a 100 px handle spans 750 to 850.
        dstRect.set(viewWidth - handleWidth, handleY - handleHeight / 2, viewWidth, handleY + handleHeight / 2);
        canvas.drawBitmap(handleBitmap, srcRect, dstRect, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Recomputed on every measure from the stored fraction, so the handle keeps its relative
        // place when the view size changes.
        handleY = (int) ((float) viewHeight * heightPercent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true claims the rest of the gesture; returning false on a miss lets
                // the following events go elsewhere.
                if (isTouchInHandle(y)) {
                    isDragging = true;
                    touchStartY = y;
                    touchStartHandleY = handleY;
                    return true;
                } else {
                    return false;
                }
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    // deltaY is positive when the finger moves up. For example, a start y of 800
                    // and a current y of 700 give deltaY 100, so a handle that started at 800
                    // moves to 700.
                    int deltaY = touchStartY - y;
                    handleY = touchStartHandleY - deltaY;
                    invalidate();
                    // viewHeight > 0 guards the division. heightPercent changes only when a
                    // listener is set, so without one the next measure puts the handle back at the
                    // old fraction.
                    if (pointListener != null && viewHeight > 0) {
                        pointListener.onDockPointChanged((float) handleY / viewHeight);
                        heightPercent = (float) handleY / viewHeight;
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Up and cancel apply the final finger position the same way a move does, then end
                // the drag.
                if (isDragging) {
                    int deltaY = touchStartY - y;
                    handleY = touchStartHandleY - deltaY;
                    invalidate();
                    if (pointListener != null && viewHeight > 0) {
                        pointListener.onDockPointChanged((float) handleY / viewHeight);
                        heightPercent = (float) handleY / viewHeight;
                    }
                }
                isDragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    public void setDockHeightPercent(float percent) {
        // Uses the last measured height, which is 0 before the first measure; onMeasure later
        // recomputes handleY from the stored percent.
        handleY = (int) ((float) viewHeight * percent);
        heightPercent = percent;
        invalidate();
    }

    public void setDockPointListener(DockPointListener pointListener) {
        this.pointListener = pointListener;
    }

    public interface DockPointListener {
        void onDockPointChanged(float hPercent);
    }
}
