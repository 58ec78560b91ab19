/*
 * Starts the activity under Robolectric, draws its whole window into an offscreen bitmap and
 * writes that bitmap out as a PNG.
 */
package pl.velrevia.a500coloringpages;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertTrue;

/**
 * The start: runs MainActivity through its lifecycle to the visible screen and saves that screen
 * as target/screen.png. Its name keeps it out of a plain `mvn test`; README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {
    @Test
    public void start() throws Exception {
        // setup() runs the activity through create, start, resume and visible, so the decor view
        // has a size before the bitmap below is sized from it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value is ignored, and try-with-resources closes the
            // file even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getAbsolutePath());
        // This only checks that bytes were written, not what the screen shows.
        assertTrue(file.length() > 0);
    }
}
