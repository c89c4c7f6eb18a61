// Stand-in for the NativeStackBlur library (not served): a separable box blur written in Java,
// horizontal then vertical pass with running sums, edges clamped, alpha included.
package com.commit451.nativestackblur;

import android.graphics.Bitmap;

public class NativeStackBlur {

    /** Returns a new mutable ARGB_8888 bitmap; the input is left untouched. */
    public static Bitmap process(Bitmap original, int radius) {
        Bitmap out = original.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return out;
        }
        int w = out.getWidth();
        int h = out.getHeight();
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        blurLines(pixels, tmp, w, h, Math.min(radius, w - 1), 1, w);
        blurLines(tmp, pixels, h, w, Math.min(radius, h - 1), w, 1);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    // Blurs `lines` lines of `len` pixels; pixel i of line l sits at l * lineStep + i * step.
    private static void blurLines(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
        if (r < 1) {
            System.arraycopy(in, 0, out, 0, in.length);
            return;
        }
        int div = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[base + Math.min(Math.max(i, 0), len - 1) * step];
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                int pOut = in[base + Math.max(i - r, 0) * step];
                int pIn = in[base + Math.min(i + r + 1, len - 1) * step];
                sa += (pIn >>> 24) - (pOut >>> 24);
                sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                sb += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }
}
