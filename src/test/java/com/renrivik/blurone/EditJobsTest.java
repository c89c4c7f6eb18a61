/*
 * Each test starts from a fresh launch, so its checks begin from the launch state: blur tab
 * selected and blur at 40. The Launch helpers tap views, drag seek bars and draw layers. The tests
 * then check BlurData, the preview bitmap and the overlay colours. Drags use the progress the bar
 * actually reached, not the target. Blur previews are compared with a fresh RenderScriptBlur of
 * the small bitmap.
 */
package com.renrivik.blurone;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrivik.blurone.control.BlurData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.renrivik.blurone.Launch.background;
import static com.renrivik.blurone.Launch.click;
import static com.renrivik.blurone.Launch.drag;
import static com.renrivik.blurone.Launch.draw;
import static com.renrivik.blurone.Launch.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The editing jobs, driven from MainActivity as a user's taps and drags. */
@RunWith(RobolectricTestRunner.class)
public class EditJobsTest {

    /**
     * Casts to ColorDrawable, so it only works on overlays whose background is a plain colour.
     */
    private static int layerColor(MainActivity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void tabsSlideTheirPageInAndShowThePreviewBehindPicHistoryAndSave() throws Exception {
        MainActivity activity = Launch.launch();
        View otherImage = activity.findViewById(R.id.other_page_blur_image);
        int[] tabs = {R.id.tab_pic, R.id.tab_blur, R.id.tab_dock, R.id.tab_history, R.id.tab_save};
        int[] pages = {R.id.main_action_layout, R.id.blur_action_layout, R.id.dock_view, R.id.reset_root_layout, R.id.save_view};
        // Visits history, dock, pic and save, in that order. Blur (index 1) is already selected at
        // launch and is not revisited.
        for (int i : new int[]{3, 2, 0, 4}) {
            click(activity, tabs[i]);
            for (int t = 0; t < 5; t++) {
                // Exactly one tab, the clicked one, has the selected background; the other four
                // keep the default.
                assertEquals(t == i ? R.drawable.action_selected_bg : R.drawable.action_default_bg, background(activity.findViewById(tabs[t])));
            }
            // After the 400 ms idle in click, the page has finished sliding in: no horizontal
            // offset and full opacity.
            assertEquals(0f, activity.findViewById(pages[i]).getTranslationX(), 0f);
            assertEquals(1f, activity.findViewById(pages[i]).getAlpha(), 0f);
            // The preview behind the pages is hidden only on the dock page (index 2).
            assertEquals(i == 2 ? 0f : 1f, otherImage.getAlpha(), 0f);
        }
    }

    @Test
    public void blurAndDimDragsReblurThePreviewAndDimIt() throws Exception {
        MainActivity activity = Launch.launch();
        BlurData data = activity.presenter.getBlurData();
        for (int target : new int[]{90, 20}) {
            // The drag returns where the thumb really landed, so that value, not the target, is
            // what gets checked.
            int blur = drag(activity, R.id.blur_seek, target);
            assertEquals(blur, data.blur);
            // Radius is a quarter of progress in integer maths: 90 * 25 / 100 gives 22, and 20
            // gives 5.
            Bitmap expected = new RenderScriptBlur(activity).blur(data.getSmallBitmap(), blur * 25 / 100);
            assertTrue(Launch.shown(activity, R.id.blur_image).sameAs(expected));
        }
        int dim = drag(activity, R.id.dim_seek, 128);
        // Dim becomes the alpha of a black overlay, so progress 128 gives argb(128, 0, 0, 0).
        assertEquals(Color.argb(dim, 0, 0, 0), layerColor(activity, R.id.dim_layout));
    }

    @Test
    public void colourSectionTintsAndResets() throws Exception {
        MainActivity activity = Launch.launch();
        View root = activity.findViewById(R.id.color_content_root);
        click(activity, R.id.color_content);
        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.color_reset).getVisibility());
        // The arrow turns to 180 degrees while the section is open and back to 0 when it closes.
        assertEquals(180f, activity.findViewById(R.id.color_arrow).getRotation(), 0f);

        int red = drag(activity, R.id.red_seek, 50);
        int blue = drag(activity, R.id.blue_seek, 20);
        int depth = drag(activity, R.id.dark_seek, 120);
        // Each channel scales 0..100 to 0..255, green stays at its launch value of 100 (255), and
        // depth becomes the alpha. For example, red 50, blue 20 and depth 120 give argb(120, 127,
        // 255, 51).
        assertEquals(Color.argb(depth, 255 * red / 100, 255, 255 * blue / 100), layerColor(activity, R.id.color_layout));

