/*
 * Mutable record of one blur setup: blur and dim strengths, RGB and depth color values, dock
 * geometry, half-screen split options and output flags, plus the bitmaps produced while editing.
 * It is Java-serializable and, through BlurSaveData, stored as JSON; the bitmaps are transient, so
 * neither path keeps them. The two validity checks set sticky flags that stay true until reset,
 * and copyFrom transfers only the editable settings between instances.
 */
package com.renrivik.blurone.control;

import android.graphics.Bitmap;

import java.io.Serializable;

public class BlurData implements Serializable{
    public int blur = 0;
    public int dim = 0;
    public int red = 0;
    /**
     * Fresh instances start with green, blue and depth at 100 and red at 0, while reset sets all
     * four to 0.
     */
    public int green = 100;
    public int blue = 100;
    public int depth = 100;
    public boolean saveGallery = true;
    public boolean blurWall = false;
    public boolean sharePic = false;
    public boolean wallPicMode = false;
    /**
     * Transient, so serialization and Gson leave these out and a restored instance has them null.
     */
    private transient Bitmap smallBlurredBitmap;
    private transient Bitmap fullBitmap;
    private transient Bitmap smallBitmap;
    private transient Bitmap resultBitmap;
    private float scale = 0 ;
    private boolean halfMode = false;
    private int halfType = 0;
    private float halfCutLine = 0.2f;
    private boolean hasHalf = false;
    public int wallType = 0;
    public int dockRadius;
    public int dockLrSize;
    public int dockTbSize;
    public float dockHeightPercent = 0;
    public int dockHeight;
    public float dockVCenter;
    public boolean hasDefaultData = false;
    public boolean hasDefaultColor = false;
    public boolean hasHalfSelfSet = false;
    public String dataTitle;
    public String filePath;

    public void setDockHeightPercent(float dockHeightPercent) {
        this.dockHeightPercent = dockHeightPercent;
    }

    public void setDockHeight(int dockHeight) {
        this.dockHeight = dockHeight;
    }

    public void setBlurAndDim(int blur, int dim) {
        this.blur = blur;
        this.dim = dim;
    }

    /**
     * Sets the split line along with the dock radius, side size and vertical center, leaving
     * dockTbSize and dockHeight as they were.
     */
    public void setDockLayout(int radius, int lrSize, float halfCutLine, float vCenter) {
        this.dockRadius = radius;
        this.dockLrSize = lrSize;
        this.halfCutLine = halfCutLine;
        this.dockVCenter = vCenter;
    }

    @Deprecated
    public void setDockSizes(int dockRadius, int dockLrSize, int dockTbSize) {
        this.dockRadius = dockRadius;
        this.dockLrSize = dockLrSize;
        this.dockTbSize = dockTbSize;
    }

