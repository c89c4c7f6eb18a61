/*
 * Coordinates four circular sliders drawn inside a ControlBarView. It builds them with one shared
 * font and one shared value dispatcher, lays them out from the view height, routes touches to
 * them, and drives their stepped show, hide and pulse animations. BlurData flows in through
 * applyData or applyDataImmediate, which set slider sweeps and knob positions and then report to
 * the PicControlListener. Slider changes flow back out through ValueDispatcher to that same
 * listener. Both apply methods call the listener without a null check, so setListener must run
 * before either of them.
 */
package com.renrivik.blurone.control;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.renrivik.blurone.R;

public class BlurControlManager {
    /**
     * Package-private host view, invalidated after animation frames and active touches so the
     * sliders get redrawn.
     */
    ControlBarView bar;
    private ControlView.PicControlListener listener;
    private CircularSlider colorSlider;
    private CircularSlider dimSlider, blueSlider, depthSlider;
    /**
     * Chosen on ACTION_DOWN and fed every following move until the next down. While it is null,
     * moves are ignored.
     */
    private CircularSlider activeSlider;

    private ValueAnimator slideInAnimator;
    private ValueAnimator slideOutAnimator;
    private ValueAnimator pulseAnimator;
    /**
     * These three fields hold the step index (0 to 3) of each animator's last frame, used to
     * notice when a frame crosses into a new step.
     */
    private int showProgress = 0;
    private int hideProgress = 0;
    private int pulseProgress = 0;
    /**
     * Set to 1 by the show animation, 2 by the pulse animation, and 0 by the hide animation or
     * cancelAnimations. Each animation passes the previous value to the sliders so they know which
     * state the transition starts from.
     */
    private int state = 0;
    /**
     * Height used for the last layout. Compared in setSize so an unchanged height does not rebuild
     * the bounds.
     */
    private int lastSize = 0;

    public BlurControlManager(ControlBarView view) {
        bar = view;
        // Loaded once from assets and passed to all four sliders.
        Typeface typeface = Typeface.createFromAsset(bar.getContext().getAssets(), "fonts/ProductSans-Medium.ttf");

        colorSlider = new CircularSlider(bar.getContext(), 0xFFFB7A8A, 0, typeface);
        dimSlider = new CircularSlider(bar.getContext(), 0xFF7ED321, 1, typeface);
        blueSlider = new CircularSlider(bar.getContext(), 0xFF63A2EB, 2, typeface);
        // The third constructor argument runs 0 to 3 in the same order as the ids ValueDispatcher
        // switches on.
        depthSlider = new CircularSlider(bar.getContext(), 0, 3, typeface);
        // A single dispatcher serves all sliders, so a change on one is reported together with the
        // current values of the other three.
        ValueDispatcher dispatcher = new ValueDispatcher();

        colorSlider.setListener(dispatcher);
        dimSlider.setListener(dispatcher);
        blueSlider.setListener(dispatcher);
        depthSlider.setListener(dispatcher);

        colorSlider.setTitle(bar.getContext().getString(R.string.color));
        depthSlider.setTitle(bar.getContext().getString(R.string.depth));
        colorSlider.setSubtitle(bar.getContext().getString(R.string.blur));
        dimSlider.setSubtitle(bar.getContext().getString(R.string.dim));

        colorSlider.setLabels(bar.getContext().getResources().getStringArray(R.array.first_texts),
                new boolean[]{true, true, true}, new int[]{0xFFFFFFFF, 0xFFFB7A8A, 0xFFFFFFFF});
        dimSlider.setLabels(bar.getContext().getResources().getStringArray(R.array.second_texts),
                new boolean[]{true, true, false}, new int[]{0xFFFFFFFF, 0xFF7ED321, 0xFFFFFFFF});

        blueSlider.setLabels(bar.getContext().getResources().getStringArray(R.array.third_texts),
                new boolean[]{false, true, true}, new int[]{0xFFFFFFFF, 0xFF63A2EB, 0xFFFFFFFF});
        depthSlider.setLabels(bar.getContext().getResources().getStringArray(R.array.forth_texts),
                new boolean[]{false, true, true}, new int[]{0xFFFFFFFF, 0, 0xFFFFFFFF});

        colorSlider.changed = true;
    }

