/*
 * Keeps one BlurData as the state shared with a MainScreen view, and fills it from the system
 * wallpaper or from a gallery image that the user picks and then crops. Each loaded image is
 * trimmed to multiples of four pixels, and a small copy is scaled so that one side is about
 * maxSize pixels. Each setter writes into BlurData and then calls refreshBlur, which pushes either
 * the full blurred preview or the half-blur layout to the view. Saving stores BlurData through
 * CryptoStore and runs a BlurTask chosen by SaveAction. attachView must run before init, and
 * loadWallpaper must run before any setter, because it creates blurData.
 */
package com.renrivik.blurone.presenter;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.renrivik.blurone.R;
import com.renrivik.blurone.RenderScriptBlur;
import com.renrivik.blurone.base.BaseModel;
import com.renrivik.blurone.codec.CryptoStore;
import com.renrivik.blurone.control.AgreementDialog;
import com.renrivik.blurone.control.BlurData;
import com.renrivik.blurone.control.BlurSaveData;
import com.renrivik.blurone.control.BlurTask;
import com.renrivik.blurone.control.SaveAction;
import com.renrivik.blurone.pay.AliPayListener;
import com.renrivik.blurone.payhelper.PayHelper;
import com.renrivik.blurone.payhelper.PayTokenHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BlurPresenter extends BaseModel {
    /**
     * Set by attachView; init and nearly every other method read it, so a call before attachView
     * fails.
     */
    public MainScreen view;
    private WallpaperManager wallpaperManager;
    private RenderScriptBlur blurEffect;
    private String picDir;
    /**
     * Formats the timestamp in the title given to each saved backup.
     */
    private SimpleDateFormat titleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Builds the file name, to the second, for the crop output, so two picks within the same
     * second share a name.
     */
    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private boolean refreshing = true;
    private BlurData blurData;
    private int cropState = 0;
    /**
     * Starts at 0.05 but each image load replaces it with maxSize divided by a bitmap side, and
     * the value is copied into BlurData.
     */
    private float scale = 0.05f;
    /**
     * Target length in pixels of the small bitmap's scaled side, e.g. a 1080-wide wallpaper gives
     * scale 200/1080 ≈ 0.185.
     */
    private int maxSize = 200;
    /**
     * Subfolder of the public Pictures directory where the crop result is written and read back.
     */
    private String picFolder = "BluronePic";
    private String wallFolder = "BluroneWall";
    PayHelper payHelper;

    /**
     * Sets the dialog window width to a fraction of the display width, e.g. 1080 * 0.81 = 874.8,
     * truncated to 874; save calls it after show().
     */
    private void setDialogWidth(AlertDialog alertDialog,float widthScale){
        WindowManager m = getActivity().getWindowManager();
        Display d = m.getDefaultDisplay(); /*for getting screen Display*/
        WindowManager.LayoutParams p = alertDialog.getWindow().getAttributes();
        p.width = (int)(d.getWidth() * widthScale);
        alertDialog.getWindow().setAttributes(p);
    }

    private void showPayHint(){
        // The agreement is shown only when PayHelper reports the app as enabled; rejecting it
        // finishes the activity, and accepting does nothing further.
        if(!PayHelper.isAppEnabled())return;
        AgreementDialog.showAgreement(view.getActivity(), new AgreementDialog.AgreementCallback() {
            @Override
            public void onAccept() {

            }

            @Override
            public void onReject() {
                view.getActivity().finish();
            }
        });
    }

    private Activity getActivity() {
        return view.getActivity();
    }

    /**
     * Integer math maps blur 0–100 to a radius of 0–25: blur 100 gives 25, while blur 3 gives 0
     * and so shows the unblurred full bitmap.
     */
    private void refreshBlur() {
        final int depth = blurData.blur * 25 / 100;
        // The blurred small bitmap is recomputed whenever the radius is positive, even in half
        // mode, where the code then falls through to the half-blur branch below.
        refreshing = false;
        if (depth > 0) {
            blurData.setSmallBlurredBitmap(blurEffect.blur(blurData.getSmallBitmap(), depth));
            if (!blurData.isHalfMode()) {
                view.setBlurImage(blurData.getSmallBlurredBitmap());
                view.setHalfBlurVisible(false);
                // The color layer's alpha comes from blurData.depth, a field separate from the
                // local blur radius, and dim becomes the alpha of a black layer.
                view.setColorLayerColor(Color.argb(blurData.depth, blurData.red, blurData.green, blurData.blue));
                view.setDimColor(Color.argb(blurData.dim, 0, 0, 0));
                return;
            }
        } else {
            if (!blurData.isHalfMode()) {
                view.setBlurImage(blurData.getFullBitmap());
                view.setHalfBlurVisible(false);
                view.setColorLayerColor(Color.argb(blurData.depth, blurData.red, blurData.green, blurData.blue));
                view.setDimColor(Color.argb(blurData.dim, 0, 0, 0));
                return;
            }
        }
        // Half mode shows the unblurred full image with both overlay colors cleared to 0; the
        // half-blur view then draws its own part at the cut line.
        view.setCutLine(blurData.getHalfCutLine(),true);
        view.setBlurImage(blurData.getFullBitmap());
        view.setColorLayerColor(0);
        view.setDimColor(0);
        view.setHalfBlurVisible(true);
    }

    /**
     * 通过File获取Uri
     *
     * @param file 图片文件
     * @return Uri
     */
    public Uri getImageUri(File file) {
        String path = file.getAbsolutePath();
        // Finds an existing MediaStore row whose DATA column equals the file's absolute path.
        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{path},
                null
        );
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            // The cursor is closed on both branches before the method returns.
            cursor.close();
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // Without a row, a new one is inserted for an existing file, and its content URI is
            // returned; a missing file yields null.
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                return getActivity().getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values
                );
            } else {
                return null;
            }
        }
    }

    /**
     * Reads view, so attachView must come first; a successful payment resets the views.
     */
    public void init() {
        picDir = Environment.DIRECTORY_PICTURES;
        wallpaperManager = WallpaperManager.getInstance(view.getActivity());
        blurEffect = new RenderScriptBlur(view.getActivity());
        payHelper = new PayHelper(getActivity());
        payHelper.setPayListener(new AliPayListener(){
            @Override
            public void onPaySuccess(int status) {
                view.resetViews();
            }
        });
    }

    public void setHalfCutLine(float cutLine) {
        blurData.setHalfCutLine(cutLine);
        refreshBlur();
    }

    public void setDepth(int depth) {
        blurData.depth = depth;
        refreshBlur();
    }
    public void setBlurAndDim(int blur, int dim) {
        blurData.setBlurAndDim(blur, dim);
        refreshBlur();
    }
    /**
     * Unlike the form that takes vCenter, this does not redraw.
     */
    public void setDockLayout(int radius, int lrSize,float cutLine) {
        // Passes the current dockVCenter back, so only radius, side size and cut line change.
        blurData.setDockLayout(radius,lrSize,cutLine,blurData.dockVCenter);
    }
    /**
     * Same update with an explicit vertical center, followed by a redraw.
     */
    void setDockLayout(int radius,int lrSize,float cutLine,float vCenter){blurData.setDockLayout(radius,lrSize,cutLine,vCenter);refreshBlur();}
    public void setColor(int r, int g, int b, int depth, int dim) {
        // r, g and b arrive as percentages and are mapped to 0–255 with integer division, e.g. 50
        // gives 255*50/100 = 127.
        blurData.setColors(255*r/100,255*g/100,255*b/100,depth);
        blurData.dim = dim;
        refreshBlur();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request 0 is the crop result started from case 3 below; the cropped image was
            // written to Pictures/picFolder/filePath.
            case 0:
                if (data != null) {
                    String path = Environment.getExternalStorageDirectory().getPath() + "/" +
                            picDir + "/" + picFolder + "/" + blurData.getFilePath();
                    File file = new File(path);
                    if(!file.exists()) return;
                    cropState = 1;

                    // Decodes the crop output into a mutable ARGB_8888 copy, then deletes the
                    // file, so it does not stay in the folder.
                    blurData.setFullBitmap(
                            BitmapFactory.decodeFile(
                                    Environment.getExternalStorageDirectory().getPath() + "/" +
                                            picDir + "/" + picFolder + "/" + blurData.getFilePath()
                            ).copy(Bitmap.Config.ARGB_8888, true));

                    File picFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" +
                            picDir + "/" + picFolder + "/" + blurData.getFilePath());
                    if(picFile.exists())picFile.delete();

                    int imgHeight = blurData.getFullBitmap().getHeight();
                    int imgWidth = blurData.getFullBitmap().getWidth();

                    // Height comes from the wallpaper's desired minimum height and width from the
                    // real display width; both are then rounded down to multiples of four.
                    int screenHeight = getActivity().getWallpaperDesiredMinimumHeight();
                    int screenWidth = getActivity().getWallpaperDesiredMinimumWidth();
                    DisplayMetrics metric = new DisplayMetrics();
                    WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                    wm.getDefaultDisplay().getRealMetrics(metric);
                    screenWidth = metric.widthPixels;

                    screenHeight = screenHeight / 4 * 4;
                    screenWidth = screenWidth / 4 * 4;

                    Matrix matrix = new Matrix();
                    // Scales each axis on its own to exactly fill the screen size, so the image's
                    // aspect ratio may change.
                    matrix.postScale(screenWidth / (float) imgWidth, screenHeight / (float) imgHeight);

                    blurData.setFullBitmap(Bitmap.createBitmap(blurData.getFullBitmap(), 0, 0, imgWidth, imgHeight, matrix, true));
                    imgHeight = blurData.getFullBitmap().getHeight();
                    imgWidth = blurData.getFullBitmap().getWidth();
                    // The filtered scale can produce sizes that are off the grid, so the bitmap is
                    // cropped down to multiples of four once more.
                    imgHeight = imgHeight / 4 * 4;
                    imgWidth = imgWidth / 4 * 4;
                    blurData.setFullBitmap(Bitmap.createBitmap(blurData.getFullBitmap(), 0, 0, imgWidth, imgHeight));

                    // Here the shorter side sets the scale: a 1080x2336 image gives 200/1080 ≈
                    // 0.185 and a small bitmap of about 200x432.
                    scale = (float) maxSize / Math.min(blurData.getFullBitmap().getWidth(), blurData.getFullBitmap().getHeight());
                    Matrix mat = new Matrix();
                    mat.postScale(scale, scale);
                    blurData.setScale(scale);
                    blurData.setSmallBitmap(Bitmap.createBitmap(blurData.getFullBitmap(),0,0,blurData.getFullBitmap().getWidth(),blurData.getFullBitmap().getHeight(),mat,true));
                    refreshBlur();
                    view.refreshOtherPageImage();
                    view.selectTab(1);
                }
                break;
            // Request 3 is the gallery pick from pickImage; it starts a crop whose result comes
            // back as request 0.
            case 3:
                if (data != null) {
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    view.getActivity().getWallpaperDesiredMinimumWidth();
                    DisplayMetrics metric = new DisplayMetrics();
                    WindowManager wm = (WindowManager) view.getActivity().getSystemService(Context.WINDOW_SERVICE);
                    wm.getDefaultDisplay().getRealMetrics(metric);
                    int width = metric.widthPixels;
                    int height = getActivity().getWallpaperDesiredMinimumHeight();
                    // Rounds each target dimension up to the next multiple of four, e.g. width
                    // 1081 gives 1080, which is below 1081, so 1084; 1080 stays 1080.
                    int x = width/4*4;
                    int y = height/4*4;
                    if (x < width) {
                        x += 4;
                    }
                    if (y < height) {
                        y += 4;
                    }
                    Uri uri = data.getData();
                    if (uri == null) return;
                    // From Android N on, passing a file: URI to another app throws, so the file is
                    // turned into a MediaStore content URI first.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && uri.toString().startsWith("file:")) {
                        File imageFile = new File(uri.getPath());
                        uri = getImageUri(imageFile);
                    }
                    intent.setDataAndType(uri, "image/*");
                    // The output path is the same one that case 0 checks, decodes and deletes.
                    intent.putExtra("output", Uri.fromFile(
                            new File(Environment.getExternalStorageDirectory().getPath() + "/" +
                                    picDir + "/" + picFolder + "/" + blurData.getFilePath())
                    ));
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", x);
                    intent.putExtra("aspectY", y);
                    getActivity().startActivityForResult(intent, 0);
                }
            default:

        }
    }

    /**
     * Also registers this presenter with the view, so both hold references to each other.
     */
    public void attachView(MainScreen view) {
        this.view = view;
        view.setPresenter(this);
    }

    public void setBlurData(BlurData blurData) {
        // Copies into the existing instance instead of replacing it, so the view and the presenter
        // keep sharing one BlurData object.
        this.blurData.copyFrom(blurData);
        view.setBlurData(this.blurData);
        // Setting the dock page's bars shows its handle, which turns half mode on: the restored
        // setting decides.
        this.blurData.setHalfMode(blurData.isHalfMode());
        refreshBlur();
    }

    public void save(SaveAction saveAction) {
        // Unpaid saves in half mode first show a dialog: the positive button saves anyway and the
        // negative one starts payment; every other case saves at once.
        if(!PayTokenHelper.hasPay()&&blurData.isHalfMode()){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.PayDialogDarkNew);
            builder.setView(LayoutInflater.from(getActivity()).inflate(R.layout.pay_callback_dlg,null)).setPositiveButton(R.string.save_action_callback_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveBlur(saveAction);
                }
            }).setNegativeButton(R.string.save_action_callback_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pay();
                }
            });
            AlertDialog payNow = builder.create();
            payNow.show();
            setDialogWidth(payNow,0.81f);
        }else {
            saveBlur(saveAction);
        }
    }

    public void setBlurEnabled(boolean blurEnabled) {
        // Turning half mode off also clears hasHalfSelfSet, so the next enableHalfBlur turns half
        // mode on again.
        blurData.setHalfMode(blurEnabled);
        if(!blurEnabled){
            blurData.hasHalfSelfSet = false;
        }
        refreshBlur();
    }

    public void refreshView() {
        view.resetViews();
    }

    public void setDockRadiusAndLrSize(int radius,int lrSize) {
        blurData.setDockRadiusAndLrSize(radius,lrSize);
        refreshBlur();
    }

    public void saveBlur(SaveAction saveAction) {
        // The current settings are stored as the latest backup, titled with a localized label and
        // the time, before any task runs, even for an action that then returns.
        final BlurSaveData blurSaveData = CryptoStore.loadSaveData();
        blurData.dataTitle = getActivity().getString(R.string.save_backup_last) + "-" + titleFormat.format(new Date());
        blurSaveData.blurData = blurData;
        CryptoStore.saveBlurData(blurSaveData);
        BlurTask task = null;

        // task mode: 0 sets the wallpaper, 1 saves to the gallery, 2 shares
        switch (saveAction) {
            case SET_MAIN:
                // The flags below are set after the task is built, but on the same object that is
                // later passed to execute.
                task = new BlurTask(0, view.getActivity(), view.getActionRootWidth(), blurData);
                // SET_MAIN uses wallType 1 and SET_OUT uses 2 only from Android N on; before N,
                // and always for SET_BOTH, it is 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    blurData.wallType = 1;
                } else {
                    blurData.wallType = 0;
                }
                blurData.saveGallery = false;
                blurData.sharePic = false;
                blurData.blurWall = true;
                break;
            case SET_OUT:
                task = new BlurTask(0, view.getActivity(), view.getActionRootWidth(), blurData);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    blurData.wallType = 2;
                } else {
                    blurData.wallType = 0;
                }
                blurData.saveGallery = false;
                blurData.sharePic = false;
                blurData.blurWall = true;
                break;
            case SET_BOTH:
                task = new BlurTask(0, view.getActivity(), view.getActionRootWidth(), blurData);
                blurData.wallType = 0;
                blurData.saveGallery = false;
                blurData.sharePic = false;
                blurData.blurWall = true;
                break;
            case SAVE_PIC:
                task = new BlurTask(1, view.getActivity(), view.getActionRootWidth(), blurData);
                blurData.wallType = 0;
                blurData.saveGallery = true;
                blurData.sharePic = false;
                blurData.blurWall = false;
                break;
            case SHARE:
                task = new BlurTask(2, view.getActivity(), view.getActionRootWidth(), blurData);
                blurData.wallType = 0;
                blurData.saveGallery = false;
                blurData.sharePic = true;
                blurData.blurWall = false;
                break;
            default:
                return;
        }
        task.execute(blurData);
    }

    public void loadWallpaper() {
        BitmapDrawable wallpaper;
        // Replaces any earlier BlurData, which drops all previous settings.
        blurData = new BlurData();
        // The cast assumes the wallpaper drawable is a BitmapDrawable.
        wallpaper = (BitmapDrawable) wallpaperManager.getDrawable();
        blurData.setFullBitmap(wallpaper.getBitmap());
        Calendar calendar = Calendar.getInstance();
        blurData.setFilePath(fileNameFormat.format(calendar.getTime())  + ".png");
        int imgHeight = blurData.getFullBitmap().getHeight();
        int imgWidth = blurData.getFullBitmap().getWidth();
        int iW = imgWidth/ 4 * 4;
        int iH = imgHeight/4*4;
        // Trims to multiples of four, e.g. 1081x2340 becomes 1080x2340; both branches make a
        // mutable ARGB_8888 copy, so later edits work on a new bitmap.
        if (iW < imgWidth || iH < imgHeight) {
            blurData.setFullBitmap(Bitmap.createBitmap(blurData.getFullBitmap(), 0, 0, iW, iH).copy(Bitmap.Config.ARGB_8888, true));
        } else {
            blurData.setFullBitmap(Bitmap.createBitmap(blurData.getFullBitmap(), 0, 0, imgWidth, imgHeight).copy(Bitmap.Config.ARGB_8888, true));
        }


        cropState = 1;
        refreshing = true;

        // Unlike the crop path, the scale here uses the width only.
        scale = (float) maxSize / blurData.getFullBitmap().getWidth();
        Matrix mat = new Matrix();
        mat.postScale(scale, scale);
        blurData.setScale(scale);
        blurData.setSmallBitmap(Bitmap.createBitmap(blurData.getFullBitmap(),0,0,blurData.getFullBitmap().getWidth(),blurData.getFullBitmap().getHeight(),mat,true));

        // Plays the enter animation with a fixed radius-5 blur of the small bitmap instead of
        // calling refreshBlur.
        view.playEnterAnimation(blurEffect.blur(blurData.getSmallBitmap(),5));
        view.setHalfBlurData(blurData);
        showPayHint();
    }

    public BlurData getBlurData(){
        return blurData;
    }

    public Bitmap getPreviewBitmap(){
        // Returns null when the small bitmap is missing or recycled; otherwise it builds a new
        // blur helper on each call and blurs with radius 10.
        if(blurData.getSmallBitmap()!=null&&!blurData.getSmallBitmap().isRecycled()) {
            RenderScriptBlur blur = new RenderScriptBlur(view.getActivity());
            return blur.blur(blurData.getSmallBitmap(), 10);
        }else return null;
    }

    public void showProgress(){
        view.setDimmed(true);
    }

    /**
     * Does the same loading as loadWallpaper but keeps the current BlurData object and its
     * settings, redraws through refreshBlur and switches to tab 1, so blurData must already exist.
     */
    public void loadWallpaperOnly() {
        BitmapDrawable wallpaper;
        wallpaper = (BitmapDrawable) wallpaperManager.getDrawable();
        blurData.setFullBitmap(wallpaper.getBitmap());
        Calendar calendar = Calendar.getInstance();
        blurData.setFilePath(fileNameFormat.format(calendar.getTime()) + ".png");
        int imgHeight = blurData.getFullBitmap().getHeight();
        int imgWidth = blurData.getFullBitmap().getWidth();
        int iW = imgWidth/ 4 * 4;
        int iH = imgHeight/4*4;
        if (iW < imgWidth || iH < imgHeight) {
            blurData.setFullBitmap(Bitmap.createBitmap(blurData.getFullBitmap(), 0, 0, iW, iH).copy(Bitmap.Config.ARGB_8888, true));
        } else {
            blurData.setFullBitmap(Bitmap.createBitmap(blurData.getFullBitmap(), 0, 0, imgWidth, imgHeight).copy(Bitmap.Config.ARGB_8888, true));
        }
        cropState = 1;
        refreshing = true;
        scale = (float) maxSize / blurData.getFullBitmap().getWidth();
        Matrix mat = new Matrix();
        mat.postScale(scale, scale);
        blurData.setScale(scale);
        blurData.setSmallBitmap(Bitmap.createBitmap(blurData.getFullBitmap(),0,0,blurData.getFullBitmap().getWidth(),blurData.getFullBitmap().getHeight(),mat,true));
        view.setHalfBlurData(blurData);
        refreshBlur();
        view.refreshOtherPageImage();
        view.selectTab(1);
    }

    public void pickImage() {
        // mkdir creates only the last folder level, so the Pictures directory has to exist
        // already.
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + picDir + "/" + picFolder + "/");
        if (!dir.exists()) {
            dir.mkdir();
        }
        Calendar calendar = Calendar.getInstance();
        // A new timestamped name is picked per pick, and any file with that name is removed, so
        // case 0 reads only a new crop result.
        blurData.setFilePath(fileNameFormat.format(calendar.getTime())  + ".png");
        File mainSaveFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + picDir + "/" + picFolder + "/" + blurData.getFilePath());
        try {
            mainSaveFile.delete();
        } catch (Exception e) {
            // a leftover file that cannot be deleted is ignored
        }
        Intent picker = new Intent(Intent.ACTION_PICK, null);
        picker.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 3 routes the result to the matching case in onActivityResult.
        view.getActivity().startActivityForResult(picker, 3);
    }

    public void resetBlur() {
        // Clears both half mode and the self-set flag, so enableHalfBlur can turn half mode on
        // again.
        blurData.setHalfMode(false);
        blurData.hasHalfSelfSet = false;
        refreshBlur();
    }
    public void enableHalfBlur() {
        // Only the first call after a reset or disable turns half mode on; later calls only
        // redraw.
        if(!blurData.hasHalfSelfSet){
            blurData.hasHalfSelfSet = true;
            blurData.setHalfMode(true);
        }
        refreshBlur();
    }

    public boolean isPayRequired(){
        // The result is whatever the view's handleBack returns.
        return view.handleBack();
    }

    public void pay(){
        // When PayHelper reports the app as not enabled, the activity handles payment; otherwise
        // payHelper loads the payment info, and success resets the views through the listener set
        // in init.
        if(!PayHelper.isAppEnabled()){
            view.getActivity().payGooglePay();
        }else {
            payHelper.loadPayInfo();
        }
    }

}
