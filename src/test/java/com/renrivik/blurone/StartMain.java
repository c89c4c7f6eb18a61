package com.renrivik.blurone;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): launches MainActivity and writes PNGs of its window, and of the agreement
 * dialog when the channel shows one.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {

    @Test
    public void start() throws Exception {
        MainActivity activity = Launch.launch();
        System.out.println("Main screen: " + Launch.screenshot(activity.getWindow().getDecorView(), "blurone-main.png"));
        Dialog agreement = ShadowDialog.getLatestDialog();
        if (agreement != null && agreement.isShowing()) {
            System.out.println("Agreement dialog: " + Launch.screenshot(agreement.getWindow().getDecorView(), "blurone-agreement.png"));
        }
    }
}