    /**
     * Runs 0 to 400 over 1600 ms, split into four steps of 100 units each. For example, the value
     * 237 gives step 2 at fraction 37. When a frame lands in a new step, the previous step is
     * first applied at fraction 100, so its end state is reached even if no frame hit exactly 100.
     */
    public void startShowAnimation() {
        int oldState = state;
        state = 1;

        colorSlider.startDrag(oldState);
        dimSlider.startDrag(oldState);
        blueSlider.startDrag(oldState);
        depthSlider.startDrag(oldState);

        slideInAnimator = ValueAnimator.ofInt(0, 400);
        slideInAnimator.setDuration(1600);
        slideInAnimator.start();
        // Reset so the step-boundary test starts from step 0.
        showProgress = 0;
        slideInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int progress = (int) animator.getAnimatedValue();
                int newProg = progress / 100;
                // Only the step recorded in showProgress is completed here. A step skipped wholly
                // between two frames gets no call.
                if (showProgress != newProg) { // finish the previous step
                    colorSlider.applyProgress(showProgress, 100, oldState);
                    dimSlider.applyProgress(showProgress, 100, oldState);
                    blueSlider.applyProgress(showProgress, 100, oldState);
                    depthSlider.applyProgress(showProgress, 100, oldState);
                }

                colorSlider.applyProgress(newProg, progress % 100, oldState);
                dimSlider.applyProgress(newProg, progress % 100, oldState);
                blueSlider.applyProgress(newProg, progress % 100, oldState);
                depthSlider.applyProgress(newProg, progress % 100, oldState);

                bar.invalidate();
                // Recorded after applying, so the next frame compares against the step just drawn.
                showProgress = newProg;
            }
        });
    }

    /**
     * Affects only the color slider's sweep.
     */
    public void setHighlightState(int id) {
        colorSlider.setSweepFromLevel(id);
    }

    /**
     * Layout depends on the height alone. With h = 500, the color slider gets bounds
     * 100,100,400,400 and the dim slider 150,150,350,350. The blue and depth sliders get an empty
     * rectangle. All four share 100 and 400 as the next pair, with a third value of 100, 150, 200
     * and 300 respectively.
     */
    public void setSize(int w, int h) {
        // A zero height would give all-zero bounds, so it is skipped, as is a repeat of the same
        // height.
        if (lastSize != h && h != 0) {
            lastSize = h;
            colorSlider.setBounds(h / 5, h / 5, h * 4 / 5, h * 4 / 5, h / 5, h * 4 / 5, h / 5,
                    -75, 0);
            dimSlider.setBounds(h * 3 / 10, h * 3 / 10, h * 7 / 10, h * 7 / 10, h / 5, h * 4 / 5,
                    h * 3 / 10, -255, 0);
            dimSlider.setAngleOffset(-165);
            blueSlider.setBounds(0, 0, 0, 0, h / 5, h * 4 / 5,
                    h * 2 / 5, -180, 0);
            depthSlider.setBounds(0, 0, 0, 0, h / 5, h * 4 / 5,
                    h * 3 / 5, -180, 0);
        }
    }

    public void draw(Canvas canvas) {
        colorSlider.draw(canvas);
        dimSlider.draw(canvas);
        blueSlider.draw(canvas);
        depthSlider.draw(canvas);
    }

    /**
     * Blur and dim percents become sweeps scaled to 0 to 330 (50 gives 165). They are animated
     * linearly over 500 ms from the current sweeps, while the knob positions jump at once. A null
     * listener throws here.
     */
    public void applyData(BlurData data) {
        ValueAnimator aniColor = ValueAnimator.ofInt(0, 200);
        aniColor.setDuration(500);
        final int startColor = colorSlider.getSweep();
        final int startDim = dimSlider.getSweep();
        // Integer math truncates, so 33 percent gives 10890 / 100 = 108.
        final int blurDelta = (data.blur * 330 / 100) - startColor;
        final int dimDelta = (data.dim * 330 / 100) - startDim;
        aniColor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (int) valueAnimator.getAnimatedValue();
                // At val = 200, this reduces to startColor + blurDelta, which lands exactly on the
                // target sweep.
                colorSlider.setSweep(startColor + val * blurDelta / 200);
                dimSlider.setSweep(startDim + val * dimDelta / 200);
                bar.invalidate();
            }
        });
        aniColor.start();
        // Reported with the target values immediately, not as the sweep animation progresses.
        listener.onCutSize(data.blur, data.dim);

        // The first argument is the value position as a fraction of the slider span. The second
        // comes from the dock fields, and the dim slider takes 0 for it.
        colorSlider.setCurrentX(colorSlider.getSpan() * data.red / 100, colorSlider.getSpan() * data.dockRadius / 100);
        dimSlider.setCurrentX(dimSlider.getSpan() * data.green / 100, 0);
        blueSlider.setCurrentX(blueSlider.getSpan() * data.blue / 100, blueSlider.getSpan() * data.dockLrSize / 100);
        depthSlider.setCurrentX(depthSlider.getSpan() * data.depth / 100, depthSlider.getSpan() * data.dockTbSize / 100);

        // The percentages are read back from the sliders rather than taken from data, so the
        // report matches what the sliders now hold.
        listener.onCutRegion(colorSlider.getValuePercent(), dimSlider.getValuePercent(),
                blueSlider.getValuePercent(), depthSlider.getValuePercent());
    }

    public void setListener(ControlView.PicControlListener listener) {
        this.listener = listener;
    }

    /**
     * Only the color and dim knobs can be grabbed here. Color is tested first, so it wins where
     * the two overlap. The method always returns true so the view keeps receiving the gesture.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int dx = (int) event.getX();
        int dy = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activeSlider = null;
                if (colorSlider.hitKnob(dx, dy)) {
                    activeSlider = colorSlider;
                } else if (dimSlider.hitKnob(dx, dy)) {
                    activeSlider = dimSlider;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (activeSlider != null) {
                    activeSlider.updateAngleFromTouch(dx, dy);
                }
                break;
        }
        // Redraws only while a slider is being dragged.
        if (activeSlider != null) {
            bar.invalidate();
        }

        return true;
    }

    /**
     * Tests all four sliders in order, passing sliderType through to the hit test and the move. A
     * down that hits no knob returns early with activeSlider left null. This path never
     * invalidates the view.
     */
    public boolean onTouchWithSlider(MotionEvent event, int sliderType) {
        int dx = (int) event.getX();
        int dy = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activeSlider = null;
                if (colorSlider.isNearKnob(dx, dy, sliderType)) {
                    activeSlider = colorSlider;
                } else if (dimSlider.isNearKnob(dx, dy, sliderType)) {
                    activeSlider = dimSlider;
                } else if (blueSlider.isNearKnob(dx, dy, sliderType)) {
                    activeSlider = blueSlider;
                } else if (depthSlider.isNearKnob(dx, dy, sliderType)) {
                    activeSlider = depthSlider;
                } else {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (activeSlider != null) {
                    activeSlider.moveKnob(dx, dy, sliderType);
                }
                break;
        }

        return true;
    }

    /**
     * Runs 0 to 300 over 1200 ms, which gives three steps of 100. Sweeps are restored for the
     * previous state before the animation starts, and each frame applies the same step-completion
     * scheme as the show animation.
     */
    public void startHideAnimation() {
        int oldState = state;
        state = 0;

        colorSlider.restoreSweep(oldState);
        dimSlider.restoreSweep(oldState);
        blueSlider.restoreSweep(oldState);
        depthSlider.restoreSweep(oldState);

        slideOutAnimator = ValueAnimator.ofInt(0, 300);
        slideOutAnimator.setDuration(1200);
        slideOutAnimator.start();
        hideProgress = 0;
        slideOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int progress = (int) animator.getAnimatedValue();
                int newProg = progress / 100;
                if (hideProgress != newProg) { // finish the previous step
                    colorSlider.applyValueAnimation(hideProgress, 100, oldState);
                    dimSlider.applyValueAnimation(hideProgress, 100, oldState);
                    blueSlider.applyValueAnimation(hideProgress, 100, oldState);
                    depthSlider.applyValueAnimation(hideProgress, 100, oldState);
                }

                colorSlider.applyValueAnimation(newProg, progress % 100, oldState);
                dimSlider.applyValueAnimation(newProg, progress % 100, oldState);
                blueSlider.applyValueAnimation(newProg, progress % 100, oldState);
                depthSlider.applyValueAnimation(newProg, progress % 100, oldState);

                bar.invalidate();
                hideProgress = newProg;
            }
        });
    }

    /**
     * Same flow as applyData, but the sweeps are saved directly with 330 as the maximum instead of
     * being animated. It does not invalidate the view and needs a non-null listener.
     */
    public void applyDataImmediate(BlurData data) {
        colorSlider.saveSweep(data.blur * 330 / 100, 330);
        dimSlider.saveSweep(data.dim * 330 / 100, 330);
        listener.onCutSize(data.blur, data.dim);

        colorSlider.setCurrentX(colorSlider.getSpan() * data.red / 100, colorSlider.getSpan() * data.dockRadius / 100);
        dimSlider.setCurrentX(dimSlider.getSpan() * data.green / 100, 0);
        blueSlider.setCurrentX(blueSlider.getSpan() * data.blue / 100, blueSlider.getSpan() * data.dockLrSize / 100);
        depthSlider.setCurrentX(depthSlider.getSpan() * data.depth / 100, depthSlider.getSpan() * data.dockTbSize / 100);

        listener.onCutRegion(colorSlider.getValuePercent(), dimSlider.getValuePercent(),
                blueSlider.getValuePercent(), depthSlider.getValuePercent());
    }

    /**
     * Mirrors startShowAnimation with four steps over 1600 ms, but uses beginSlide and
     * applyProgressAlt and sets state to 2.
     */
    public void startPulseAnimation() {
        int oldState = state;
        state = 2;

        colorSlider.beginSlide(oldState);
        dimSlider.beginSlide(oldState);
        blueSlider.beginSlide(oldState);
        depthSlider.beginSlide(oldState);

        pulseAnimator = ValueAnimator.ofInt(0, 400);
        pulseAnimator.setDuration(1600);
        pulseAnimator.start();
        pulseProgress = 0;
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int progress = (int) animator.getAnimatedValue();
                int newProg = progress / 100;
                if (pulseProgress != newProg) { // finish the previous step
                    colorSlider.applyProgressAlt(pulseProgress, 100, oldState);
                    dimSlider.applyProgressAlt(pulseProgress, 100, oldState);
                    blueSlider.applyProgressAlt(pulseProgress, 100, oldState);
                    depthSlider.applyProgressAlt(pulseProgress, 100, oldState);
                }

                colorSlider.applyProgressAlt(newProg, progress % 100, oldState);
                dimSlider.applyProgressAlt(newProg, progress % 100, oldState);
                blueSlider.applyProgressAlt(newProg, progress % 100, oldState);
                depthSlider.applyProgressAlt(newProg, progress % 100, oldState);

                bar.invalidate();
                pulseProgress = newProg;
            }
        });
    }

    /**
     * Resets every slider, in a different order from construction.
     */
    public void resetSliders() {
        colorSlider.resetToMin();
        dimSlider.resetToMin();
        depthSlider.resetToMin();
        blueSlider.resetToMin();
    }

    /**
     * Moves the color slider to 50 percent and the blue and depth sliders to 10 percent, with mode
     * 2. The dim slider is left where it is.
     */
    public void setDefaultValues() {
        colorSlider.moveKnob(colorSlider.percentToX(50), 0, 2);
        blueSlider.moveKnob(blueSlider.percentToX(10), 0, 2);
        depthSlider.moveKnob(depthSlider.percentToX(10), 0, 2);
    }

    /**
     * Moves all four sliders, with mode 1. Depth stops at 70 percent while the others go to 100.
     */
    public void setFullValues() {
        colorSlider.moveKnob(colorSlider.percentToX(100), 0, 1);
        dimSlider.moveKnob(dimSlider.percentToX(100), 0, 1);
        blueSlider.moveKnob(blueSlider.percentToX(100), 0, 1);
        depthSlider.moveKnob(depthSlider.percentToX(70), 0, 1);
    }

    public int getState() {
        return state;
    }

    /**
     * True when no animator has been created or none is running. It performs the same checks as
     * isAnimationStopped.
     */
    public boolean isIdle() {
        if (slideInAnimator != null && slideInAnimator.isRunning())
            return false;
        if (slideOutAnimator != null && slideOutAnimator.isRunning())
            return false;
        if (pulseAnimator != null && pulseAnimator.isRunning())
            return false;
        return true;
    }

    public boolean isAnimationStopped() {
        if (slideInAnimator != null && slideInAnimator.isRunning())
            return false;
        if (slideOutAnimator != null && slideOutAnimator.isRunning())
            return false;
        if (pulseAnimator != null && pulseAnimator.isRunning())
            return false;
        return true;
    }

    /**
     * Stops only the animators that are running, then forces state to 0 and resets all four
     * sliders whether or not anything was cancelled.
     */
    public void cancelAnimations() {
        if (slideInAnimator != null && slideInAnimator.isRunning())
            slideInAnimator.cancel();
        if (slideOutAnimator != null && slideOutAnimator.isRunning())
            slideOutAnimator.cancel();
        if (pulseAnimator != null && pulseAnimator.isRunning())
            pulseAnimator.cancel();

        state = 0;
        colorSlider.reset();
        dimSlider.reset();
        depthSlider.reset();
        blueSlider.reset();
    }

    /**
     * Mode 0 reports size, 1 reports region, and any other value reports radius, as the
     * dispatcher's branches show.
     */
    public interface ValueListener {
        void onValueChanged(int id, int mode, int value);
    }

    /**
     * Merges the changed value with the other sliders' current values into a single listener call.
     * A null listener is ignored here, unlike in the apply methods.
     */
    private class ValueDispatcher implements ValueListener {
        @Override
        public void onValueChanged(int id, int mode, int value) {
            if (listener == null)
                return;
            // Size mode handles ids 0 and 1 only, and fills in the other slider with getProgress.
            if (mode == 0) { // size
                switch (id) {
                    case 0:
                        listener.onCutSize(value, dimSlider.getProgress());
                        break;
                    case 1:
                        listener.onCutSize(colorSlider.getProgress(), value);
                        break;
                }
            } else if (mode == 1) { // region
                switch (id) {
                    case 0:
                        listener.onCutRegion(value, dimSlider.getValuePercent(), blueSlider.getValuePercent(), depthSlider.getValuePercent());
                        break;
                    case 1:
                        listener.onCutRegion(colorSlider.getValuePercent(), value, blueSlider.getValuePercent(), depthSlider.getValuePercent());
                        break;
                    case 2:
                        listener.onCutRegion(colorSlider.getValuePercent(), dimSlider.getValuePercent(), value, depthSlider.getValuePercent());
                        break;
                    case 3:
                        listener.onCutRegion(colorSlider.getValuePercent(), dimSlider.getValuePercent(), blueSlider.getValuePercent(), value);
                        break;
                }
            } else { // Radius
                // Radius mode has no case for id 1, so a radius change from the dim slider is not
                // reported. The others are filled in with getCurrentPercent.
                switch (id) {
                    case 0:
                        listener.onCutRadius(value, blueSlider.getCurrentPercent(), depthSlider.getCurrentPercent());
                        break;
                    case 2:
                        listener.onCutRadius(colorSlider.getCurrentPercent(), value, depthSlider.getCurrentPercent());
                        break;
                    case 3:
                        listener.onCutRadius(colorSlider.getCurrentPercent(), blueSlider.getCurrentPercent(), value);
                        break;
                }
            }
        }
    }
}
