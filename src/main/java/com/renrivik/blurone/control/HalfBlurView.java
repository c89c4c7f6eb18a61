/*
 * Positions that band and builds its outline from the shared BlurData. setCutLine() places the
 * band around the dock's vertical centre, while animateIn() and animateOut() shift it toward the
 * bottom or the top. Each of them ends in rebuildClipPath(), which also writes the dock height
 * back into BlurData. onMeasure() re-runs configure() on every measure pass, which restores the
 * last cut ratio and forces the rects to be recomputed. The view uses a software layer, and
 * onDraw() masks the bitmap with SRC_IN against the path drawn just before it.
 */
package com.renrivik.blurone.control;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a horizontal band of the small blurred bitmap. When a dock size is set, the band is clipped
 * to a rounded rectangle. It is then tinted with the BlurData colour and darkened by its dim alpha.
 */
public class HalfBlurView extends View {

    private BlurData blurData;
    private ValueAnimator animator;

    private Rect blurSrc;
    private RectF blurDst;

    private Path clipPath;
    private RectF cutRect;
    private float cornerRadius;

    private int mode = 0;
    /**
     * currentCut is the band height as a fraction of view height; cutRatio holds the last value
     * given to setCutLine and is restored by configure().
     */
    private float currentCut = 0.2f;
    private float cutRatio = 0.2f;

    private Paint bitmapPaint;
    private Paint shadePaint;

    private int viewWidth;
    private int viewHeight;

    private PorterDuffXfermode xfermode;
    private float scale;
    private int maxDockWidth;
    private int maxBlurWidth;
    private int maxBlurHeight;

    public HalfBlurView(Context context) {
        this(context, null);
    }

