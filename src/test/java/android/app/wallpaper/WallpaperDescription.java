package android.app.wallpaper;

/**
 * Host stand-in: Robolectric 4.18.1's wallpaper shadow names this class, which android-all 15 lacks.
 */
public final class WallpaperDescription {
}
