/*
 * Panel of six seek bars for blur, darkness, red, green, blue and dim, whose changes are reported
 * to a BlurListener as blur or color updates. initViews runs from onFinishInflate. It attaches one
 * shared ProgressWatcher to all six bars and sets up a collapsible color section with a reset
 * button. bindData seeds default values once and fades the panel in. clearData and setColorDepth
 * move the bars to stored values on a later pass of the UI thread. Only user-driven progress
 * changes reach the listener, so values set from code refresh the number labels without being sent
 * back.
 */
package com.renrivik.blurone.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrivik.blurone.AppUtils;
import com.renrivik.blurone.R;
import com.renrivik.blurone.control.BlurData;
import com.renrivik.blurone.view.contract.BlurView;

public class BlurRootView extends FrameLayout implements BlurView {

    private LinearLayout contentLayout;
    private View colorContent, colorContentRoot, colorArrow, colorReset;
    private AppCompatSeekBar blurSeek, darkSeek, redSeek, greenSeek, blueSeek, dimSeek;
    private TextView blurText, darkText, redText, greenText, blueText, dimText;

    /**
     * True until the first bindData call, so the defaults and the fade-in are applied only once
     * per view.
     */
    private boolean pendingInit = true;

    /**
     * Set through setBlurDataChange. bindData and the reset button call it without a null check,
     * so it must be set before either runs.
     */
    private BlurListener dataListener;

    public BlurRootView(@NonNull Context context) {
        super(context);
    }

    public BlurRootView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurRootView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the reset button only while the color section is open, and turns the arrow to 180
     * degrees over 300 ms to match. The rotation targets an absolute angle, so repeated calls with
     * the same flag leave the arrow where it is.
     */
    private void setColorOpen(boolean isOpen) {
        colorReset.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        ViewCompat.animate(colorArrow).rotation(isOpen ? 180f : 0f).setDuration(300).start();
    }

