/*
 * Static helpers for screen sizing and seek bar updates: the screen width is read from the default
 * display's metrics, and dp values are converted to pixels with the display density.
 */
package com.renrivik.blurone;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.SeekBar;

public class AppUtils {

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5, which casts to 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Not a user change: listeners see fromUser false, so callers notify themselves.
     */
    public static void setSeekBarProgress(SeekBar seekBar, int progress) {
        seekBar.setProgress(progress);
    }
}
