/*
 * Shared by the tests to build and save pages, start MainActivity on a page, compare bitmaps and
 * synthesise touches. startOn writes the page as the autosave before the activity is built, so
 * MainActivity opens it during setup. Taps are aimed at page pixels by mapping pixel centres
 * through the view's current image matrix. Pinches send a full two-pointer sequence of down, moves
 * and up.
 */
package pl.velrevia.a500coloringpages;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Test pages and touches: a 40x30 page of 9x9 white cells between one-pixel black lines (every
 * tenth row and column), saved where MainActivity reads its autosave.
 */
class PageHelper {
    static Bitmap gridPage() {
        Bitmap page = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 30; y++)
            for (int x = 0; x < 40; x++)
                page.setPixel(x, y, x % 10 == 0 || y % 10 == 0 ? Color.BLACK : Color.WHITE);
        return page;
    }

    static File autosaveFile() {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                MainActivity.savedImageName);
    }

    static void save(Bitmap page, File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the decoded page matches these pixels exactly; the quality value
            // has no effect on PNG.
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** MainActivity on the screen, opened on the given page through its autosave. */
    static ActivityController<MainActivity> startOn(Bitmap page) throws Exception {
        // Null writes nothing and leaves any autosave file that already exists.
        if (page != null) save(page, autosaveFile());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the tasks the activity posted during setup before the caller inspects it.
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    static boolean samePixels(Bitmap a, Bitmap b) {
        int[] pa = new int[a.getWidth() * a.getHeight()];
        int[] pb = new int[b.getWidth() * b.getHeight()];
        // Different widths or pixel counts mean different pages before any pixel is read; with
        // equal widths, equal counts also mean equal heights.
        if (a.getWidth() != b.getWidth() || pa.length != pb.length) return false;
        a.getPixels(pa, 0, a.getWidth(), 0, 0, a.getWidth(), a.getHeight());
        b.getPixels(pb, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // Compares full ARGB values, alpha included.
        return java.util.Arrays.equals(pa, pb);
    }

    static Bitmap shown(ImageView view) {
        // The view must show a BitmapDrawable, otherwise the cast throws.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event whose down time and event time are both now, with no meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** One finger from (x, y) straight across to toX. */
    static void drag(View view, float x, float y, float toX) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, toX, y);
        touch(view, MotionEvent.ACTION_UP, toX, y);
    }

    /** Where the centre of page pixel (x, y) shows on the view. */
    static float[] onScreen(ImageView view, int x, int y) {
        // Adds 0.5 to target the pixel's centre: pixel (15, 15) maps from (15.5, 15.5), so the
        // mapped point stays inside that pixel at any zoom.
        float[] point = {x + 0.5f, y + 0.5f};
        view.getImageMatrix().mapPoints(point);
        return point;
    }

    static void tapPixel(ImageView view, int x, int y) {
        float[] point = onScreen(view, x, y);
        tap(view, point[0], point[1]);
    }

    /** Two fingers on a horizontal line through (cy); the first stays at cx, the second moves to each span. */
    static void pinch(View view, float cx, float cy, float... spans) {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Pointer ids stay fixed across the sequence so the view can track each finger.
        props[0].id = 0;
        props[1].id = 1;
        for (int i = 0; i < spans.length; i++) {
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = cx;
            coords[1].x = cx + spans[i];
            coords[0].y = coords[1].y = cy;
            // The second pointer, at index 1, goes down on the first step and up on the last, with
            // moves in between; for spans 180, 220 and 330 it goes down 180 to the right, moves to
            // 220 and lifts at 330.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : i == spans.length - 1 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            // The first finger goes down alone before the second joins it.
            if (i == 0) touch(view, MotionEvent.ACTION_DOWN, coords[0].x, cy);
            // Both pointers are reported in every event, including the step where the second one
            // lifts.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
            // After the second finger lifts, the first lifts too, which ends the gesture.
            if (i == spans.length - 1) touch(view, MotionEvent.ACTION_UP, coords[0].x, cy);
        }
    }
}
