/*
 * Covers saving, wallpaper setting, sharing, picture sources and the about page through a launched
 * MainActivity. Asynchronous work is awaited with idleUntil on a visible signal: a toast, a
 * started activity or a file. Toasts are cleared before each wait. savePicture and setWallpaper
 * are shared helpers, and BlurRulesTest also calls savePicture. Expected pixels are rebuilt from
 * the kept bitmap with NativeStackBlur and integer blends.
 */
package com.renrivik.blurone;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import com.commit451.nativestackblur.NativeStackBlur;
import com.renrivik.blurone.control.BlurData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.renrivik.blurone.Launch.background;
import static com.renrivik.blurone.Launch.click;
import static com.renrivik.blurone.Launch.drag;
import static com.renrivik.blurone.Launch.idle;
import static com.renrivik.blurone.Launch.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The output jobs, driven from MainActivity as a user's taps and drags. */
@RunWith(RobolectricTestRunner.class)
public class OutputJobsTest {

    /**
     * A save lands in Pictures/BluronePic under external storage, as "blur" followed by BlurData's
     * file path.
     */
    static File picture(MainActivity activity) {
        return new File(Environment.getExternalStorageDirectory(), "Pictures/BluronePic/blur" + activity.presenter.getBlurData().getFilePath());
    }

    /**
     * Returns the decoded saved file. decodeFile gives null when nothing was written, which the
     * failure check relies on.
     */
    static Bitmap savePicture(MainActivity activity) throws Exception {
        // Clearing toasts first means the wait ends on this save's toast, not on an earlier one.
        ShadowToast.reset();
        click(activity, R.id.tab_save);
        click(activity, R.id.save_pic_btn);
        // The save finishes asynchronously, and its toast, success or failure, marks the end.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return BitmapFactory.decodeFile(picture(activity).getPath());
    }

    /**
     * Blends one channel in integer maths. For example, under 200, over 0 and alpha 60 give 200 *
     * 195 / 255 = 152.
     */
    private static int blend(int under, int over, int alpha) {
        return (under * (255 - alpha) + over * alpha) / 255;
    }

