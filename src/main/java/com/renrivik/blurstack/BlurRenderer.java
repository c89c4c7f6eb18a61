package com.renrivik.blurstack;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;

/**
 * Blur Renderer for easy to set blur radius and to apply blur
 */
public class BlurRenderer {
    private final RenderScript mRS;

    private final ScriptC_StackBlur mScriptStackBlur;
    private final Script.LaunchOptions mLaunchOptions;

    private final ScriptField_RadiusStruct.Item mRadiusStruct;
    private final ScriptField_SizeStruct.Item mSizeStruct;

    private Bitmap bitmap;
    private Allocation mAllocationBitmap;
    private Allocation mAllocationRgb;
    private Allocation mAllocationDv;

    public BlurRenderer(Context context){
        mRS = RenderScript.create(context);

        mScriptStackBlur = new ScriptC_StackBlur(mRS);

        mLaunchOptions = new Script.LaunchOptions();

        mRadiusStruct = new ScriptField_RadiusStruct.Item();
        mSizeStruct = new ScriptField_SizeStruct.Item();
    }

    /**
     * Must run before applyBlur, which binds the table built here. div = 2r+1 and divsum = (r+1)².
     * For example, r = 3 gives div 7, divsum 16 and a table of 256 * 16 = 4096 bytes.
     */
    public void setBlurRadius(int radius){
        mRadiusStruct.radius = radius;

        mRadiusStruct.div = mRadiusStruct.radius + mRadiusStruct.radius + 1;
        mRadiusStruct.divsum = (mRadiusStruct.div + 1) >> 1;
        mRadiusStruct.divsum *= mRadiusStruct.divsum;

        if (mAllocationDv != null) mAllocationDv.destroy();
        mAllocationDv = Allocation.createSized(mRS, Element.U8(mRS), 256 * mRadiusStruct.divsum);

        mScriptStackBlur.set_initializeDv_divsum(mRadiusStruct.divsum);
        mScriptStackBlur.forEach_initializeDv(mAllocationDv);
    }

    /**
     * The kernels accept only U8_4 elements, so the bitmap must be ARGB_8888; other configs make
     * the launch throw RSRuntimeException.
     */
    public Bitmap applyBlur(Bitmap mBitmap) {
        // The previous input, which is also what the previous call returned, is recycled here.
        // Stop using it, and never pass it in again.
        if(bitmap != null){
            bitmap.recycle();
        }

        bitmap = mBitmap;

        if (mAllocationBitmap != null) {
            mAllocationBitmap.destroy();
            mAllocationRgb.destroy();
        }
        // 1. [CPU]  Create allocation from input bitmap
        mAllocationBitmap = Allocation.createFromBitmap(mRS, mBitmap);

        // 2. [CPU]  Create intermediate RGB allocation
        mAllocationRgb = Allocation.createSized(mRS, Element.U8_3(mRS), (mBitmap.getWidth() * mBitmap.getHeight()));

        // Set Size Struct
        mSizeStruct.width = mBitmap.getWidth();
        mSizeStruct.height = mBitmap.getHeight();

        // 3. [CPU]  Bind allocations to the script
        mScriptStackBlur.bind_dv(mAllocationDv);
        mScriptStackBlur.bind_bitmap(mAllocationBitmap);
        mScriptStackBlur.bind_rgb(mAllocationRgb);

        // 4. [CPU]  Set input data structure in the script.
        mScriptStackBlur.set_sizeStruct(mSizeStruct);

        // 5. [CPU]  Set up structure in the script.
        mScriptStackBlur.set_radiusStruct(mRadiusStruct);

        // 6. Launch one column per row for the horizontal pass
        mLaunchOptions.setX(0, 1);
        mLaunchOptions.setY(0, mBitmap.getHeight());

        // 7. [GPU]  Blur horizontal with blurHorizontal kernel
        mScriptStackBlur.forEach_blurHorizontal(mAllocationBitmap, mLaunchOptions);

        // One launch per column for the vertical pass, run on the same allocation after the
        // horizontal pass.
        mLaunchOptions.setX(0, mBitmap.getWidth());
        mLaunchOptions.setY(0, 1);

        // 8. [GPU]  Blur vertical with blurVertical kernel
        mScriptStackBlur.forEach_blurVertical(mAllocationBitmap, mLaunchOptions);


        // The blurred pixels are written back into the input, so the returned object is the
        // caller's own bitmap.
        mAllocationBitmap.copyTo(bitmap);

        return bitmap;
    }

}