    private void initViews() {
        contentLayout = findViewById(R.id.blur_content_layout);
        // The LayoutTransition animates the content layout's children as the color section appears
        // and disappears.
        contentLayout.setLayoutTransition(new LayoutTransition());
        colorContent = findViewById(R.id.color_content);
        colorReset = findViewById(R.id.color_reset);
        colorContentRoot = findViewById(R.id.color_content_root);
        colorArrow = findViewById(R.id.color_arrow);
        colorContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the section first and then reads its new visibility, so setColorOpen
                // receives the state that was just applied.
                colorContentRoot.setVisibility(colorContentRoot.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                setColorOpen(colorContentRoot.getVisibility() == View.VISIBLE);
            }
        });

        blurSeek = findViewById(R.id.blur_seek);
        darkSeek = findViewById(R.id.dark_seek);
        redSeek = findViewById(R.id.red_seek);
        greenSeek = findViewById(R.id.green_seek);
        blueSeek = findViewById(R.id.blue_seek);
        dimSeek = findViewById(R.id.dim_seek);
        dimText = findViewById(R.id.dim_text);

        // One watcher serves all six bars and tells them apart by identity in onProgressChanged.
        ProgressWatcher progressWatcher = new ProgressWatcher();
        blurSeek.setOnSeekBarChangeListener(progressWatcher);
        darkSeek.setOnSeekBarChangeListener(progressWatcher);
        redSeek.setOnSeekBarChangeListener(progressWatcher);
        greenSeek.setOnSeekBarChangeListener(progressWatcher);
        blueSeek.setOnSeekBarChangeListener(progressWatcher);
        dimSeek.setOnSeekBarChangeListener(progressWatcher);
        colorReset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Red, green and blue go back to 100 and dark to 0, while dim keeps its value. The
                // listener then receives one onColorChanged call with all five current values.
                AppUtils.setSeekBarProgress(redSeek, 100);
                AppUtils.setSeekBarProgress(blueSeek, 100);
                AppUtils.setSeekBarProgress(greenSeek, 100);
                AppUtils.setSeekBarProgress(darkSeek, 0);
                dataListener.onColorChanged(redSeek.getProgress(),greenSeek.getProgress(),blueSeek.getProgress(),darkSeek.getProgress(),dimSeek.getProgress());
            }
        });

        blurText = findViewById(R.id.blur_text);
        darkText = findViewById(R.id.dark_text);
        redText = findViewById(R.id.red_text);
        greenText = findViewById(R.id.green_text);
        blueText = findViewById(R.id.blue_text);
    }

    @Override
    public void bindData(BlurData data) {
        // setProgress from code reports fromUser as false, so the watcher only updates the labels.
        // The defaults are therefore sent to the listener explicitly: blur 40 with dim 0, then
        // colors 100/100/100 with depth and dim 0.
        if(pendingInit){
            pendingInit = false;
            blurSeek.setProgress(40);
            darkSeek.setProgress(0);
            dimSeek.setProgress(0);
            redSeek.setProgress(100);
            greenSeek.setProgress(100);
            blueSeek.setProgress(100);
            dataListener.onBlurChanged(40,0);
            dataListener.onColorChanged(redSeek.getProgress(),greenSeek.getProgress(),blueSeek.getProgress(),0,0);
            // Starts fully transparent and fades in over 500 ms after an 800 ms delay.
            setAlpha(0f);
            animate().alpha(1f).setDuration(500).setStartDelay(800).start();
        }
    }

    @Override
    public void clearData(final BlurData data) {
        // Posted to the view's message queue, so the bars are moved later on the UI thread rather
        // than during this call.
        post(new Runnable() {
            @Override
            public void run() {
                blurSeek.setProgress(data.blur);
                darkSeek.setProgress(data.depth);
                dimSeek.setProgress(data.dim);
                // Color channels are stored on a 0..255 scale and shown on 0..100 with integer
                // division. For example, 200 * 100 / 255 = 78, rounded down from 78.4. Blur, depth
                // and dim are copied unchanged.
                redSeek.setProgress(data.red * 100 / 255);
                greenSeek.setProgress(data.green * 100 / 255);
                blueSeek.setProgress(data.blue * 100 / 255);
            }
        });
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setBlurDataChange(BlurListener dataChange) {
        this.dataListener = dataChange;
    }

    /**
     * Also posted. The change is not from the user, so only the dark label updates and the
     * listener is not called.
     */
    public void setColorDepth(final int depth) {
        post(new Runnable() {
            @Override
            public void run() {
                darkSeek.setProgress(depth);
            }
        });
    }

    @Override
    public void setShow(boolean isShow) {
        setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * Each branch forwards a user change with the other bars' current values filled in, then
     * writes that bar's number label. Blur goes to onBlurChanged together with dim; every other
     * bar, dim included, goes to onColorChanged.
     */
    private class ProgressWatcher implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Returning here also skips the label update, so no label changes while no listener is
            // set.
            if (dataListener == null) {
                return;
            }
            if (seekBar == blurSeek) {
                if (fromUser) {
                    dataListener.onBlurChanged(progress, dimSeek.getProgress());
                }
                // Appending an empty string turns the int into text; passing the bare int to
                // setText would be read as a string resource id.
                blurText.setText(progress + "");
            } else if (seekBar == darkSeek) {
                if (fromUser) {
                    dataListener.onColorChanged(redSeek.getProgress(), greenSeek.getProgress(), blueSeek.getProgress(), progress, dimSeek.getProgress());
                }
                darkText.setText(progress + "");
            } else if (seekBar == redSeek) {
                if (fromUser) {
                    dataListener.onColorChanged(progress, greenSeek.getProgress(), blueSeek.getProgress(), darkSeek.getProgress(), dimSeek.getProgress());
                }
                redText.setText(progress + "");
            } else if (seekBar == greenSeek) {
                if (fromUser) {
                    dataListener.onColorChanged(redSeek.getProgress(), progress, blueSeek.getProgress(), darkSeek.getProgress(), dimSeek.getProgress());
                }
                greenText.setText(progress + "");
            } else if (seekBar == blueSeek) {
                if (fromUser) {
                    dataListener.onColorChanged(redSeek.getProgress(), greenSeek.getProgress(), progress, darkSeek.getProgress(), dimSeek.getProgress());
                }
                blueText.setText(progress + "");
            } else if (seekBar == dimSeek) {
                if (fromUser) {
                    dataListener.onColorChanged(redSeek.getProgress(), greenSeek.getProgress(), blueSeek.getProgress(), darkSeek.getProgress(), progress);
                }
                dimText.setText(progress + "");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Color callbacks carry the three channels on the 0..100 bar scale, plus depth and dim.
     */
    public interface BlurListener{
        void onBlurChanged(int blur, int dim);

        void onColorChanged(int colorR, int colorG, int colorB, int depth, int dim);
    }
}
