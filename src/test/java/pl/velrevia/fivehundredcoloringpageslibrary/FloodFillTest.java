/*
 * Builds a page whose open area is one corridor that doubles back up and down, floods it from a
 * corner through PixelBuffer, and checks that every white pixel was reached.
 */
package pl.velrevia.fivehundredcoloringpageslibrary;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class FloodFillTest {

    @Test
    public void fillFollowsAWindingRegionThatRunsBackUpAndDown() {
        // a serpentine corridor: black walls hang from the top and stand from the bottom in turn
        int size = 600;
        Bitmap page = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        // Walls stand at x = 3, 6, …, 594 with two-pixel corridors between them; odd walls cover
        // rows 1 to 599 and leave the top open, while even walls cover rows 0 to 598 and leave the
        // bottom open.
        for (int x = 3; x < size - 3; x += 3)
            for (int y = 0; y < size - 1; y++)
                page.setPixel(x, x % 2 == 0 ? y : y + 1, Color.BLACK);
        PixelBuffer pixels = new PixelBuffer(page);

        // The seed (0, 0) lies in the open strip of columns 0 to 2, left of the first wall.
        new FloodFill().fill(0, 0, pixels, Color.RED, false);
        Bitmap filled = pixels.getBitmap();
        // Column 599 lies past the last wall at 594, so it is reached only at the corridor's far
        // end.
        assertEquals(Color.RED, filled.getPixel(size - 1, size - 1));
        assertEquals(Color.RED, filled.getPixel(size / 2 + 1, 0));
        // (3, 5) is on an odd wall covering rows 1 to 599, so it must stay black.
        assertEquals(Color.BLACK, filled.getPixel(3, 5));
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++)
                assertFalse(filled.getPixel(x, y) == Color.WHITE);
    }
}
