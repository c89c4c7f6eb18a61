package com.renrivik.blurone;

import android.content.Context;
import android.graphics.Bitmap;

import com.commit451.nativestackblur.NativeStackBlur;

/**
 * RenderScript does not run here, so the blur is handed to NativeStackBlur. The input stays
 * untouched and a new bitmap is returned.
 */
public class RenderScriptBlur {

    public RenderScriptBlur(Context context) {
    }

    public Bitmap blur(Bitmap bitmap, int radius) {
        return NativeStackBlur.process(bitmap, radius);
    }
}
