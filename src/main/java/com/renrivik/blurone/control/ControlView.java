/*
 * Hosts a control bar and a floating action button whose vertical position follows a small state
 * machine: 0 collapsed, 1 expanded, 2 cut mode. expand() and collapse() each cancel any running
 * animation, tell the bar to reset or confirm, and slide the button to a new Y after a 500 ms
 * delay over 300 ms. reset() jumps straight to the collapsed position. Most other calls pass
 * through to the bar, and the listener is handed on to it as well. The view always measures as a
 * square as wide as its width spec.
 */
package com.renrivik.blurone.control;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renrivik.blurone.R;

public class ControlView extends FrameLayout {
    private FloatingActionButton actionButton;
    private ControlBarView controlBar;

    private ValueAnimator animator;
    /**
     * Guards each transition against restarting in the state it is already in; reset() sets 0
     * without that check.
     */
    private int state = 0;

    private PicControlListener picListener;

    public ControlView(Context context) {
        this(context, null);
    }

    /**
     * Rounds to the nearest pixel: 20 dp at density 3.0 gives 60.5, truncated to 60.
     */
    private int dpToPx(int dp) {
        Resources r = getContext().getResources();
        return (int) (dp * r.getDisplayMetrics().density + 0.5f);
    }

    public ControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        controlBar = new ControlBarView(getContext());
        addView(controlBar);

        LayoutInflater.from(getContext()).inflate(R.layout.action_button_layout, this, true);
        actionButton = (FloatingActionButton) findViewById(R.id.action_button);
        actionButton.setImageResource(R.drawable.action_done);
        actionButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        actionButton.setVisibility(View.INVISIBLE);
    }

    public void expand() {
        if (state == 1)
            return;
        state = 1;

        // Cancelling first stops an earlier slide from writing Y values over the new one; any
        // exception from cancel is ignored.
        if (animator != null)
            try {
                animator.cancel();
            } catch (Exception e) {
            }

        controlBar.reset();
        // The button settles at the lower of two positions: 20 dp below three fifths of the bar,
        // or one and a half button heights above the bar's bottom. With a 1000 px bar, a 150 px
        // button and density 3, that is max(660, 775) = 775.
        int newY = Math.max(
                controlBar.getHeight() * 3 / 5 + dpToPx(20),
                (int) (controlBar.getHeight() - actionButton.getHeight() * 1.5));

        // Starts from the button's current Y, so an interrupted slide carries on from where it
        // stopped instead of jumping.
        animator = ValueAnimator
                .ofInt((int) actionButton.getY(), newY);
        animator.setStartDelay(500);
        animator.setDuration(300);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                actionButton.setY(value);
            }
        });
    }

    public void applyBlurData(BlurData blurData) {
        controlBar.loadData(blurData);
    }

    public void collapse() {
        if (state == 0)
            return;
        state = 0;

        if (animator != null)
            try {
                animator.cancel();
            } catch (Exception e) {
            }

        controlBar.confirm();
        // The collapsed target centres the button vertically within the bar's height.
        animator = ValueAnimator
                .ofInt((int) actionButton.getY(), controlBar.getHeight() / 2 - actionButton.getHeight() / 2);
        animator.setStartDelay(500);
        animator.setDuration(300);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                actionButton.setY(value);
            }
        });
    }

    public void removeBlurData(BlurData blurData) {
        controlBar.storeData(blurData);
    }

    public void enterCutMode() {
        if (state == 2)
            return;
        state = 2;

        if (animator != null)
            try {
                animator.cancel();
            } catch (Exception e) {
            }

        // Cut mode only switches the bar's mode; the button stays where it is.
        controlBar.toggleMode();
    }

    public void dismissDock() {
        controlBar.toggleSubMode();
    }

    public void reset() {
        state = 0;
        if (animator != null)
            try {
                animator.cancel();
            } catch (Exception e) {
            }
        controlBar.refreshState();
        // Places the button at the collapsed centre at once, with no delay or animation.
        actionButton.setY(controlBar.getHeight() / 2 - actionButton.getHeight() / 2);
    }

    public boolean isBarExpanded() {
        return controlBar.hasDockSelection();
    }


    public boolean isBarVisible() {
        return controlBar.isEditing();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is taken from the width, so the control lays out as a square whatever the height
        // spec says.
        int qWidth = MeasureSpec.getSize(widthMeasureSpec);
        int qHeight = qWidth;
        setMeasuredDimension(qWidth, qHeight);
    }

    public void setDockColor() {
        controlBar.setDockColor();
    }

    public void setDockData() {
        controlBar.setDockData();
    }

    public void setDoneImage(int doneImage) {
        actionButton.setImageResource(doneImage);
    }

    public interface PicControlListener {

        void onCutRegion(int left, int top, int right, int bottom);

        void onCutRadius(int outX, int outY, int dockRadius);

        void onCutSize(int widthPercent, int heightPercent);
    }

    /**
     * Kept here and also passed to the bar.
     */
    public void setPicControlListener(PicControlListener picListener) {
        this.picListener = picListener;
        controlBar.setPicControlListener(picListener);
    }

    public void setRadius(int radiusPercent) {
        controlBar.setRadius(radiusPercent);
    }

}
