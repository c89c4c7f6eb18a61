/*
 * Controls for a dock, all reporting to a DockListener. They are seek bars for radius, left-right
 * size and bottom position, a DockControlView for the vertical point, a preview switch, a cancel
 * button and a pay button. initViews runs from onFinishInflate, attaches one SeekBarWatcher to the
 * three bars, and routes handle drags into onDockChanged with the current bar values. bindData
 * seeds defaults when the data has no half-screen settings, and clearData moves the controls to
 * stored values. Any bar change can reveal the hidden handle through updateDockVisibility.
 */
package com.renrivik.blurone.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrivik.blurone.AppUtils;
import com.renrivik.blurone.R;
import com.renrivik.blurone.control.BlurData;
import com.renrivik.blurone.payhelper.PayTokenHelper;
import com.renrivik.blurone.view.contract.BlurView;

public class DockRootView extends FrameLayout implements BlurView {

    private DockControlView dockControl;
    private AppCompatSeekBar radiusSeek, lrSeek, bottomSeek;
    private TextView radiusText, lrText, bottomText;
    private TextView cancelDockButton;
    private View contentView, overlay;
    private DockListener dockListener;
    private View payButton;
    private SwitchCompat previewSwitch;

    public DockRootView(@NonNull Context context) {
        super(context);
    }