    @Test
    public void saveWritesTheBlurredTintedDimmedPictureToTheGallery() throws Exception {
        MainActivity activity = Launch.launch();
        click(activity, R.id.color_content);
        // Red at 0 gives the tint (0, 255, 255), so the tint shows in the red channel.
        int red = drag(activity, R.id.red_seek, 0);
        int depth = drag(activity, R.id.dark_seek, 100);
        int dim = drag(activity, R.id.dim_seek, 60);
        int blur = drag(activity, R.id.blur_seek, 60);
        Bitmap kept = activity.presenter.getBlurData().getFullBitmap();

        Bitmap saved = savePicture(activity);
        // The toast names the path under /sd, the external storage root in this test setup.
        assertEquals(activity.getString(R.string.saveas) + "/sd/Pictures/BluronePic/blur" + activity.presenter.getBlurData().getFilePath(), ShadowToast.getTextOfLatestToast());
        assertEquals(kept.getWidth(), saved.getWidth());
        assertEquals(kept.getHeight(), saved.getHeight());
        // Mirrors the save's radius: progress is cut to a multiple of 4 in integer maths, then
        // times 6.25. For example, 60 gives 15 * 6.25 = 93.
        int blurred = NativeStackBlur.process(kept, (int) ((blur / 4) * 6.25f)).getPixel(100, 300);
        int pixel = saved.getPixel(100, 300);
        int[] tint = {255 * red / 100, 255, 255};
        int[] under = {Color.red(blurred), Color.green(blurred), Color.blue(blurred)};
        int[] got = {Color.red(pixel), Color.green(pixel), Color.blue(pixel)};
        for (int c = 0; c < 3; c++) {
            // Tint is blended over the blur at depth, then black over that at dim. Each channel
            // may be off by up to 3 for rounding and encoding.
            assertEquals(blend(blend(under[c], tint[c], depth), 0, dim), got[c], 3);
        }

        // a file where the picture folder should be: nothing is written, and the toast says so
        File folder = picture(activity).getParentFile();
        // The picture goes first because File.delete does not remove a non-empty directory.
        picture(activity).delete();
        folder.delete();
        // A plain file now sits where the folder should be, so the save cannot write there.
        folder.createNewFile();
        assertNull(savePicture(activity));
        assertEquals(activity.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Unlike savePicture, this waits only for the success toast, so a failed set ends in the
     * timeout.
     */
    static void setWallpaper(MainActivity activity, int button) throws Exception {
        ShadowToast.reset();
        click(activity, R.id.tab_save);
        click(activity, button);
        idleUntil(() -> activity.getString(R.string.succeedset).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void setButtonsSetTheResultAsHomeLockOrBoth() throws Exception {
        MainActivity activity = Launch.launch();
        WallpaperManager manager = WallpaperManager.getInstance(activity);
        // Home and lock bitmaps are captured before any change, so later checks can compare object
        // identity.
        Bitmap wall = shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM);
        Bitmap lock = shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK);

        setWallpaper(activity, R.id.set_main_btn);
        Bitmap home = shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertFalse(home.sameAs(wall));
        // 328 is the 330-px wallpaper cut to a multiple of 4.
        assertEquals(328, home.getWidth());
        // Same object: setting home left lock untouched.
        assertTrue(lock == shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK));

        // The dim change makes the next lock result differ from home.
        drag(activity, R.id.dim_seek, 200);
        setWallpaper(activity, R.id.set_out_btn);
        assertTrue(home == shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertFalse(shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK).sameAs(home));

        setWallpaper(activity, R.id.set_both_btn);
        // Both flags get equal pictures, and these differ from the first home result because of
        // the dim change.
        assertTrue(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM).sameAs(shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK)));
        assertFalse(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM).sameAs(home));
    }

    @Test
    public void shareWritesThePictureAndOffersItToASendChooser() throws Exception {
        MainActivity activity = Launch.launch();
        File file = picture(activity);
        click(activity, R.id.tab_save);
        click(activity, R.id.share_btn);
        // A one-element array lets the lambda store the intent it finds, since locals captured by
        // a lambda must be effectively final.
        Intent[] chooser = new Intent[1];
        idleUntil(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // The file must already exist by the time the chooser is started.
        assertTrue(file.exists());
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void unpaidSaveInDockModeAsksToSaveAnywayOrPay() throws Exception {
        MainActivity activity = Launch.launch();
        // In dock mode without payment, a save asks first instead of writing at once.
        click(activity, R.id.tab_dock);
        click(activity, R.id.tab_save);
        click(activity, R.id.save_pic_btn);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        File file = picture(activity);
        // Positive saves anyway. The write is asynchronous, so the test waits for the file.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(file::exists);

        click(activity, R.id.save_pic_btn);
        Dialog again = ShadowDialog.getLatestDialog();
        ((AlertDialog) again).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The identity check stops the confirmation dialog itself from ending the wait.
        idleUntil(() -> ShadowDialog.getLatestDialog() != again && ShadowDialog.getLatestDialog().findViewById(R.id.pay_mail) != null);
    }

    @Test
    public void picturesComeFromTheWallpaperOrACroppedGalleryPick() throws Exception {
        MainActivity activity = Launch.launch();
        // 402 x 603 cuts down to multiples of 4, giving 400 x 600.
        WallpaperManager.getInstance(activity).setBitmap(Bitmap.createBitmap(402, 603, Bitmap.Config.ARGB_8888));
        click(activity, R.id.tab_pic);
        click(activity, R.id.action_wall_current);
        BlurData data = activity.presenter.getBlurData();
        assertEquals(400, data.getFullBitmap().getWidth());
        assertEquals(600, data.getFullBitmap().getHeight());
        // Taking a picture returns to the blur tab.
        assertEquals(R.drawable.action_selected_bg, background(activity.findViewById(R.id.tab_blur)));

        click(activity, R.id.tab_pic);
        click(activity, R.id.action_wall_gallery);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A content URI from the gallery makes the app start a crop request.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop output goes to the file named in the output extra; the test writes a red PNG
        // there as the cropper would.
        File transfer = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        Bitmap cropped = Bitmap.createBitmap(160, 240, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(transfer)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        idle(400);
        // The transfer file is deleted once it has been read.
        assertFalse(transfer.exists());
        // The crop is scaled to screen width and desired wallpaper height, each cut to a multiple
        // of 4. For example, a width of 322 becomes 320.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 4 * 4, data.getFullBitmap().getWidth());
        assertEquals(activity.getWallpaperDesiredMinimumHeight() / 4 * 4, data.getFullBitmap().getHeight());
        assertEquals(Color.RED, data.getFullBitmap().getPixel(10, 10));
    }

    @Test
    public void aboutOpensWithThePreviewAndBackClosesIt() throws Exception {
        MainActivity activity = Launch.launch();
        View about = activity.findViewById(R.id.about_root_layout);
        click(activity, R.id.tab_save);
        click(activity, R.id.about_btn);
        assertEquals(View.VISIBLE, about.getVisibility());
        // The about page shows the 200-px-wide preview, the same width as at launch.
        assertEquals(200, Launch.shown(activity, R.id.default_image).getWidth());
        click(activity, R.id.about_back);
        assertEquals(View.GONE, about.getVisibility());

        click(activity, R.id.about_btn);
        // While about is open, onKeyDown, through the presenter's isPayRequired, consumes back,
        // closes the page and keeps the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle(400);
        assertEquals(View.GONE, about.getVisibility());
        assertFalse(activity.isFinishing());
        // With about closed, a full down-and-up back press through dispatchKeyEvent finishes the
        // activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
