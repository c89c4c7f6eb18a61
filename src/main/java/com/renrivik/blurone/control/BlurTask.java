/*
 * Blurs the bitmap carried by a BlurData on a background thread, then tints it and can install it
 * as wallpaper, write it as a PNG under external Pictures and announce it to the media store. The
 * work follows the AsyncTask order: onPreExecute shows a loading dialog, doInBackground runs
 * processBlur, and onPostExecute runs showResult to report the outcome and maybe start a share
 * chooser. In half mode, when PayTokenHelper.hasPay() is true, only a horizontal band is blurred
 * and tinted, either as a full-width strip or as a rounded dock shape. showResult gets the
 * settings object from the constructor field, while processBlur reads params[0], so both should be
 * the same instance.
 */
package com.renrivik.blurone.control;

import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import com.commit451.nativestackblur.NativeStackBlur;
import com.renrivik.blurone.MainActivity;
import com.renrivik.blurone.R;
import com.renrivik.blurone.LoadingDialog;
import com.renrivik.blurone.payhelper.PayTokenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes BlurData as its input and returns true on success, false when any step inside
 * processBlur's try block throws.
 */
public class BlurTask extends AsyncTask<BlurData, Integer, Boolean> {
    /**
     * Picks the dialog text in showDialog: 0 for setting, 1 for saving, any other value for
     * calculating.
     */
    private int mode;
    private Context context;
    /**
     * Target width in pixels; in dock mode a source of a different width is cropped to it around
     * the centre.
     */
    private int screenWidth;
    /**
     * With 0.16, radiusScale is 1 / 0.16 = 6.25, the multiplier applied to the blur setting.
     */
    private float blurScale = 0.16f;
    /**
     * Set by initDirectory; it is the relative Pictures folder name, joined to the external
     * storage root when paths are built.
     */
    private String picturesDir;
    private String picFolder = "BluronePic";
    private String wallFolder = "BluroneWall";
    /**
     * Used by showResult and by the wallPicMode check after processBlur's try block, so it must
     * match the object passed to execute.
     */
    private BlurData settings;
    /**
     * Created lazily on first showDialog and reused afterwards.
     */
    private LoadingDialog dialog;
    private WallpaperManager wallpaperManager;

    /**
     * The output folders are created here, on the constructing thread, before the task runs.
     */
    public BlurTask(int mode, Context context, int screenWidth, BlurData settings) {
        this.mode = mode;
        this.context = context;
        this.screenWidth = screenWidth;
        this.settings = settings;
        this.wallpaperManager = WallpaperManager.getInstance(context);
        initDirectory();
    }

    /**
     * Builds a rounded rectangle from straight edges and quadratic curves whose control point is
     * each corner. The radius is capped at half the shorter side: a 200 by 50 rect asked for
     * radius 40 gets 25, so the curves never overlap.
     */
    private Path createRoundRectPath(RectF rect, float radius) {
        float left = rect.left;
        float right = rect.right;
        float top = rect.top;
        float bottom = rect.bottom;
        radius = Math.min(radius, Math.min((right - left) / 2, (bottom - top) / 2));

        Path path = new Path();
        path.moveTo(left + radius, top);

        path.lineTo(right - radius, top);
        path.quadTo(right, top, right, top + radius);

        path.lineTo(right, bottom - radius);
        path.quadTo(right, bottom, right - radius, bottom);

        path.lineTo(left + radius, bottom);
        path.quadTo(left, bottom, left, bottom - radius);

        path.lineTo(left, top + radius);
        path.quadTo(left, top, left + radius, top);

        path.close();
        return path;
    }

    /**
     * mkdirs results are ignored; if a folder can't be created, the later FileOutputStream throws
     * and the task returns false.
     */
    private void initDirectory() {
        picturesDir = Environment.DIRECTORY_PICTURES;
        new File(Environment.getExternalStorageDirectory(), picturesDir + "/" + picFolder).mkdirs();
        new File(Environment.getExternalStorageDirectory(), picturesDir + "/" + wallFolder).mkdirs();
    }

