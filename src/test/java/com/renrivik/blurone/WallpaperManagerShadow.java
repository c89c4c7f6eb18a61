package com.renrivik.blurone;

import android.app.WallpaperManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Host stand-in: Robolectric's WallpaperManager gives no drawable and no desired size; this one
 * gives back the bitmap set with setBitmap, and the screen's height as the desired minimum height,
 * as a phone would. Registered for every test in robolectric.properties.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow extends ShadowWallpaperManager {

    @Implementation
    protected Drawable getDrawable() {
        return getDrawable(WallpaperManager.FLAG_SYSTEM);
    }

    @Implementation
    protected Drawable getDrawable(int which) {
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), getBitmap(which));
    }

    @Implementation
    protected Drawable peekDrawable() {
        return getDrawable();
    }

    @Implementation
    protected int getDesiredMinimumHeight() {
        return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
    }
}
