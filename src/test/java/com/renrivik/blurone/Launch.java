package com.renrivik.blurone;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.renrivik.blurone.codec.CryptoStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import payserver.PayServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a tap on its icon would: a wallpaper made in code, the pay-server stand-in on
 * 127.0.0.1 with CryptoStore's pay URLs pointed at it, MainActivity created, started and resumed,
 * and the enter animation played through.
 */
public class Launch {
    /** The wallpaper's sides, on purpose not multiples of 4. */
    public static final int WALL_WIDTH = 330, WALL_HEIGHT = 482;
    public static PayServer server;

    public static MainActivity launch() throws Exception {
        WallpaperManager.getInstance(RuntimeEnvironment.getApplication()).setBitmap(wallpaper());
        // a phone has its Pictures folder
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).mkdirs();
        if (server == null) {
            server = PayServer.start();
        }
        CryptoStore.payInfoUrl = server.url("/pay/payinfo");
        CryptoStore.createOrderUrl = server.url("/pay/createorder");
        CryptoStore.resetUrl = server.url("/pay/reset");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1500);
        return activity;
    }

    /** A checkerboard of 40 px squares in two colours. */
    public static Bitmap wallpaper() {
        Bitmap bitmap = Bitmap.createBitmap(WALL_WIDTH, WALL_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int y = 0; y < WALL_HEIGHT; y += 40) {
            for (int x = 0; x < WALL_WIDTH; x += 40) {
                paint.setColor((x + y) / 40 % 2 == 0 ? 0xFF1E88E5 : 0xFFFFC107);
                canvas.drawRect(x, y, x + 40, y + 40, paint);
            }
        }
        return bitmap;
    }

    /** Runs the main looper's clock forward, animations included. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper, its clock running, until the app's answer has arrived, or fails after 10 s. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            idle(100);
            Thread.sleep(20);
        }
    }

    /** A user's tap on the view. */
    public static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle(400);
    }

    /** A user's drag across the view, from one height to another. */
    public static void drag(View view, float x, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, toY, 0));
        idle(100);
    }

    /** A user's drag of the bar's thumb to about the given progress; returns where it landed. */
    public static int drag(MainActivity activity, int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
        drag(bar, x, bar.getHeight() / 2f, bar.getHeight() / 2f);
        return bar.getProgress();
    }

    public static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    public static Bitmap shown(MainActivity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /** What the view shows, drawn as the screen would. */
    public static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static File screenshot(View view, String name) throws Exception {
        Bitmap bitmap = draw(view);
        File file = new File("target", name).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