    public void setColors(int red, int green, int blue, int depth) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.depth = depth;
    }

    public void setSmallBlurredBitmap(Bitmap bitmap) {
        this.smallBlurredBitmap = bitmap;
    }

    /**
     * Copies settings only: bitmaps, scale, saveGallery, blurWall, sharePic, wallPicMode,
     * hasDefaultData, hasDefaultColor, dataTitle and filePath keep this instance's values. Passing
     * null throws NullPointerException.
     */
    public void copyFrom(BlurData data) {
        this.blur = data.blur;
        this.dim = data.dim;
        this.red = data.red;
        this.green = data.green;
        this.blue = data.blue;
        this.depth = data.depth;
        this.halfMode = data.halfMode;
        this.halfType = data.halfType;
        this.hasHalf = data.hasHalf;
        this.wallType = data.wallType;
        this.dockRadius = data.dockRadius;
        this.dockLrSize = data.dockLrSize;
        this.dockTbSize = data.dockTbSize;
        this.dockHeightPercent = data.dockHeightPercent;
        this.dockHeight = data.dockHeight;
        this.halfCutLine = data.halfCutLine;
        this.dockVCenter = data.dockVCenter;
        this.hasHalfSelfSet = data.hasHalfSelfSet;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setHalfMode(boolean isHalf) {
        this.halfMode = isHalf;
    }

    /**
     * Any nonzero dock size sets hasDefaultData, so after one such call this returns true even
     * once resetDockData zeroes the sizes; only reset clears the flag.
     */
    public boolean isDockDataValid() {
        if (dockRadius != 0 || dockLrSize != 0 || dockTbSize != 0) {
                markDefaultData();
            return true;
        }
        return hasDefaultData;
    }

    public void setHalfCutLine(float cutLine) {
        this.halfCutLine = cutLine;
    }

    public void setHalfType(int halfType) {
        this.halfType = halfType;
    }

    public void setDockRadiusAndLrSize(int radius, int lrSize) {
        this.dockRadius = radius;
        this.dockLrSize = lrSize;
    }

    public void setFullBitmap(Bitmap bitmap) {
        this.fullBitmap = bitmap;
    }

    public void setSaveGallery(boolean isSaveGallery) {
        this.saveGallery = isSaveGallery;
    }

    /**
     * Same sticky rule as the dock check, using hasDefaultColor; a fresh instance passes because
     * green, blue and depth default to 100.
     */
    public boolean isColorDataValid() {
        if (red != 0 || green != 0 || blue != 0 || depth != 0 ) {
            markDefaultColor();
            return true;
        }
        return hasDefaultColor;
    }

    public void markDefaultColor() {
        hasDefaultColor = true;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setSmallBitmap(Bitmap bm) {
        smallBitmap = bm;
    }

    public void setWallPicMode(boolean isWallPic) {
        this.wallPicMode = isWallPic;
    }

    public void markDefaultData() {
        hasDefaultData = true;
    }

    public void setDockVCenter(float vCenter) {
        this.dockVCenter = vCenter;
    }

    public void setResultBitmap(Bitmap bitmap) {
        this.resultBitmap = bitmap;
    }

    public int getDockRadius() {
        return dockRadius;
    }

    public int getDockLrSize() {
        return dockLrSize;
    }

    public int getDockTbSize() {
        return dockTbSize;
    }

    public float getDockHeightPercent() {
        return dockHeightPercent;
    }

    /**
     * Half type 0 keeps the height positive and any other type negates it, e.g. dockHeight 120
     * with halfType 1 gives -120.
     */
    public int getDockHeightSigned() {
        if (halfType == 0) {
            return dockHeight;
        } else {
            return dockHeight * -1;
        }
    }

    /**
     * Same test as isDockDataValid but without marking hasDefaultData.
     */
    public boolean hasDockSize() {
        return dockLrSize != 0 || dockRadius != 0 || dockTbSize != 0;
    }

    public boolean isHalfMode() {
        return halfMode;
    }

    public int getHalfType() {
        return halfType;
    }

    public float getHalfCutLine() {
        return halfCutLine;
    }

    public Bitmap getSmallBlurredBitmap() {
        return smallBlurredBitmap;
    }

    public Bitmap getFullBitmap() { return fullBitmap;   }

    public Bitmap getSmallBitmap() {
        return smallBitmap;
    }

    public Bitmap getResultBitmap() { return resultBitmap; }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Clears settings, flags and three bitmaps, but leaves smallBlurredBitmap, scale, halfCutLine,
     * dockVCenter, sharePic, dataTitle and filePath untouched.
     */
    public void reset() {
        this.blur = 0;
        this.dim = 0;
        this.red = 0;
        this.green = 0;
        this.blue = 0;
        this.depth = 0;
        this.saveGallery = true;
        this.blurWall = false;
        this.wallPicMode = false;
        fullBitmap = null;
        smallBitmap = null;
        resultBitmap = null;
        this.halfMode = false;
        this.halfType = 0;
        this.hasHalf = false;
        this.wallType = 0;
        this.dockRadius = 0;
        this.dockLrSize = 0;
        this.dockTbSize = 0;
        this.dockHeightPercent = 0;
        this.dockHeight = 0;
        this.hasDefaultData = false;
        this.hasDefaultColor = false;
        this.hasHalfSelfSet = false;
    }

    /**
     * Zeroes only the dock sizes and height; hasDefaultData, dockVCenter and halfCutLine are kept,
     * so isDockDataValid may still return true.
     */
    public void resetDockData() {
        this.dockRadius = 0;
        this.dockLrSize = 0;
        this.dockTbSize = 0;
        this.dockHeightPercent = 0;
        this.dockHeight = 0;
    }

}
