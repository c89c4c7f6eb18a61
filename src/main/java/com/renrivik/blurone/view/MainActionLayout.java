/*
 * Takes part in the BlurView contract only by showing or hiding itself and returning itself as its
 * view; bindData and clearData leave it unchanged.
 */
package com.renrivik.blurone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.renrivik.blurone.control.BlurData;
import com.renrivik.blurone.view.contract.BlurView;

public class MainActionLayout extends RelativeLayout implements BlurView {

    public MainActionLayout(Context context) {
        super(context);
    }

    public MainActionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainActionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden layout gives up its space in the parent.
     */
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

    @Override
    public View getView() {
        return this;
    }
}
