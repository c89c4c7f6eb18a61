package com.renrivik.blurone;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.renrivik.blurone.Launch.click;
import static com.renrivik.blurone.Launch.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Rules the output jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class BlurRulesTest {

    /** With blur 0 the result is the kept picture itself: a second save must not tint it twice. */
    @Test
    public void unblurredSavesTintOnlyOnce() throws Exception {
        MainActivity activity = Launch.launch();
        click(activity, R.id.color_content);
        drag(activity, R.id.dark_seek, 150);
        drag(activity, R.id.blur_seek, 0);
        assertEquals(0, activity.presenter.getBlurData().blur);
        int kept = activity.presenter.getBlurData().getFullBitmap().getPixel(5, 5);
        Bitmap first = OutputJobsTest.savePicture(activity);
        Bitmap second = OutputJobsTest.savePicture(activity);
        assertEquals(kept, activity.presenter.getBlurData().getFullBitmap().getPixel(5, 5));
        assertTrue(first.sameAs(second));
    }
}