    public DockRootView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DockRootView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initViews() {
        contentView = findViewById(R.id.dock_content);
        dockControl = findViewById(R.id.dock_control_view);
        radiusSeek = findViewById(R.id.radius_seek);
        lrSeek = findViewById(R.id.lr_seek);
        bottomSeek = findViewById(R.id.bottom_seek);
        payButton = findViewById(R.id.pay_btn);
        previewSwitch = findViewById(R.id.preview_switch);
        SeekBarWatcher seekBarWatcher = new SeekBarWatcher();
        radiusSeek.setOnSeekBarChangeListener(seekBarWatcher);
        lrSeek.setOnSeekBarChangeListener(seekBarWatcher);
        bottomSeek.setOnSeekBarChangeListener(seekBarWatcher);
        dockControl.setDockPointListener(new DockControlView.DockPointListener() {
            @Override
            public void onDockPointChanged(float hPercent) {
                if (dockListener != null) {
                    // Uses the same bottom mapping as the bar watcher. For example, progress 180
                    // gives 180 / 360 × 0.35 + 0.05 = 0.225.
                    float bottom = (((float) bottomSeek.getProgress()) / 360) * 0.35f + 0.05f;
                    dockListener.onDockChanged(radiusSeek.getProgress(), lrSeek.getProgress(), bottom, hPercent);
                }
            }
        });
        radiusText = findViewById(R.id.radius_text);
        lrText = findViewById(R.id.lr_text);
        bottomText = findViewById(R.id.bottom_text);

        cancelDockButton = findViewById(R.id.cancel_dock_btn);
        cancelDockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The steps run in order. The bars go to 0, then onDockApplied gets 0.05, the
                // bottom value for progress 0. The handle is then hidden, preview is switched off
                // and reported, and onDockReset comes last. Hiding after the bars reach 0 keeps
                // the handle hidden, because updateDockVisibility only reveals it when the three
                // values sum above 0.
                AppUtils.setSeekBarProgress(radiusSeek, 0);
                AppUtils.setSeekBarProgress(lrSeek, 0);
                AppUtils.setSeekBarProgress(bottomSeek, 0);
                dockListener.onDockApplied(0, 0, 0.05f);
                dockControl.setVisibility(View.GONE);
                previewSwitch.setChecked(false);
                dockListener.onPreviewToggled(false);
                if(dockListener != null){
                    dockListener.onDockReset();
                }
            }
        });
        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dockListener != null) {
                    dockListener.onPayClicked();
                }
            }
        });
        previewSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (dockListener != null) {
                    dockListener.onPreviewToggled(isChecked);
                }
            }
        });
        // Sets the pay button's first visibility as soon as the button has been found.
        refreshPayButton();
    }

    /**
     * Works one way only. It reveals the handle and calls onDockShown(true) when the handle is
     * hidden and any bar is above 0, and it never hides the handle; within this class only the
     * cancel button does that.
     */
    private void updateDockVisibility() {
        int total = radiusSeek.getProgress() + lrSeek.getProgress() + bottomSeek.getProgress();
        if (dockControl.getVisibility() == GONE) {
            if (total > 0) {
                dockControl.setVisibility(VISIBLE);
                dockListener.onDockShown(true);
            }
        }
    }

    /**
     * Does nothing before payButton is found; otherwise hides the button once
     * PayTokenHelper.hasPay reports a purchase.
     */
    public void refreshPayButton() {
        if (payButton != null) {
            payButton.setVisibility(PayTokenHelper.hasPay() ? GONE : VISIBLE);
        }
    }

    public void setBottomMargin(int margin) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        // The given margin, in pixels, is increased by a fixed 80 dp converted through
        // AppUtils.dpToPx.
        layoutParams.bottomMargin = margin + AppUtils.dpToPx(getContext(), 80);
        contentView.setLayoutParams(layoutParams);
    }

    public void setOverlay(View overlay) {
        this.overlay = overlay;
    }

    @Override
    public void bindData(BlurData data) {
        if (dockListener != null) {
            // These setProgress calls are not from the user, so the values are pushed explicitly.
            // The bottom value 0.09958333 is what progress 51 maps to: 51 / 360 × 0.35 + 0.05. The
            // depth of 25 is sent only when both dim and depth are 0.
            if (!data.hasHalfSelfSet) {
                //没有半屏参数，设置默认值
                data.setDockVCenter(0.9f);
                // Defaults are radius 20, left-right 10 and bottom progress 51, with the handle at
                // 0.9 of the height, the same 0.9 stored as the data's vertical center.
                radiusSeek.setProgress(20);
                lrSeek.setProgress(10);
                bottomSeek.setProgress(51);
                dockControl.setDockHeightPercent(0.9f);
                dockListener.onDockChanged(radiusSeek.getProgress(), lrSeek.getProgress(), 0.09958333f, 0.9f);
                if (data.dim == 0 && data.depth == 0) {
                    dockListener.onDockDepthChanged(25);
                }
            }
            // Called whether or not the defaults were applied, as long as a listener is set.
            dockListener.onDockRefresh();
        }
    }

    @Override
    public void clearData(BlurData data) {
        radiusSeek.setProgress(data.dockRadius);
        lrSeek.setProgress(data.dockLrSize);
        // Inverse of the bottom mapping. For example, a cut line of 0.225 gives 0.175 × 360 / 0.35
        // = 180. The int cast drops any fraction.
        bottomSeek.setProgress((int) ((data.getHalfCutLine() - 0.05f) * 360.0f / 0.35f));
        // Only moves and redraws the handle; the point listener is not called here.
        dockControl.setDockHeightPercent(data.dockVCenter);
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

    public void setDockHeightPercent(float percent) {
        dockControl.setDockHeightPercent(percent);
    }

    public void setDockListener(DockListener dockListener) {
        this.dockListener = dockListener;
    }

    @Override
    public void setShow(boolean isShow) {
        setVisibility(isShow ? VISIBLE : GONE);
    }

    private class SeekBarWatcher implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Radius and left-right changes go to onRadiusLrChanged with both current values, and
            // bottom changes go to onBottomChanged. Handle drags are reported separately through
            // the point listener.
            if (seekBar == radiusSeek) {
                if (dockListener != null && fromUser) {
                    dockListener.onRadiusLrChanged(progress, lrSeek.getProgress());
                }
                radiusText.setText(progress + "");
            } else if (seekBar == lrSeek) {
                if (fromUser) {
                    dockListener.onRadiusLrChanged(radiusSeek.getProgress(), progress);
                }
                lrText.setText(progress + "");
            } else if (seekBar == bottomSeek) {
                // Map progress 0..360 to a bottom fraction of 0.05..0.40
                float bottom = (((float) progress) / 360) * 0.35f + 0.05f;
                if (fromUser) {
                    dockListener.onBottomChanged(bottom);
                }
                // The label shows progress as a percent of 360, rounded down. For example, 51 *
                // 100 / 360 = 14.
                bottomText.setText((progress * 100 / 360) + "");
            }
            // Runs for changes made from code too, so a nonzero value set in bindData or clearData
            // can reveal the handle and call onDockShown.
            updateDockVisibility();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Bottom values are fractions from 0.05 to 0.40, and hPercent is the handle's center as a
     * fraction of the control's height.
     */
    public interface DockListener {
        void onRadiusLrChanged(int radius, int lrSize);

        void onDockChanged(int radius, int lrSize, float bottom, float hPercent);

        void onDockShown(boolean show);

        void onDockApplied(int radius, int lrSize, float bottom);

        void onDockRefresh();

        void onPreviewToggled(boolean preview);

        void onPayClicked();

        void onDockReset();

        void onBottomChanged(float bottom);
        void onDockDepthChanged(int depth);
    }
}