    public HalfBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        blurSrc = new Rect(0, 0, 0, 0);
        blurDst = new RectF(0, 0, 0, 0);
        cutRect = new RectF(0, 0, 0, 0);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);

        shadePaint = new Paint();
        shadePaint.setAntiAlias(true);

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        // Pixel limits; the dock sizes stored in BlurData are percentages of these.
        maxDockWidth = dpToPx(120);
        maxBlurWidth = dpToPx(120);
        maxBlurHeight = dpToPx(80);

        clipPath = new Path();
    }

    /**
     * Turns BlurData's percent sizes into pixels: dock height = scale * tbSize * maxBlurWidth /
     * 100, so tbSize 50 with a 360 px maxBlurWidth gives 180 px, stored both as pixels and as a
     * fraction of viewHeight. Needs blurData set and a non-zero viewHeight.
     */
    private void rebuildClipPath() {
        blurData.setDockHeightPercent(
                scale * blurData.getDockTbSize() * maxBlurWidth / 100f / viewHeight);

        blurData.setDockHeight((int) (scale * blurData.getDockTbSize() * maxBlurWidth / 100f));
        // The top and bottom below take the grown edges back in by 1 px, so the clip keeps the
        // band's height while the bitmap overlaps it by a pixel.
        blurDst.set(blurDst.left - 1, blurDst.top - 1, blurDst.right + 1, blurDst.bottom + 1);
        // The left inset is lrSize percent of maxDockWidth and the right edge mirrors it: lrSize
        // 10 with a 360 px maximum on a 1080 px view gives 36 to 1044.
        float left = scale * blurData.getDockLrSize() * maxDockWidth / 100f;
        float right = viewWidth * scale - left;
        float top = blurDst.top + 1;
        float bottom = blurDst.bottom - 1;
        cornerRadius = scale * blurData.getDockRadius() * maxBlurHeight / 100f;
        cutRect = new RectF(
                left,
                top,
                right,
                bottom);
        // The radius is capped at half the shorter side so opposite corners cannot overlap; a 200
        // x 100 rect allows at most 50.
        float maxRadius = Math.min((right - left) / 2, (bottom - top) / 2);
        cornerRadius = Math.min(cornerRadius, maxRadius);

        // Straight edges are joined by quadratic curves whose control point is the sharp corner; a
        // radius of 0 reduces the path to a plain rectangle.
        clipPath.reset();
        clipPath.moveTo(cutRect.left + cornerRadius, cutRect.top);
        clipPath.lineTo(cutRect.right - cornerRadius, cutRect.top);
        clipPath.quadTo(cutRect.right, cutRect.top, cutRect.right, cutRect.top + cornerRadius);
        clipPath.lineTo(cutRect.right, cutRect.bottom - cornerRadius);
        clipPath.quadTo(cutRect.right, cutRect.bottom, cutRect.right - cornerRadius, cutRect.bottom);
        clipPath.lineTo(cutRect.left + cornerRadius, cutRect.bottom);
        clipPath.quadTo(cutRect.left, cutRect.bottom, cutRect.left, cutRect.bottom - cornerRadius);
        clipPath.lineTo(cutRect.left, cutRect.top + cornerRadius);
        clipPath.quadTo(cutRect.left, cutRect.top, cutRect.left + cornerRadius, cutRect.top);
        clipPath.close();


    }

    public void animateIn() {
        if (animator != null)
            animator.cancel();
        animator = ValueAnimator.ofInt(0, 100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
            }
        });
        animator.setDuration(300);
        animator.start();

        float halfHeight = scale * blurData.getDockTbSize() * maxBlurWidth / 100f / viewHeight;

        // The subtraction and halving are integer arithmetic before scaling, so an odd difference
        // loses half a pixel.
        float left = (viewWidth - blurData.getFullBitmap().getWidth()) / 2 * scale;
        float right = (viewWidth + blurData.getFullBitmap().getWidth()) / 2 * scale;
        // The band runs from currentCut - halfHeight to 1 - halfHeight of the view height, and
        // blurSrc takes the same fractions of the small bitmap so source and destination line up.
        // With 1000 px, currentCut 0.2 and halfHeight 0.1, that is 100 to 900.
        blurDst = new RectF(
                left,
                viewHeight * (currentCut - halfHeight),
                right,
                viewHeight * (1 - halfHeight));
        blurSrc = new Rect(
                0,
                (int) (blurData.getSmallBitmap().getHeight() * (currentCut - halfHeight)),
                blurData.getSmallBitmap().getWidth(),
                (int) (blurData.getSmallBitmap().getHeight() * (1 - halfHeight))
        );
        rebuildClipPath();
        invalidate();
    }


    /**
     * Stores size and scale, then forces setCutLine with the last cut ratio so the band is rebuilt
     * for the new size.
     */
    public void configure(int width, int height, int viewWidth, int viewHeight, float scale, int tabId) {
        this.scale = scale;
        this.viewWidth = viewWidth;
        this.viewHeight = height;

        currentCut = cutRatio;
        setCutLine(currentCut, true);
    }

    public void animateOut() {
        if (animator != null)
            animator.cancel();
        animator = ValueAnimator.ofInt(0, 100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
            }
        });
        animator.setDuration(300);
        animator.start();
        float halfHeight = scale * blurData.getDockTbSize() * maxBlurWidth / 100f / viewHeight;

        float left = (viewWidth - blurData.getFullBitmap().getWidth()) / 2 * scale;
        float right = (viewWidth + blurData.getFullBitmap().getWidth()) / 2 * scale;
        // Mirror of animateIn(): the band spans halfHeight to currentCut + halfHeight, and the
        // existing rects are updated in place.
        blurDst.set(
                left,
                viewHeight * (halfHeight),
                right,
                viewHeight * (currentCut + halfHeight));
        blurSrc.set(
                0,
                (int) (blurData.getSmallBitmap().getHeight() * (halfHeight)),
                blurData.getSmallBitmap().getWidth(),
                (int) (blurData.getSmallBitmap().getHeight() * (currentCut + halfHeight))
        );
        rebuildClipPath();
        invalidate();
    }

    private int dpToPx(int dp) {
        Resources r = getContext().getResources();
        return (int) (dp * r.getDisplayMetrics().density + 0.5f);
    }


    public void resetCornerRadius() {
        cornerRadius = 0;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap is drawn only when a small blurred bitmap exists and blur is non-zero; the
        // tint below still runs whenever blurData is set.
        if (blurData != null && blurData.getSmallBlurredBitmap() != null
                && blurData.blur != 0) {

            int saveCount = canvas.save();

            // Filling the path first lets SRC_IN keep bitmap pixels only where that fill landed,
            // clipping the band to the rounded rect.
            if (blurData != null && blurData.hasDockSize()) {
                bitmapPaint.setColor(Color.BLACK);
                canvas.drawPath(clipPath, bitmapPaint);
                xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
                bitmapPaint.setXfermode(xfermode);
            }
            bitmapPaint.setColor(Color.BLACK);
            canvas.drawBitmap(blurData.getSmallBlurredBitmap(), blurSrc, blurDst, bitmapPaint);
            bitmapPaint.setXfermode(null);

            canvas.restoreToCount(saveCount);
        }

        if (blurData == null)
            return;

        // The colour is laid on at depth alpha, then black at dim alpha, over the path when there
        // is a dock, or else over the whole band.
        if (blurData != null && blurData.hasDockSize()) {
            shadePaint.setColor(Color.argb(blurData.depth, blurData.red, blurData.green, blurData.blue));
            canvas.drawPath(clipPath, shadePaint);
            shadePaint.setColor(Color.argb(blurData.dim, 0, 0, 0));
            canvas.drawPath(clipPath, shadePaint);
        } else {
            shadePaint.setColor(Color.argb(blurData.depth, blurData.red, blurData.green, blurData.blue));
            canvas.drawRect(blurDst, shadePaint);
            shadePaint.setColor(Color.argb(blurData.dim, 0, 0, 0));
            canvas.drawRect(blurDst, shadePaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Each measure pass reconfigures with scale 1 and forces the rects to be rebuilt.
        configure(w, h, w, h, 1f, 1);
    }

    public void setBlurData(BlurData blurData) {
        this.blurData = blurData;
        invalidate();
    }


    public void setCutLine(float cutLine, boolean force) {
        this.cutRatio = cutLine;
        this.currentCut = cutLine;
        if (blurData == null)
            return;
        // The band is centred on the full bitmap's width and spans cutLine of the view height
        // around dockVCenter: 1000 px, centre 0.5 and cutLine 0.2 give 400 to 600.
        float left = (viewWidth - blurData.getFullBitmap().getWidth()) / 2;
        float right = (viewWidth + blurData.getFullBitmap().getWidth()) / 2;
        float bottom = viewHeight * (blurData.dockVCenter + cutLine / 2f);
        float top = (int) (viewHeight * (blurData.dockVCenter - cutLine / 2));
        int height = (int) (blurData.getSmallBitmap().getHeight() * cutLine);
        // Unless forced, the rects change only when the computed height differs from blurSrc's.
        if (height != blurSrc.height() || force) {
            blurDst.set(left, top, right, bottom);
            blurSrc.set(
                    0,
                    (int) (blurData.getSmallBitmap().getHeight() * (blurData.dockVCenter - cutLine / 2)),
                    blurData.getSmallBitmap().getWidth(),
                    (int) (blurData.getSmallBitmap().getHeight() * (blurData.dockVCenter + cutLine / 2))
            );
        }
        rebuildClipPath();
        postInvalidate();
    }


}
