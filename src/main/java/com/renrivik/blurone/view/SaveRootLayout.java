/*
 * Panel of export and wallpaper buttons that forwards taps and acts on none of them itself. Each
 * of the six click handlers sends one fixed SaveAction constant (share, save picture, set main,
 * set out, set both, about) to the single registered SaveActionListener. Taps made before a
 * listener is set, or after it is set to null, are dropped. As a BlurView it only toggles its own
 * visibility; bindData and clearData do nothing.
 */
package com.renrivik.blurone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrivik.blurone.R;
import com.renrivik.blurone.control.BlurData;
import com.renrivik.blurone.control.SaveAction;
import com.renrivik.blurone.view.contract.BlurView;

public class SaveRootLayout extends RelativeLayout implements BlurView {
    private TextView shareButton;
    private TextView savePicButton;
    private TextView setMainButton;
    private TextView setOutButton;
    private TextView setBothButton;
    private View aboutButton;
    /**
     * Stays null until setSaveActionListener is called; every handler checks for null before
     * dispatching.
     */
    private SaveActionListener actionListener;

    public SaveRootLayout(Context context) {
        super(context);
    }

    public SaveRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SaveRootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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

    /**
     * Binds the five text buttons and the about view by id, so the inflated layout must contain
     * all six ids or the listener calls below will fail. Only the text buttons get bolded, because
     * aboutButton is held as a plain View.
     */
    private void initViews() {
        shareButton = findViewById(R.id.share_btn);
        savePicButton = findViewById(R.id.save_pic_btn);
        setMainButton = findViewById(R.id.set_main_btn);
        setOutButton = findViewById(R.id.set_out_btn);
        setBothButton = findViewById(R.id.set_both_btn);
        // Fake bold thickens the strokes through the paint, so no bold typeface is needed.
        shareButton.getPaint().setFakeBoldText(true);
        savePicButton.getPaint().setFakeBoldText(true);
        setMainButton.getPaint().setFakeBoldText(true);
        setOutButton.getPaint().setFakeBoldText(true);
        setBothButton.getPaint().setFakeBoldText(true);

        aboutButton = findViewById(R.id.about_btn);

        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so a listener set after inflation still
                // receives taps.
                if (actionListener != null) {
                    actionListener.onSaveAction(SaveAction.SHARE);
                }
            }
        });

        savePicButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onSaveAction(SaveAction.SAVE_PIC);
                }
            }
        });

        setMainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onSaveAction(SaveAction.SET_MAIN);
                }
            }
        });

        setOutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onSaveAction(SaveAction.SET_OUT);
                }
            }
        });

        setBothButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onSaveAction(SaveAction.SET_BOTH);
                }
            }
        });

        // About is routed through the same listener as the save actions rather than handled here.
        aboutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onSaveAction(SaveAction.ABOUT);
                }
            }
        });
    }

    @Override
    public void setShow(boolean isShow) {
        setVisibility(isShow ? VISIBLE : GONE);
    }

    @Override
    public void bindData(BlurData data) {

    }

    @Override
    public void clearData(BlurData data) {

    }

    /**
     * Replaces any earlier listener; passing null silences all six buttons.
     */
    public void setSaveActionListener(SaveActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Callback through which the host decides what each SaveAction does.
     */
    public interface SaveActionListener {
        void onSaveAction(SaveAction saveAction);
    }
}
