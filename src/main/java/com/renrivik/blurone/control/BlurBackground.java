/*
 * Keeps a small snapshot of the whole window behind a target view and draws it back, stretched,
 * over that view. After attach(), a pre-draw listener redraws the root view into a downscaled
 * bitmap before each frame while the target is visible. drawBlur() then scales that bitmap up to
 * the view's size and lays a translucent wash on top. release() removes the listener and frees the
 * snapshot, so it pairs with attach().
 */
package com.renrivik.blurone.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.renrivik.blurone.R;
import com.renrivik.blurone.RenderScriptBlur;

public class BlurBackground {

    private Bitmap blurBitmap;

    private Canvas canvas;
    private Matrix scaleMatrix;
    private Matrix invertMatrix;

    private float downScale = 0.025f;
    private int blurRadius = 5;

    private Context context;
    private View targetView;
    private Rect srcRect;
    private int viewWidth;
    private int viewHeight;
    private Point offset;
    private Rect viewRect;

    private Rect bitmapRect;
    private RenderScriptBlur blurEngine;
    public boolean enabled = true;
    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {

            if (targetView.getVisibility() == View.VISIBLE) {
                captureView();
            }

            return true;
        }
    };

    public BlurBackground(Context context, View targetView) {
        this.context = context;
        this.targetView = targetView;
        canvas = new Canvas();
        srcRect = new Rect();
        scaleMatrix = new Matrix();
        invertMatrix = new Matrix();
        bitmapRect = new Rect();
        viewRect = new Rect();
        offset = new Point();
        blurEngine = new RenderScriptBlur(context);
    }

    private Bitmap applyBlur(int radius, Bitmap bitmap) {
        return blurEngine.blur(bitmap, radius);
    }

    private void captureView() {
        targetView.getRootView().destroyDrawingCache();
        targetView.getGlobalVisibleRect(srcRect, offset);
        viewHeight = targetView.getHeight();
        viewWidth = targetView.getWidth();
        viewRect.set(0, 0, viewWidth, viewHeight);

        // With the default scale a 1080 px width gives round(27.0) = 27, then 24 once the low two
        // bits are cleared; any side of 139 px or less ends at 0, and then nothing is captured.
        int w = Math.round(viewWidth * downScale), h = Math.round(viewHeight * downScale);
        // Round down to a multiple of 4
        w = w & ~3;
        h = h & ~3;

        if (w > 0 && h > 0) {
            if (blurBitmap == null || blurBitmap.getWidth() != w || blurBitmap.getHeight() != h) {
                blurBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                scaleMatrix.setScale(downScale, downScale);
                scaleMatrix.invert(invertMatrix);
                bitmapRect.set(0, 0, w, h);
            }
            // Scale and translate coordinate
            float dx = -(Math.min(0, targetView.getLeft()) + srcRect.left);
            float dy = -offset.y;

            // Going back to the first save level drops the previous capture's saved state before
            // the canvas is pointed at the bitmap again; the save() below gives the next capture a
            // level to restore to.
            canvas.restoreToCount(1);
            canvas.setBitmap(blurBitmap);
            canvas.setMatrix(scaleMatrix);
            canvas.translate(dx, dy);
            canvas.save();
            targetView.getRootView().draw(canvas);
        }
    }

    /**
     * With no bitmap, a drawable resource is decoded fresh each call; otherwise the blur engine's
     * result at the current radius is returned.
     */
    public Bitmap getBlurred(Bitmap oldAppliedBitmap, Bitmap dst) {
        if (oldAppliedBitmap == null) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.blur_bg_white);
        }
        return applyBlur(blurRadius,
                oldAppliedBitmap);
    }

    public void release() {
        targetView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        if (blurBitmap != null)
            blurBitmap.recycle();
        blurBitmap = null;
    }

    public void setScale(float scale) {
        this.downScale = scale;
    }

    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    public boolean isOwnCanvas(Canvas canvas) {
        return canvas == this.canvas;
    }

    public void attach() {
        targetView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * The snapshot is stretched from its small size to the full view rect, and the wash is drawn
     * even before any snapshot exists.
     */
    public void drawBlur(Canvas canvas) {
        if (blurBitmap != null)
            canvas.drawBitmap(blurBitmap, bitmapRect, viewRect, null);
        canvas.drawColor(0x77ffffff);
    }

    public void refresh() {
        getBlurred(blurBitmap, blurBitmap);
    }


}
