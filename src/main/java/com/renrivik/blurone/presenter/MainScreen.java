/*
 * Manages the main screen's views for a MainActivity. initView inflates the layout, binds the
 * views and wires listeners that pass user edits from the panels straight to the BlurPresenter.
 * selectTab switches among five panels, each paired by index with a tab button and an action view.
 * A panel slides and fades in from the side of the old one, and the preview image behind the panel
 * fades in or out. setPresenter must run before initView, because bindViews passes the presenter
 * to the reset and about panels at bind time and every listener reads it. Window insets drive the
 * bottom padding, so the panels clear a soft navigation bar.
 */
package com.renrivik.blurone.presenter;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrivik.blurone.AppUtils;
import com.renrivik.blurone.MainActivity;
import com.renrivik.blurone.R;
import com.renrivik.blurone.control.BlurData;
import com.renrivik.blurone.control.HalfBlurView;
import com.renrivik.blurone.control.SaveAction;
import com.renrivik.blurone.view.AboutRootLayout;
import com.renrivik.blurone.view.BlurRootView;
import com.renrivik.blurone.view.DockRootView;
import com.renrivik.blurone.view.MainActionLayout;
import com.renrivik.blurone.view.ResetRootView;
import com.renrivik.blurone.view.SaveRootLayout;
import com.renrivik.blurone.view.contract.BlurView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * The views are fields so that later calls from the presenter can update them; they stay null
 * until initView has run.
 */
public class MainScreen {
    public MainActivity activity;
    private BlurPresenter presenter;

    private View rootView;
    public ImageView blurImage;
    public ImageView otherPageBlurImage;
    private HalfBlurView halfBlurView;
    private View colorLayout;
    private View dimLayout;
    private LinearLayout actionRoot;

    private MainActionLayout mainActionLayout;
    private ResetRootView resetRoot;
    private BlurRootView blurRoot;
    private DockRootView dockRoot;
    private SaveRootLayout saveRoot;
    private AboutRootLayout aboutRoot;

    private TextView picGalleryText;
    private TextView wallCurrentText;
    private TextView wallGalleryText;

    /**
     * Tab buttons, indexed 0 to 4 like actionViews and tabs, so one index picks a button and its
     * panel.
     */
    private View[] tabViews;
    private View[] actionViews;
    /**
     * Stays -1 until the first selectTab; while it is -1, selectTab places every panel directly
     * instead of animating.
     */
    private int selectedIndex = -1;

    private BlurView[] tabs;

