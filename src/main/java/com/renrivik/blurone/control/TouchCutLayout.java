/*
 * Overlays a thin horizontal line and a centred handle that the user drags to pick a cut position,
 * kept as cutRatio, a fraction of the layout's height. A press within half a handle height of the
 * line starts a drag. Moves report the new ratio with finished false, and the release reports it
 * with finished true, each followed by a relayout that moves the line and handle. With the dock
 * preference on, the starting ratio is raised from the bottom by 88 dp plus the navigation bar
 * height.
 */
package com.renrivik.blurone.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrivik.blurone.AppUtils;
import com.renrivik.blurone.R;

import java.lang.reflect.Method;

public class TouchCutLayout extends FrameLayout {

    TextView cutLine;
    private FrameLayout.LayoutParams lineParams;

    ImageView cutHandle;
    private FrameLayout.LayoutParams handleParams;

    private BlurData blurData;
    /**
     * Fraction of height where the line sits; 0.8 unless the dock preference or setCutData changes
     * it.
     */
    private float cutRatio = 0.8f;
    private boolean dragging = false;

    /**
     * Pixel margin at the top and bottom where drag positions are rejected; set to 40 dp in
     * init().
     */
    private int touchSlop = 30;
    private boolean dockEnabled = false;

    private CutListener cutListener;
    private int navBarHeight = 0;

    public TouchCutLayout(Context context) {
        this(context, null);
    }

    public TouchCutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Returns 0 when no navigation bar is detected or the system dimension is not found.
     */
    public static int getNavBarHeight(Context c) {
        int result = 0;
        if (hasNavigationBar(c)) {
            Resources res = c.getResources();
            int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = res.getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }


    private void init() {
        cutHandle = new ImageView(getContext());
        cutLine = new TextView(getContext());
        cutLine.setBackgroundColor(0x29FFFFFF);
        handleParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        cutHandle.setImageResource(R.drawable.touch_image);
        lineParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                1);
        SharedPreferences settings = getContext().getSharedPreferences("FirstPrefsFile", Context.MODE_PRIVATE);
        dockEnabled = settings.getBoolean("dockSwitch", false);
        navBarHeight = getNavBarHeight(getContext());

        if (dockEnabled) {
            enableDock();
        }
        touchSlop = AppUtils.dpToPx(getContext(), 40);

        addView(cutLine, lineParams);
        addView(cutHandle, handleParams);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean hasNavBarOnScreen(WindowManager windowManager, Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;

        DisplayMetrics metricsB = new DisplayMetrics();
        WindowManager windowManagerB = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManagerB.getDefaultDisplay().getRealMetrics(metricsB);
        int realHeight = metricsB.heightPixels;
        // Any gap between the real display height and the usable height is treated as an on-screen
        // bar.
        return realHeight - usableHeight > 0;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void enableDock() {
        dockEnabled = true;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics realMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(realMetrics);
        int screenHeight = realMetrics.heightPixels;
        // At density 3, with a 144 px bar and a 2400 px screen: 1 - (264 + 144) / 2400 = 0.83.
        cutRatio = 1.0f - (float) (AppUtils.dpToPx(getContext(), 88) + navBarHeight) / screenHeight;
    }

    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigationBar = hasNavBarOnScreen((WindowManager) context.getSystemService(Context.WINDOW_SERVICE), context);
        // When the system config flag exists, a property value of 1 forces no bar and 0 forces
        // one, though an on-screen height gap still counts; without the flag, the lack of a
        // permanent menu key counts as a bar.
        if (id != 0) {
            boolean hasNav = resources.getBoolean(id);

            String sNavBarOverride = getNavBarOverride();
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav || hasNavigationBar;
        } else {
            return !ViewConfiguration.get(context).hasPermanentMenuKey() || hasNavigationBar;
        }
    }

    private static String getNavBarOverride() {
        String sNavBarOverride = null;
        // Any reflection failure leaves null, which matches neither override value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
            }
        }
        return sNavBarOverride;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int height = b - t;
        int width = r - l;
        if (blurData != null && blurData.hasDockSize()) {
            // With a dock, the line shifts by the dock height fraction, up when halfType is 0 and
            // down otherwise. The 2 px line and the handle centre on that y, so a 2000 px height
            // at 0.8 puts the line from 1599 to 1601.
            float bottom = blurData.getHalfType() == 0 ? cutRatio - blurData.getDockHeightPercent() : cutRatio + blurData.getDockHeightPercent();
            cutLine.layout(0, (int) (height * bottom - 1), width, (int) (height * bottom + 1));
            cutHandle.layout(
                    width / 2 - cutHandle.getMeasuredWidth() / 2,
                    (int) (height * bottom) - cutHandle.getMeasuredHeight() / 2,
                    width / 2 + cutHandle.getMeasuredWidth() / 2,
                    (int) (height * bottom) + cutHandle.getMeasuredHeight() / 2);
        } else {
            cutLine.layout(0, (int) (height * cutRatio - 1), width, (int) (height * cutRatio + 1));
            cutHandle.layout(
                    width / 2 - cutHandle.getMeasuredWidth() / 2,
                    (int) (height * cutRatio) - cutHandle.getMeasuredHeight() / 2,
                    width / 2 + cutHandle.getMeasuredWidth() / 2,
                    (int) (height * cutRatio) + cutHandle.getMeasuredHeight() / 2);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // blurData must already be set. The touch offset is added, then y is clamped to 0..height.
        int y = (int) event.getY() + blurData.getTouchOffset();
        y = Math.min(getHeight(), Math.max(0, y));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down is consumed even when it misses the handle, so the rest of the gesture
                // still arrives here.
                if (y >= (int) (cutRatio * getHeight()) - cutHandle.getMeasuredHeight() / 2
                        && y < (int) (getHeight() * cutRatio) + cutHandle.getMeasuredHeight() / 2) {
                    dragging = true;
                }
                return true;
            // default comes before ACTION_MOVE, but Java picks a matching case label first, so
            // moves still reach their own case.
            default:
                // Up, cancel and any other action end the drag
                if (dragging) {
                    // A release within touchSlop of either edge ends the drag without committing a
                    // new ratio or notifying.
                    if (y >= touchSlop && y <= getHeight() - touchSlop) {
                        cutRatio = y / (float) getHeight();
                        if (cutListener != null) {
                            cutListener.onCutChanged(cutRatio, true);
                        }
                        requestLayout();
                    } else {
                        dragging = false;
                        return true;
                    }
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Positions inside the edge margins are skipped, so the last accepted ratio
                    // stays in place.
                    if (y >= touchSlop && y <= getHeight() - touchSlop) {
                        cutRatio = y / (float) getHeight();
                        if (cutListener != null) {
                            cutListener.onCutChanged(cutRatio, false);
                        }
                        requestLayout();
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    public void setBlurData(BlurData blurData) {
        this.blurData = blurData;
    }

    /**
     * Takes effect at the next layout, and no listener is notified.
     */
    public void setCutData(float cutRatio) {
        this.cutRatio = cutRatio;
    }

    public void setOnCutListener(CutListener cutListener) {
        this.cutListener = cutListener;
        // The listener is called at once with the current ratio as finished, so it must not be
        // null.
        cutListener.onCutChanged(cutRatio, true);
    }

    public interface CutListener {
        void onCutChanged(float cutRatio, boolean finished);
    }
}