    /**
     * Does nothing unless the context is a MainActivity that is not finishing. The dialog is
     * widened to 98% of the display width, for example 1058 px on a 1080 px screen, and shown only
     * when not already visible.
     */
    private void showDialog(int mode) {
        if (context instanceof MainActivity) {
            MainActivity activity = (MainActivity) context;
            if (activity.isFinishing()) return;

            if (dialog == null) {
                dialog = new LoadingDialog(context);
            }

            if (mode == 0) {
                dialog.setMessage(getResString(R.string.setting));
            } else if (mode == 1) {
                dialog.setMessage(getResString(R.string.saving));
            } else {
                dialog.setMessage(getResString(R.string.calculating));
            }

            dialog.setCancelable(true);
            if (!dialog.isShowing()) {
                Window window = dialog.getWindow();
                android.view.WindowManager.LayoutParams params = window.getAttributes();
                window.setGravity(Gravity.CENTER);

                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                params.width = (int) (metrics.widthPixels * 0.98);
                window.setAttributes(params);
                dialog.show();
            }
        }
    }

    /**
     * Adds 0.5 before the int cast so the result rounds to nearest, for example 120 dp at density
     * 2.625 gives 315.5 and then 315.
     */
    private int dpToPx(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((dp * density) + 0.5f);
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private String getResString(int resId) {
        return context.getString(resId);
    }

    /**
     * Radius passed to NativeStackBlur is (blur / 4) * 6.25 cut to an int; with blur 8 that is 2 *
     * 6.25 = 12.5, giving radius 12.
     */
    protected Boolean processBlur(BlurData... params) {
        try {
            Bitmap blurred = null;
            // Shadows the field inside the try block; every step up to saving reads this
            // parameter.
            BlurData settings = params[0];
            float radiusScale = 1.0f / blurScale;

            // The band path needs both half mode and a paid state; otherwise the whole image takes
            // the else branch below.
            if (settings.isHalfMode() && PayTokenHelper.hasPay()) {

                // With blur 0 no blur runs and the full source itself stands in as the blurred
                // image.
                if (settings.blur > 0) {
                    blurred = NativeStackBlur.process(settings.getFullBitmap(), (int) ((settings.blur / 4) * radiusScale));
                } else {
                    blurred = settings.getFullBitmap();
                }

                boolean scaled = false;
                if (blurred.getWidth() != screenWidth) {
                    scaled = true;
                }
                Bitmap blurDest;
                // Crops both the blurred image and the source to the same centred window so the
                // two stay aligned. A 1440 px image on a 1080 px screen gives offset 180 and width
                // 1080; an image narrower than the screen keeps offset 0 and its own width.
                if (settings.hasDockSize() && scaled) {
                    int offset = 0;
                    if (blurred.getWidth() >= screenWidth) {
                        offset = (blurred.getWidth() - screenWidth) / 2;
                    }
                    int width = 0;
                    if (blurred.getWidth() >= screenWidth) {
                        width = screenWidth;
                    } else {
                        width = blurred.getWidth();
                    }

                    blurred = Bitmap.createBitmap(blurred, offset, 0, width, blurred.getHeight());

                    blurDest = Bitmap.createBitmap(settings.getFullBitmap(), offset, 0, width, blurred.getHeight());
                } else {
                    // Without cropping, the destination is built from the unblurred source, and
                    // the blurred band is painted onto it next.
                    blurDest = Bitmap.createBitmap(settings.getFullBitmap());
                }

                Canvas destCanvas = new Canvas(blurDest);

                if (settings.hasDockSize()) {
                    // Cut the blurred dock area out with a rounded mask and draw it over the original
                    Bitmap maskBitmap = Bitmap.createBitmap(blurDest.getWidth(), blurDest.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas maskCanvas = new Canvas(maskBitmap);
                    Paint maskPaint = new Paint();
                    maskPaint.setAntiAlias(true);
                    maskPaint.setFilterBitmap(true);
                    // The side inset is a percentage of 120 dp: at density 3 and a size of 50, 360
                    // * 50 / 100 gives 180 px on each side.
                    int rw = dpToPx(120);
                    float dockLeft = settings.getDockLrSize() * rw / 100;
                    float dockRight = blurred.getWidth() - dockLeft;

                    // dockVCenter and getHalfCutLine() are fractions of the bitmap height. Example:
                    // height 2000, centre 0.9, height 0.1 gives top 1700 and bottom 1900.
                    float dockTop = blurred.getHeight() * (settings.dockVCenter - settings.getHalfCutLine() / 2.0f);
                    float dockBottom = blurred.getHeight() * (settings.dockVCenter + settings.getHalfCutLine() / 2.0f);

                    // The shape is pulled in by one pixel at top and bottom, inside the band
                    // bounds used by desRect.
                    RectF rect = new RectF(dockLeft, 1 + dockTop, dockRight, -1 + dockBottom);
                    Rect desRect = new Rect(0, (int) dockTop, blurred.getWidth(), (int) dockBottom);
                    // The corner radius is a percentage of 80 dp, for example 240 * 50 / 100 = 120
                    // px at density 3, and createRoundRectPath then caps it to the shape's size.
                    Path path = createRoundRectPath(rect, dpToPx(80) * settings.getDockRadius() / 100);
                    maskPaint.setColor(0xFF000000);
                    // The path is painted opaque first so that the SRC_IN draw keeps blurred
                    // pixels only inside the rounded shape and leaves everything else transparent.
                    maskCanvas.drawPath(path, maskPaint);
                    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    maskPaint.setColor(0xFF000000);

                    // Source and destination rects are the same, so the blurred band is copied at
                    // its own position without scaling.
                    maskCanvas.drawBitmap(blurred, desRect, desRect, maskPaint);
                    maskPaint.setXfermode(null);
                    // The xfermode is cleared first so the masked band is drawn normally over the
                    // sharp image, which stays visible around the rounded edges.
                    destCanvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
                } else {
                    // Without a dock size the blurred band is copied straight across at full
                    // width, with the same rect for source and destination.
                    Rect srcRect = new Rect(0, (int) (blurred.getHeight() * (settings.dockVCenter - settings.getHalfCutLine() / 2.0f)),
                            blurred.getWidth(),
                            (int) (blurred.getHeight() * (settings.dockVCenter + settings.getHalfCutLine() / 2.0f)));
                    Rect dstRect = new Rect(srcRect.left, srcRect.top, srcRect.right, srcRect.bottom);
                    destCanvas.drawBitmap(blurred, srcRect, dstRect, null);
                }
                settings.setResultBitmap(blurDest);
            } else {
                // Without an enabled, paid dock the whole image is blurred. With blur 0 a copy of
                // the source becomes the result, so the tint below leaves the source untouched.
                settings.setResultBitmap(settings.blur == 0 ? settings.getFullBitmap().copy(Bitmap.Config.ARGB_8888, true) : NativeStackBlur.process(settings.getFullBitmap(), (int) ((settings.blur / 4) * radiusScale)));
            }

            // The tint pass draws onto the result bitmap in place, so that bitmap must be mutable;
            // the blur-0 copy above is made mutable for this reason.
            Canvas canvas = new Canvas(settings.getResultBitmap());
            Rect fullRect = new Rect(0, 0, settings.getResultBitmap().getWidth(), settings.getResultBitmap().getHeight());
            if (settings.isHalfMode() && PayTokenHelper.hasPay()) {
                // Limits the tint to the same band used for the blur; the rounded shape below
                // repeats the dock geometry so the tint lines up with the blurred pixels.
                fullRect.set(0, (int) (settings.getResultBitmap().getHeight() * (settings.dockVCenter - settings.getHalfCutLine() / 2.0f)),
                        settings.getResultBitmap().getWidth(),
                        (int) (settings.getResultBitmap().getHeight() * (settings.dockVCenter + settings.getHalfCutLine() / 2.0f)));
                if (settings.hasDockSize()) {
                    int rw = dpToPx(120);
                    float dockLeft = settings.getDockLrSize() * rw / 100;
                    float dockRight = settings.getResultBitmap().getWidth() - dockLeft;

                    float dockTop = settings.getResultBitmap().getHeight() * (settings.dockVCenter - settings.getHalfCutLine() / 2.0f);
                    float dockBottom = settings.getResultBitmap().getHeight() * (settings.dockVCenter + settings.getHalfCutLine() / 2.0f);

                    float cornerRadius = dpToPx(80) * settings.getDockRadius() / 100;
                    RectF rectf = new RectF(dockLeft, 1 + dockTop, dockRight, -1 + dockBottom);
                    Path rectPath = createRoundRectPath(rectf, cornerRadius);

                    // depth is the alpha of the colour tint and dim the alpha of a black layer;
                    // the tint is drawn first, so the dim darkens it as well, and a value of 0
                    // skips that layer.
                    if (settings.depth != 0) {
                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setColor(Color.argb(settings.depth, settings.red, settings.green, settings.blue));
                        canvas.drawPath(rectPath, paint);
                    }

                    if (settings.dim != 0) {
                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setColor(Color.argb(settings.dim, 0, 0, 0));
                        canvas.drawPath(rectPath, paint);
                    }

                } else {
                    if (settings.depth != 0) {
                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setColor(Color.argb(settings.depth, settings.red, settings.green, settings.blue));
                        canvas.drawRect(fullRect, paint);
                    }

                    if (settings.dim != 0) {
                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setColor(Color.argb(settings.dim, 0, 0, 0));
                        canvas.drawRect(fullRect, paint);
                    }
                }
            } else {
                // Outside half mode both layers cover the whole bitmap.
                if (settings.depth != 0) {
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColor(Color.argb(settings.depth, settings.red, settings.green, settings.blue));
                    canvas.drawRect(fullRect, paint);
                }

                if (settings.dim != 0) {
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColor(Color.argb(settings.dim, 0, 0, 0));
                    canvas.drawRect(fullRect, paint);
                }
            }

            // wallType 0 uses the single-argument call, while 1 and 2 target only the home or only
            // the lock screen on API 24 and up. Older devices, or a throw from the flagged call,
            // fall back to the single-argument call, and any other wallType sets nothing.
            if (settings.blurWall) {
                if (settings.wallType == 0) {
                    wallpaperManager.setBitmap(settings.getResultBitmap());
                } else if (settings.wallType == 1) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            wallpaperManager.setBitmap(settings.getResultBitmap(), null, true, WallpaperManager.FLAG_SYSTEM);
                        } else {
                            wallpaperManager.setBitmap(settings.getResultBitmap());
                        }
                    } catch (Exception ignored) {
                        wallpaperManager.setBitmap(settings.getResultBitmap());
                    }
                } else if (settings.wallType == 2) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            wallpaperManager.setBitmap(settings.getResultBitmap(), null, true, WallpaperManager.FLAG_LOCK);
                        } else {
                            wallpaperManager.setBitmap(settings.getResultBitmap());
                        }
                    } catch (Exception ignored) {
                        wallpaperManager.setBitmap(settings.getResultBitmap());
                    }
                }
            }

            // The file name is the wall or blur prefix plus filePath, in the wall folder when
            // blurWall is set; showResult rebuilds the same path to share it.
            if (settings.saveGallery || settings.sharePic) {
                File pictureFile;
                if (settings.blurWall)
                    pictureFile = new File(Environment
                            .getExternalStorageDirectory().getPath()
                            + "/" + picturesDir + "/" + wallFolder + "/wall"
                            + settings.filePath);
                else
                    pictureFile = new File(Environment
                            .getExternalStorageDirectory().getPath()
                            + "/" + picturesDir + "/" + picFolder + "/blur"
                            + settings.filePath);
                // An I/O error in saveBitmap fails the task.
                saveBitmap(settings.getResultBitmap(), pictureFile);
                notifyMediaScanner(pictureFile);
            }
        } catch (Exception e) {
            // Any failure in blurring, wallpaper or saving ends here, which also skips storing the
            // settings below.
            return false;
        }
        // This reads the field, not params[0]. The settings are stored as Gson JSON under
        // blurData, and commit writes synchronously, which is fine on this worker thread.
        if(settings.wallPicMode) {

            String blurDataJson = new com.google.gson.Gson().toJson(settings);
            context.getSharedPreferences("FirstPrefsFile",Context
                    .MODE_PRIVATE).edit().putString("blurData",blurDataJson).commit();
        }
        return true;
    }

    /**
     * A null file returns silently, and an existing file is deleted first so the PNG replaces it.
     * PNG is lossless, so the quality value 100 has no effect.
     */
    public void saveBitmap(Bitmap bitmap, File file) throws IOException {
        if (file == null) {
            return;
        }
        try {
            file.delete();
        } catch (Exception e) {
        }
        FileOutputStream outputStream = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        outputStream.close();
    }

    /**
     * Each fallback runs only if the one before it threw: a scan broadcast for the single file,
     * then a media-mounted broadcast for the whole storage root, then a direct MediaStore insert.
     * A failure of the last one is ignored.
     */
    public void notifyMediaScanner(File path) {
        try {
            Uri uri = Uri.fromFile(path);
            Intent intent = new Intent(
                    "android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                    uri);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            try {
                context.sendBroadcast(new Intent(
                        "android.intent.action.MEDIA_MOUNTED", Uri.parse("file://"
                        + Environment.getExternalStorageDirectory())));
            } catch (Exception e1) {
                try {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, path.toString());
                    values.put(
                            MediaStore.Images.Media.DESCRIPTION, "save image ---");
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                    context.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                } catch (Exception e2) {

                }
            }
        }
    }

    /**
     * Runs on the UI thread after doInBackground. false shows only the failure toast; otherwise
     * the wallpaper, save and share steps each depend on their own flag.
     */
    protected void showResult(Boolean result) {
        super.onPostExecute(result);
        dismissDialog();
        if (!result) {
            Toast.makeText(context, getResString(R.string.failed), Toast.LENGTH_LONG).show();
            return;
        }
        if (settings.blurWall)
            Toast.makeText(context, getResString(R.string.succeedset), Toast.LENGTH_LONG).show();
        // The saved-path toast appears only when not sharing, since sharing opens a chooser
        // instead. The path shown uses an /sd prefix in place of the real storage root.
        if (settings.saveGallery) {
            if (!settings.sharePic) {
                if (settings.blurWall)
                    Toast.makeText(context,
                            getResString(R.string.saveas)
                                    + "/sd" + "/"
                                    + picturesDir + "/" + wallFolder
                                    + "/wall" + settings.filePath,
                            Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(context,
                            getResString(R.string.saveas)
                                    + "/sd" + "/"
                                    + picturesDir + "/" + picFolder
                                    + "/blur" + settings.filePath,
                            Toast.LENGTH_LONG).show();
            }
        }
        if (settings.sharePic) {
            File pictureFile;
            if (settings.blurWall)
                pictureFile = new File(Environment
                        .getExternalStorageDirectory().getPath()
                        + "/" + picturesDir + "/" + wallFolder + "/wall"
                        + settings.filePath);
            else
                pictureFile = new File(Environment
                        .getExternalStorageDirectory().getPath()
                        + "/" + picturesDir + "/" + picFolder + "/blur"
                        + settings.filePath);
            // Sharing needs the file that processBlur saved; if it is missing, nothing happens.
            if (pictureFile.exists()) {
                Intent share = new Intent(Intent.ACTION_SEND);
                Uri uri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // MediaStore takes no file path from apps of this target: the file goes out
                    // through the FileProvider, readable by the chosen app.
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", pictureFile);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(pictureFile);
                }
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.setType("image/png");

                // The chooser has an empty title and is started from the task's context.
                context.startActivity(Intent.createChooser(share, ""));
            }
        }
    }

    /**
     * Looks up the image by its absolute path in the DATA column and builds a content URI from its
     * _ID. If it isn't listed but the file exists, it inserts a row and returns that URI;
     * otherwise it returns null. The cursor is closed on both lookup paths.
     */
    public Uri getImageUri(File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            cursor.close();
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Runs on the worker thread, so processBlur must not touch views.
     */
    @Override
    protected Boolean doInBackground(BlurData... params) {
        return processBlur(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showDialog(mode);
    }
}
