/*
 * Contract for panels: expose the view, toggle it, bind or clear blur data.
 */
package com.renrivik.blurone.view.contract;

import android.view.View;

import com.renrivik.blurone.control.BlurData;

public interface BlurView {
    View getView();
    void setShow(boolean isShow);
    void bindData(BlurData data);
    void clearData(BlurData data);
}
