package com.renrivik.blurone;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** The wallpaper, cropped to multiples of 4, fades in lightly blurred on the blur tab. */
    @Test
    public void launchShowsTheWallpaperBlurredOnTheBlurTab() throws Exception {
        MainActivity activity = Launch.launch();

        assertEquals(R.drawable.action_selected_bg, shadowOf(activity.findViewById(R.id.tab_blur).getBackground()).getCreatedFromResId());
        Bitmap kept = activity.presenter.getBlurData().getFullBitmap();
        assertEquals(328, kept.getWidth());
        assertEquals(480, kept.getHeight());
        assertEquals(Launch.wallpaper().getPixel(327, 479), kept.getPixel(327, 479));

        ImageView blurImage = activity.findViewById(R.id.blur_image);
        Bitmap shown = ((BitmapDrawable) blurImage.getDrawable()).getBitmap();
        assertEquals(200, shown.getWidth());
        assertEquals(1f, blurImage.getAlpha(), 0f);
        // at a corner of the squares the blue and amber mix
        int mixed = shown.getPixel(49, 49);
        assertTrue(Color.red(mixed) > 0x40 && Color.red(mixed) < 0xF0);
        // the dimmed background is gone once the picture has faded in
        assertEquals(0, ((ColorDrawable) activity.findViewById(R.id.act_root).getBackground()).getColor());
    }
}