    public MainScreen(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * One instance serves all five tab buttons and reads back the Integer index that bindViews
     * stored as each button's tag.
     */
    private class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int index = (int) v.getTag();
            selectTab(index);
        }
    }

    /**
     * Does nothing on the first selection (oldPos -1) or when the same tab is chosen again. Any
     * running slide on either panel is cancelled first so a half-done animation cannot overwrite
     * the new targets.
     */
    private void animateTabSwitch(int oldPos, int newPos) {
        if (oldPos != -1 && oldPos != newPos) {
            ViewPropertyAnimator newAni = tabs[newPos].getView().animate();
            ViewPropertyAnimator oldAni = tabs[oldPos].getView().animate();
            newAni.cancel();
            oldAni.cancel();

            // Moving to a higher index enters from the right. With an image 1080 px wide, going
            // from tab 1 to tab 3 starts panel 3 at +1080 and slides it to 0, while panel 1 slides
            // to -1080 and fades to 0 over 320 ms.
            if (newPos > oldPos) {
                tabs[newPos].getView().setTranslationX(blurImage.getWidth());
                oldAni.translationX(-blurImage.getWidth()).alpha(0)
                        .setStartDelay(0).setDuration(320).start();
                newAni.translationX(0).alpha(1f).setDuration(320).setStartDelay(0);

            } else {
                tabs[newPos].getView().setTranslationX(-blurImage.getWidth());
                oldAni.alpha(0).translationX(blurImage.getWidth()).setDuration(320)
                        .setStartDelay(0).start();
                newAni.translationX(0).alpha(1f).setStartDelay(0).setDuration(320);
            }

            // In both branches the new panel's animator is only set up inside the branch and is
            // started here.
            newAni.start();
        }
    }

    /**
     * Every view lookup needs the layout that initView has already set. The tabs array built below
     * must use the same index order as tabViews and actionViews.
     */
    private void bindViews() {
        rootView = activity.findViewById(R.id.act_root);
        blurImage = (ImageView) activity.findViewById(R.id.blur_image);
        halfBlurView = (HalfBlurView) activity.findViewById(R.id.half_blur_layout);
        colorLayout = activity.findViewById(R.id.color_layout);
        dimLayout = activity.findViewById(R.id.dim_layout);
        actionRoot = (LinearLayout) activity.findViewById(R.id.action_root);
        mainActionLayout = (MainActionLayout) activity.findViewById(R.id.main_action_layout);
        resetRoot = (ResetRootView) activity.findViewById(R.id.reset_root_layout);
        resetRoot.setPresenter(presenter);
        picGalleryText = (TextView) activity.findViewById(R.id.action_pic_gallery);
        wallCurrentText = (TextView) activity.findViewById(R.id.action_wall_current);
        wallGalleryText = (TextView) activity.findViewById(R.id.action_wall_gallery);

        wallCurrentText.getPaint().setFakeBoldText(true);
        wallGalleryText.getPaint().setFakeBoldText(true);

        dockRoot = (DockRootView) activity.findViewById(R.id.dock_view);
        // The dock panel is given the activity root view, the same view looked up as rootView
        // above.
        dockRoot.setOverlay(activity.findViewById(R.id.act_root));
        saveRoot = (SaveRootLayout) activity.findViewById(R.id.save_view);
        aboutRoot = (AboutRootLayout) activity.findViewById(R.id.about_root_layout);

        otherPageBlurImage = (ImageView) activity.findViewById(R.id.other_page_blur_image);

        tabViews = new View[5];
        tabViews[0] = activity.findViewById(R.id.tab_pic);
        tabViews[1] = activity.findViewById(R.id.tab_blur);
        tabViews[2] = activity.findViewById(R.id.tab_dock);
        tabViews[3] = activity.findViewById(R.id.tab_history);
        tabViews[4] = activity.findViewById(R.id.tab_save);

        actionViews = new View[5];
        actionViews[0] = activity.findViewById(R.id.action_main);
        actionViews[1] = activity.findViewById(R.id.action_blur);
        actionViews[2] = activity.findViewById(R.id.action_dock);
        actionViews[3] = activity.findViewById(R.id.action_reset);
        actionViews[4] = activity.findViewById(R.id.action_done);

        TabClickListener listener = new TabClickListener();

        // The tag is the index that TabClickListener reads back, so it must match the array
        // position.
        for (int i = 0; i < 5; i++) {
            tabViews[i].setTag(i);
            tabViews[i].setOnClickListener(listener);
        }

        blurRoot = (BlurRootView) activity.findViewById(R.id.blur_action_layout);
        tabs = new BlurView[5];
        tabs[0] = mainActionLayout;
        tabs[1] = blurRoot;
        tabs[2] = dockRoot;
        tabs[3] = resetRoot;
        tabs[4] = saveRoot;

        // Blur and colour edits go straight to the presenter; this screen keeps no copy of the
        // values.
        blurRoot.setBlurDataChange(new BlurRootView.BlurListener() {
            @Override
            public void onBlurChanged(int blur, int dim) {
                presenter.setBlurAndDim(blur, dim);
            }

            @Override
            public void onColorChanged(int colorR, int colorG, int colorB, int depth, int dim) {
                presenter.setColor(colorR, colorG, colorB, depth, dim);
            }
        });

        dockRoot.setDockListener(new DockRootView.DockListener() {
            @Override
            public void onDockReset() {
                // Reset drops the blur, hides the half-blur overlay and returns to the blur tab
                // (index 1).
                presenter.resetBlur();
                halfBlurView.setVisibility(View.INVISIBLE);
                selectTab(1);
            }

            @Override
            public void onBottomChanged(float bottom) {
                presenter.setHalfCutLine(bottom);
            }

            @Override
            public void onDockDepthChanged(int depth) {
                // Depth is sent to both the blur panel and the presenter, so the blur panel's
                // depth matches the one set from the dock.
                blurRoot.setColorDepth(depth);
                presenter.setDepth(depth);
            }

            @Override
            public void onRadiusLrChanged(int radius, int lrSize) {
                presenter.setDockRadiusAndLrSize(radius, lrSize);
            }

            @Override
            public void onDockApplied(int radius, int lrSize, float bottom) {
                presenter.setDockLayout(radius, lrSize, bottom);
            }

            @Override
            public void onDockChanged(int radius, int lrSize, float bottom, float hPercent) {
                presenter.setDockLayout(radius, lrSize, bottom, hPercent);
            }

            @Override
            public void onDockShown(boolean show) {
                presenter.setBlurEnabled(show);
                halfBlurView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onDockRefresh() {
                presenter.enableHalfBlur();

                // Refreshing the dock shows the half overlay again only when the current data is
                // in half mode; otherwise its visibility is left unchanged.
                if (presenter.getBlurData().isHalfMode()) {
                    halfBlurView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPreviewToggled(boolean showPreview) {
                // Preview hides the full blur image and leaves the half overlay at 90% opacity;
                // turning preview off restores both to fully opaque.
                if (showPreview) {
                    blurImage.setAlpha(0f);
                    halfBlurView.setAlpha(0.9f);
                } else {
                    blurImage.setAlpha(1f);
                    halfBlurView.setAlpha(1f);
                }
            }

            @Override
            public void onPayClicked() {
                presenter.pay();
            }
        });

        saveRoot.setSaveActionListener(new SaveRootLayout.SaveActionListener() {
            @Override
            public void onSaveAction(SaveAction saveAction) {
                // ABOUT is handled here by opening the About page; every other save action goes to
                // the presenter.
                if (saveAction == SaveAction.ABOUT) {
                    showAbout(true);
                } else {
                    presenter.save(saveAction);
                }
            }
        });

        wallCurrentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadWallpaperOnly();
            }
        });

        wallGalleryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.pickImage();
            }
        });

        aboutRoot.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAbout(false);
            }
        });

        aboutRoot.setPresenter(presenter);
    }

    /**
     * Works only on Lollipop and later. It clears the translucent-bar flags, lets content lay out
     * under both bars, and makes the status and navigation bars transparent.
     */
    private void setupWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = activity.getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            // setSystemUiVisibility replaces the whole flag set, so on these versions it overrides
            // the immersive flags set earlier in initView.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
            window.setStatusBarColor(Color.TRANSPARENT);

            // hasSoftNavigationBar also installs the insets listener that pads the panels,
            // whatever it returns, so this call matters even when it returns false.
            if (hasSoftNavigationBar(getActivity())) {
                new SystemBarTintManager(getActivity());
            }
        }
    }

    /**
     * The content view must be set first so that bindViews can find the views. bindViews runs
     * before setupWindow because the insets listener installed there calls applyBottomInset, which
     * uses the bound views.
     */
    public void initView() {
        activity.setContentView(R.layout.activity_layout_new_ui);
        SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = getActivity().getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            tintManager.setStatusBarTintColor(Color.WHITE);
        }

        bindViews();
        setupWindow();
    }

    /**
     * Passes the cut position and the animate choice straight to the half-blur view.
     */
    public void setCutLine(float cutPos, boolean animate) {
        halfBlurView.setCutLine(cutPos, animate);
    }

    /**
     * Expects pos from 0 to 4, since it indexes the five-element arrays. It highlights the chosen
     * tab button, binds presenter data into its panel and resets the other buttons. The panel
     * slide is then left to animateTabSwitch.
     */
    public void selectTab(int pos) {
        for (int i = 0; i < 5; i++) {
            if (i == pos) {
                tabViews[i].setBackgroundResource(R.drawable.action_selected_bg);
                updateTab(i, true);

                // On the very first selection nothing has been positioned yet, so the chosen panel
                // is put on screen and all the others one screen width to the right.
                if (selectedIndex == -1) {
                    tabs[i].getView().setTranslationX(0);
                }
            } else {
                if (selectedIndex == -1) {
                    tabs[i].getView().setTranslationX(
                            AppUtils.getScreenWidth(getActivity()));
                }
                tabViews[i].setBackgroundResource(R.drawable.action_default_bg);
                updateTab(i, false);
            }
        }

        // selectedIndex still holds the previous tab here; it must be updated only after the
        // animation reads it.
        animateTabSwitch(selectedIndex, pos);
        selectedIndex = pos;

        // Tabs 0, 3 and 4 show the preview image behind their panels; tabs 1 and 2 fade it out.
        fadeOtherPageImage(pos == 0 || pos == 3 || pos == 4);
    }

    /**
     * Runs the opening sequence. The blur image fades in from 250 to 750 ms. Action view i rises
     * 100 dp with a delay of 250 + 30·i ms and a duration of 300 + 20·i ms, so view 4 starts at
     * 370 ms and ends at 750 ms. The action bar and the colour and dim layers then fade in from
     * 850 to 1250 ms.
     */
    public void playEnterAnimation(Bitmap b) {
        blurImage.setImageBitmap(b);
        blurImage.setAlpha(0f);
        colorLayout.setAlpha(0);
        dimLayout.setAlpha(0);
        ViewPropertyAnimator ani = blurImage.animate();
        ani.alpha(1.0f).setDuration(500).setStartDelay(250).start();

        actionRoot.setVisibility(View.VISIBLE);
        actionRoot.animate().alpha(1).setDuration(400).setStartDelay(850).start();

        colorLayout.animate().alpha(1).setDuration(400).setStartDelay(850).start();
        dimLayout.animate().alpha(1).setDuration(400).setStartDelay(850).start();
        for (int i = 0; i < 5; i++) {
            actionViews[i].setTranslationY(AppUtils.dpToPx(getActivity(), 100));
            actionViews[i].setAlpha(0);
            actionViews[i].animate().translationY(0).alpha(1).setDuration(300 + i * 20).
                    setStartDelay(250 + i * 30).start();
        }

        // Selecting the blur tab here also positions all panels if this is the first selection.
        selectTab(1);

        // When the blur image fade ends, the grey dimmed background is cleared.
        ani.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                setDimmed(false);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    public void setPresenter(BlurPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Each panel is handed the new data through clearData, then the blur tab is selected again,
     * sliding it in if another tab was showing.
     */
    public void setBlurData(BlurData data) {
        for (BlurView blurView : tabs) {
            blurView.clearData(data);
        }
        selectTab(1);
    }

    /**
     * Guarded because it may run from an animation callback after the activity has begun
     * finishing, or before rootView is bound. Dim paints opaque grey; otherwise the background
     * becomes fully transparent.
     */
    public void setDimmed(boolean dim) {
        if (rootView != null && getActivity() != null && !getActivity().isFinishing()) {
            rootView.setBackgroundColor(dim ? 0xff555555 : 0);
        }
    }

    /**
     * Does two things. On Jelly Bean MR1 and later it installs an insets listener on the decor
     * view. It then returns true only when the device has neither a permanent menu key nor a
     * hardware back key.
     */
    public boolean hasSoftNavigationBar(Activity activity) {
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        // The navigation bar height comes from SystemBarTintManager's config. The listener
        // compares each inset against it, which it holds as a final captured value.
        final int expectedNavHeight = tintManager.getConfig().getNavigationBarHeight();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {

                    int navHeight = 0;
                    boolean hasNav = false;

                    if (windowInsets != null) {
                        navHeight = windowInsets.getSystemWindowInsetBottom();
                        // A bar counts as present only when the bottom inset exactly equals the
                        // expected height. With an expected 144 px, an inset of 144 counts, while
                        // 0 gives false and applyBottomInset then changes nothing.
                        hasNav = navHeight == expectedNavHeight;
                    }

                    // Insets taller than the expected bar, such as 300 px against 144, are
                    // ignored, so the panels are not padded to that height.
                    if (navHeight <= expectedNavHeight) {
                        applyBottomInset(hasNav, navHeight);
                    }

                    // The insets still go to the view's default handling, so the normal inset
                    // behaviour continues.
                    return view.onApplyWindowInsets(windowInsets);
                }
            });
        }

        boolean hasNavigationBar = false;
        boolean hasPermanentMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        if (!hasPermanentMenuKey && !hasBackKey) {
            hasNavigationBar = true;
        }

        return hasNavigationBar;
    }

    /**
     * set padding according to whether the system navigation bar enabled and the height of it.
     *
     * @param hasNavigationBar - whether navigation bar enabled
     * @param height           - height of navigation bar
     */
    private void applyBottomInset(boolean hasNavigationBar, int height) {
        // Only adds space, never removes it: with false the earlier padding and margins stay. For
        // a 144 px bar at 3x density (20 dp = 60 px), the action bar gets 204 px of bottom padding
        // and the main action panel a 504 px bottom margin.
        if (hasNavigationBar) {
            actionRoot.setPadding(0, 0, 0, AppUtils.dpToPx(getActivity(), 20) + height);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    mainActionLayout.getLayoutParams();
            params.bottomMargin = AppUtils.dpToPx(getActivity(), 120) + height;
            mainActionLayout.setLayoutParams(params);

            dockRoot.setBottomMargin(height);

            // The save panel's margin is the bar height alone, with no extra dp gap.
            params = (RelativeLayout.LayoutParams) saveRoot.getLayoutParams();
            params.bottomMargin = height;
            saveRoot.setLayoutParams(params);

            aboutRoot.setBottomHeight(AppUtils.dpToPx(getActivity(), 20) + height);

            resetRoot.setPadding(0, 0, 0, height + AppUtils.dpToPx(getActivity(), 120));
        }
    }

    /**
     * Refreshes the pay state shown in the dock panel and on the About page.
     */
    public void resetViews() {
        dockRoot.refreshPayButton();
        aboutRoot.refreshPayState();
    }

    /**
     * Tints the colour overlay layer that sits over the blur image.
     */
    public void setColorLayerColor(int color) {
        colorLayout.setBackgroundColor(color);
    }

    public void setBlurImage(Bitmap b) {
        blurImage.setImageBitmap(b);
    }

    /**
     * Every panel is marked shown, whether or not it is selected, and only the selected one has
     * the presenter's current BlurData bound. A null slot is skipped.
     */
    private void updateTab(int tab, boolean selected) {
        if (tabs[tab] != null) {
            tabs[tab].setShow(true);

            if (selected) {
                tabs[tab].bindData(presenter.getBlurData());
            }
        }
    }

    public void setHalfBlurData(BlurData blurData) {
        halfBlurView.setBlurData(blurData);
    }

    /**
     * Showing starts from alpha 0 and fades in over 300 ms, with the preview bitmap taken from the
     * presenter.
     */
    public void showAbout(boolean show) {
        if (show) {
            aboutRoot.setVisibility(View.VISIBLE);
            aboutRoot.setImage(presenter.getPreviewBitmap());

            ViewPropertyAnimator ani = aboutRoot.animate();
            // ViewPropertyAnimator keeps its listener across animations. Clearing it stops the
            // hide listener from an earlier close from setting GONE when this fade-in ends.
            ani.setListener(null);
            aboutRoot.setAlpha(0);
            ani.alpha(1).setDuration(300).start();
            aboutRoot.refreshPayState();
        } else {
            ViewPropertyAnimator ani = aboutRoot.animate();
            ani.alpha(0).setDuration(300).start();
            // On end or cancel the page is set to GONE and its alpha restored to 1.
            ani.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    aboutRoot.setVisibility(View.GONE);
                    aboutRoot.setAlpha(1);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    aboutRoot.setVisibility(View.GONE);
                    aboutRoot.setAlpha(1);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        }

    }

    /**
     * Reloads the preview bitmap and applies the show or hide rule for the current tab, for use
     * after the preview image changes.
     */
    public void refreshOtherPageImage() {
        fadeOtherPageImage(selectedIndex == 0 || selectedIndex == 3 || selectedIndex == 4);
    }

    /**
     * The new bitmap is set at once. Any running fade is then cancelled, and the image fades to
     * the target alpha over 400 ms from wherever it was.
     */
    private void fadeOtherPageImage(boolean show) {
        ViewPropertyAnimator ani = otherPageBlurImage.animate();
        otherPageBlurImage.setImageBitmap(presenter.getPreviewBitmap());
        ani.cancel();
        ani.alpha(show ? 1 : 0).setDuration(400).start();
    }

    public void setDimColor(int color) {
        dimLayout.setBackgroundColor(color);
    }

    /**
     * Uses INVISIBLE rather than GONE when hiding.
     */
    public void setHalfBlurVisible(boolean visible) {
        halfBlurView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    MainActivity getActivity() {
        return activity;
    }

    /**
     * Gives 0 until the layout has been measured.
     */
    public int getActionRootWidth() {
        return actionRoot.getWidth();
    }

    /**
     * Returns true when Back closed an open About page; otherwise returns false so the activity
     * handles Back itself.
     */
    public boolean handleBack() {
        if (aboutRoot.getVisibility() == View.VISIBLE) {
            showAbout(false);
            return true;
        }

        return false;
    }

}
