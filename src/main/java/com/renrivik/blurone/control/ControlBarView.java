/*
 * Square custom view that hands drawing, sizing, touch input and data loading to a
 * BlurControlManager created in its constructor. Public methods forward to the manager, and some
 * of them redraw afterwards. Touch handling picks the manager's plain or slider path by its
 * current state and redraws after every event.
 */
package com.renrivik.blurone.control;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ControlBarView extends View {

    private BlurControlManager controller;

    public ControlBarView(Context context) {
        this(context, null);
    }

    public ControlBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Forces a software layer, so drawing on this view's canvas bypasses hardware
        // acceleration.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        initController();
    }

    private void initController() {
        controller = new BlurControlManager(this);
    }

    public void reset() {
        controller.startShowAnimation();
    }

    public void loadData(BlurData blurData) {
        controller.applyData(blurData);
    }

    public void confirm() {
        controller.startHideAnimation();
    }

    public void storeData(BlurData saveTemp) {
        controller.applyDataImmediate(saveTemp);
    }

    public void toggleMode() {
        controller.startPulseAnimation();
    }

    public void toggleSubMode() {
        controller.resetSliders();
    }

    /**
     * Stops the manager's animations and redraws at once.
     */
    public void refreshState() {
        controller.cancelAnimations();
        invalidate();
    }

    public boolean hasDockSelection() {
        return controller.isIdle();
    }

    public boolean isEditing() {
        return controller.isAnimationStopped();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        controller.draw(canvas);
    }

    /**
     * Height is set to the width, making the view square, while the manager receives the spec's
     * height first and width second, e.g. a 1080 by 600 spec measures 1080 by 1080 but calls
     * setSize(600, 1080).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, width);
        controller.setSize(height, width);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // State 0 uses the manager's plain touch handler; any other state goes to the slider
        // handler along with that state, and either handler's return value decides whether the
        // event is consumed.
        boolean result = false;
        int state = controller.getState();
        if (state == 0) {
            result = controller.onTouchEvent(event);
        } else {
            result = controller.onTouchWithSlider(event, controller.getState());
        }
        invalidate();
        return result;
    }

    public void setDockColor() {
        controller.setFullValues();
    }

    public void setDockData() {
        controller.setDefaultValues();
    }

    public void setPicControlListener(ControlView.PicControlListener l) {
        controller.setListener(l);
    }

    public void setRadius(int r) {
        controller.setHighlightState(r);
        invalidate();
    }
}