        // Reset puts every colour bar at 100 and depth at 0. That leaves a fully transparent
        // overlay and a white tint in BlurData.
        click(activity, R.id.color_reset);
        for (int id : new int[]{R.id.red_seek, R.id.green_seek, R.id.blue_seek}) {
            assertEquals(100, ((SeekBar) activity.findViewById(id)).getProgress());
        }
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.dark_seek)).getProgress());
        assertEquals(0, Color.alpha(layerColor(activity, R.id.color_layout)));
        BlurData data = activity.presenter.getBlurData();
        assertEquals(Color.WHITE, Color.rgb(data.red, data.green, data.blue));

        // A second tap on the header closes the section again.
        click(activity, R.id.color_content);
        assertEquals(View.GONE, root.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.color_reset).getVisibility());
        assertEquals(0f, activity.findViewById(R.id.color_arrow).getRotation(), 0f);
    }

    @Test
    public void dockBandAppearsMovesResizesAndCancels() throws Exception {
        MainActivity activity = Launch.launch();
        BlurData data = activity.presenter.getBlurData();
        View half = activity.findViewById(R.id.half_blur_layout);
        click(activity, R.id.tab_dock);
        // The dock tab switches BlurData into half mode and shows the band layer.
        assertTrue(data.isHalfMode());
        assertEquals(View.VISIBLE, half.getVisibility());
        // the band: around 0.9 of the height, 12 px in from each side, its corners rounded
        int h = half.getHeight();
        Bitmap band = draw(half);
        // At x 160, the row at 0.6 of the height is above the band and clear, while the row at 0.9
        // is inside it and opaque. Column 5 lies in the side margin.
        assertEquals(0, Color.alpha(band.getPixel(160, h * 6 / 10)));
        assertEquals(255, Color.alpha(band.getPixel(160, h * 9 / 10)));
        assertEquals(0, Color.alpha(band.getPixel(5, h * 9 / 10)));
        // Band top is 0.9 minus half the cut line. One row below it, at x 13, the rounded corner
        // leaves the pixel clear.
        assertEquals(0, Color.alpha(band.getPixel(13, (int) (h * (0.9f - data.getHalfCutLine() / 2)) + 1)));

        int radius = drag(activity, R.id.radius_seek, 60);
        int lr = drag(activity, R.id.lr_seek, 40);
        int bottom = drag(activity, R.id.bottom_seek, 200);
        assertEquals(radius, data.dockRadius);
        assertEquals(lr, data.dockLrSize);
        // Progress over 360 maps onto a cut line from 0.05 up. For example, 200 / 360 * 0.35 +
        // 0.05 ≈ 0.244.
        assertEquals(bottom / 360f * 0.35f + 0.05f, data.getHalfCutLine(), 1e-6);
        // After the side drag, x 40 is clear, so the band now starts further in from the edge.
        assertEquals(0, Color.alpha(draw(half).getPixel(40, h * 9 / 10)));

        View handle = activity.findViewById(R.id.dock_control_view);
        draw(handle);
        // Dragging near the handle's right edge, from 0.9 to 0.6 of the height, moves the band's
        // vertical centre to about 0.6.
        drag(handle, handle.getWidth() - 5, h * 0.9f, h * 0.6f);
        assertEquals(0.6f, data.dockVCenter, 0.01f);
        // The row at 0.6 was clear before the move and is now covered.
        assertEquals(255, Color.alpha(draw(half).getPixel(160, h * 6 / 10)));

        SwitchCompat preview = activity.findViewById(R.id.preview_switch);
        // Preview on hides the blurred image by setting its alpha to zero.
        preview.performClick();
        assertEquals(0f, activity.findViewById(R.id.blur_image).getAlpha(), 0f);

        // Cancel leaves half mode, turns preview off, restores the image, hides the band and
        // returns to the blur tab.
        click(activity, R.id.cancel_dock_btn);
        assertFalse(data.isHalfMode());
        assertFalse(preview.isChecked());
        assertEquals(1f, activity.findViewById(R.id.blur_image).getAlpha(), 0f);
        assertEquals(View.INVISIBLE, half.getVisibility());
        assertEquals(R.drawable.action_selected_bg, background(activity.findViewById(R.id.tab_blur)));
    }

    @Test
    public void historyKeepsOneBackupAndARowRestoresIt() throws Exception {
        MainActivity activity = Launch.launch();
        BlurData data = activity.presenter.getBlurData();
        ViewGroup rows = activity.findViewById(R.id.save_content_layout);
        click(activity, R.id.tab_history);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_text).getVisibility());
        // Two saves still leave one row, because history keeps a single backup, named with the
        // backup string at its end.
        click(activity, R.id.save_set_btn);
        click(activity, R.id.save_set_btn);
        assertEquals(1, rows.getChildCount());
        assertTrue(((TextView) rows.getChildAt(0)).getText().toString().endsWith(activity.getString(R.string.save_backup_name)));

        click(activity, R.id.tab_blur);
        // Changing blur after the backup gives the restore something to undo.
        drag(activity, R.id.blur_seek, 90);
        click(activity, R.id.tab_history);
        // The 400 ms idle lets the restore finish before the checks.
        rows.getChildAt(0).performClick();
        idle(400);
        // The row brings back 40, the launch value at backup time, to both BlurData and the bar.
        assertEquals(40, data.blur);
        assertEquals(40, ((SeekBar) activity.findViewById(R.id.blur_seek)).getProgress());
        // The preview matches radius 40 * 25 / 100 = 10.
        assertTrue(Launch.shown(activity, R.id.blur_image).sameAs(new RenderScriptBlur(activity).blur(data.getSmallBitmap(), 10)));
    }
}
