/*
 * Robolectric tests for MainActivity, the coloring screen: the startup page, autosave on leaving,
 * fill by tap, undo, pinch and drag, pipette, random page, export with and without storage
 * permission, rotation, the info screen and swatch shape. Most tests start on PageHelper's 40x30
 * grid through the autosave. Taps are aimed at page pixels through the view's image matrix, so the
 * same pixel is hit at any zoom. Library pages are recognised by decoding every resource of the
 * given difficulties and comparing pixels.
 */
package pl.velrevia.a500coloringpages;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.ImageButton;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.Locale;

import pl.velrevia.fivehundredcoloringpageslibrary.Category;
import pl.velrevia.fivehundredcoloringpageslibrary.ColoringBookView;
import pl.velrevia.fivehundredcoloringpageslibrary.ColoringImage;
import pl.velrevia.fivehundredcoloringpageslibrary.ImageLibrary;
import pl.velrevia.fivehundredcoloringpageslibrary.InfoActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.velrevia.a500coloringpages.PageHelper.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Returns true on the first page whose pixels match, and false when none matches or no
     * difficulty is passed.
     */
    static boolean isLibraryPage(Bitmap shown, Category.Difficulty... difficulties) {
        for (Category.Difficulty difficulty : difficulties)
            for (Category category : new ImageLibrary(difficulty).categories)
                for (ColoringImage image : category.images)
                    if (samePixels(shown, BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), image.resId)))
                        return true;
        return false;
    }

    /**
     * The swatch background must be a ColorDrawable, or the cast throws.
     */
    static int swatch(MainActivity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void opensOnAnEasyPageWithBothSwatchesInTheCurrentColour() throws Exception {
        // No autosave is written here, and the page shown must be an easy library page.
        MainActivity activity = startOn(null).get();
        ColoringBookView view = activity.findViewById(R.id.coloringView);
        assertTrue(isLibraryPage(shown(view), Category.Difficulty.easy));
        assertEquals(view.getColor(), swatch(activity, R.id.crayonBackground));
        assertEquals(view.getColor(), swatch(activity, R.id.pipetteBackground));

        // an autosave that does not decode falls through to a fresh easy page
        try (FileOutputStream out = new FileOutputStream(autosaveFile())) {
            // Writes bytes that do not form an image.
            out.write("not a picture".getBytes());
        }
        view = startOn(null).get().findViewById(R.id.coloringView);
        assertTrue(isLibraryPage(shown(view), Category.Difficulty.easy));
    }

    @Test
    public void leavingTheScreenSavesThePageAndTheNextStartShowsIt() throws Exception {
        ActivityController<MainActivity> controller = startOn(gridPage());
        ColoringBookView view = controller.get().findViewById(R.id.coloringView);
        // The tap fills the cell around (15, 15), which is bounded by the lines at 10 and 20 on
        // both axes.
        tapPixel(view, 15, 15);
        // Pause then stop is the leaving path; the autosave file must hold the fill as soon as it
        // returns.
        controller.pause().stop();

        Bitmap saved = BitmapFactory.decodeFile(autosaveFile().getPath());
        assertEquals(view.getColor(), saved.getPixel(15, 15));
        ColoringBookView next = startOn(null).get().findViewById(R.id.coloringView);
        assertEquals(view.getColor(), shown(next).getPixel(15, 15));
        // A pixel in another cell is still white, so only the tapped region was saved as filled.
        assertEquals(Color.WHITE, shown(next).getPixel(5, 5));
    }

    @Test
    public void aTapFillsTheTappedRegionAndLinesStay() throws Exception {
        ColoringBookView view = startOn(gridPage()).get().findViewById(R.id.coloringView);
        tapPixel(view, 15, 15);
        Bitmap page = shown(view);
        // The whole cell from 11 to 19 is filled, corner to corner.
        assertEquals(view.getColor(), page.getPixel(11, 11));
        assertEquals(view.getColor(), page.getPixel(19, 19));
        // The line at x 10 stays black, and the next cell, at x 21, stays white.
        assertEquals(Color.BLACK, page.getPixel(10, 15));
        assertEquals(Color.WHITE, page.getPixel(21, 15));

        // A tap on the line pixel at (10, 5) changes nothing, because FloodFill never starts on
        // pure black.
        tapPixel(view, 10, 5);
        assertTrue(page.sameAs(shown(view)));
    }

    @Test
    public void undoGivesTheRegionItsColourBackThenSaysTheQueueIsEmpty() throws Exception {
        MainActivity activity = startOn(gridPage()).get();
        ColoringBookView view = activity.findViewById(R.id.coloringView);
        int first = view.getColor();
        tapPixel(view, 15, 15);
        // After applyColor, the next tap repaints the same cell in red.
        activity.applyColor(Color.RED);
        tapPixel(view, 15, 15);
        // This no-op tap on a line must add no undo step, because the first undo below is expected
        // to reverse the red fill.
        tapPixel(view, 10, 5);

        activity.findViewById(R.id.btnUndo).performClick();
        assertEquals(first, shown(view).getPixel(15, 15));
        activity.findViewById(R.id.btnUndo).performClick();
        // The second undo brings back the untouched grid.
        assertTrue(gridPage().sameAs(shown(view)));
        activity.findViewById(R.id.btnUndo).performClick();
        // A third undo finds the queue empty and shows exactly this toast text.
        assertEquals("Undo queue empty", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Copies the image matrix into the nine-value array that the Matrix index constants read.
     */
    static float[] matrix(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void pinchZoomsWithinMaxZoomDragPansWithinBoundsAndTapsHitTheFingersPixel() throws Exception {
        ColoringBookView view = startOn(gridPage()).get().findViewById(R.id.coloringView);
        // The scale at which the page first fits the view.
        float baseScale = matrix(view)[Matrix.MSCALE_X];
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        // Spans 180, 220 and 330 from a fixed first finger; the expected factor 1.5 equals 330 /
        // 220.
        pinch(view, cx, cy, 180, 220, 330, 330);
        assertEquals(baseScale * 1.5f, matrix(view)[Matrix.MSCALE_X], 0.01f);
        // Zooming changes only the matrix, never the page's pixels.
        assertTrue(samePixels(gridPage(), shown(view)));

        // A drag 1000 pixels to the right would move the page past its left edge, so translation
        // is clamped to 0.
        drag(view, 100, 100, 1100);
        assertEquals(0f, matrix(view)[Matrix.MTRANS_X], 0.01f);
        // After the clamp, pixel (15, 15) must still be on screen for the tap to reach it.
        float[] point = onScreen(view, 15, 15);
        assertTrue(point[0] > 0 && point[0] < view.getWidth() && point[1] > 0 && point[1] < view.getHeight());
        tap(view, point[0], point[1]);
        // The tap, mapped through the zoomed matrix, fills the intended cell and no other.
        assertEquals(view.getColor(), shown(view).getPixel(15, 15));
        assertEquals(Color.WHITE, shown(view).getPixel(5, 5));

        drag(view, 100, 100, -5000);
        // A far drag to the left clamps the page's right edge to the view's right edge:
        // translation is the view width minus the scaled page width, 40 times the base scale times
        // 1.5.
        assertEquals(view.getWidth() - 40 * baseScale * 1.5f, matrix(view)[Matrix.MTRANS_X], 0.1f);

        for (int i = 0; i < 6; i++) pinch(view, cx, cy, 180, 220, 330, 330);
        // Seven pinches of 1.5 would reach about 17 times the base scale, since 1.5 to the seventh
        // power is about 17.1; the assertion expects the cap of 12.
        assertEquals(baseScale * 12f, matrix(view)[Matrix.MSCALE_X], 0.01f);
    }

    @Test
    public void pipettePicksTheTappedColourOnce() throws Exception {
        Bitmap page = gridPage();
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Paints the cell from 11 to 19 red, giving the pipette a colour to sample.
        new Canvas(page).drawRect(11, 11, 20, 20, red);
        MainActivity activity = startOn(page).get();
        ColoringBookView view = activity.findViewById(R.id.coloringView);

        activity.findViewById(R.id.btnPipette).performClick();
        // In pipette mode the tap samples the colour and does not fill.
        tapPixel(view, 15, 15);
        assertEquals(Color.RED, view.getColor());
        assertEquals(Color.RED, swatch(activity, R.id.crayonBackground));
        assertEquals(Color.RED, swatch(activity, R.id.pipetteBackground));
        assertEquals(Color.WHITE, shown(view).getPixel(5, 5));

        // The pipette works only once: the next tap fills again, now in the sampled red.
        tapPixel(view, 5, 5);
        assertEquals(Color.RED, shown(view).getPixel(5, 5));
    }

    @Test
    public void randomAsksThenYesOpensALibraryPageAndNoKeepsThePage() throws Exception {
        MainActivity activity = startOn(gridPage()).get();
        ColoringBookView view = activity.findViewById(R.id.coloringView);
        activity.findViewById(R.id.btnRandom).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.ask_for_random), shadowOf(dialog).getMessage().toString());
        // No closes the question and keeps the current page.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(gridPage().sameAs(shown(view)));

        activity.findViewById(R.id.btnRandom).performClick();
        // Yes loads a random page, which may come from any difficulty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(isLibraryPage(shown(view), Category.Difficulty.values()));
    }

    @Test
    public void exportSavesThePageToTheGalleryAndBlinks() throws Exception {
        MainActivity activity = startOn(gridPage()).get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // The export is expected to insert its first image at this media URI; the stream
        // registered for it collects the bytes written.
        shadowOf(activity.getContentResolver()).registerOutputStream(
                Uri.parse("content://media/external/images/media/1"), written);

        activity.findViewById(R.id.btnExport).performClick();
        Bitmap exported = BitmapFactory.decodeByteArray(written.toByteArray(), 0, written.size());
        // The exported image keeps the page's own size of 40 by 30, not the view's size.
        assertEquals(40, exported.getWidth());
        assertEquals(30, exported.getHeight());
        // The export button blinks through an animation set on it.
        assertNotNull(activity.findViewById(R.id.btnExport).getAnimation());
    }

    @Test
    public void exportWithoutPermissionAsksForItAndSavesNothing() throws Exception {
        MainActivity activity = startOn(gridPage()).get();
        // No permission is granted in this test.
        activity.findViewById(R.id.btnExport).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Storage access required to export a photo", shadowOf(dialog).getTitle().toString());
        // Compared character by character, so the resource text must match exactly, spacing
        // included.
        assertEquals("Try exporting when you grant  storage permission", shadowOf(dialog).getMessage().toString());
        // Nothing is inserted into the content resolver, and the button does not blink.
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        assertNull(activity.findViewById(R.id.btnExport).getAnimation());

        // OK on the explanation dialog is what issues the system request for storage access.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void rotateTurnsThePageAndButtonsAndUndoStillHitsTheRegion() throws Exception {
        MainActivity activity = startOn(gridPage()).get();
        ColoringBookView view = activity.findViewById(R.id.coloringView);
        ImageButton rotate = activity.findViewById(R.id.btnRotate);
        tapPixel(view, 15, 15);

        rotate.performClick();
        Bitmap turned = shown(view);
        // Rotating the 40x30 page gives 30x40.
        assertEquals(30, turned.getWidth());
        assertEquals(40, turned.getHeight());
        // The filled pixel at (15, 15) is checked at (29 - 15, 15), which is (14, 15); 29 is the
        // last column of the 30-wide turned page.
        assertEquals(view.getColor(), turned.getPixel(29 - 15, 15));
        // The buttons turn with the page: the info button is rotated by 90 degrees and the rotate
        // icon is swapped.
        assertEquals(90f, activity.findViewById(R.id.btnInfo).getRotation(), 0f);
        assertEquals(R.drawable.menuicon_rotate_mirror, shadowOf(rotate.getDrawable()).getCreatedFromResId());

        // Undo after rotating still clears the turned cell, so the undo record follows the
        // rotation.
        activity.findViewById(R.id.btnUndo).performClick();
        assertEquals(Color.WHITE, shown(view).getPixel(29 - 15, 15));

        rotate.performClick();
        // A second turn restores the original orientation and, together with the undo, the bare
        // grid.
        assertTrue(gridPage().sameAs(shown(view)));
        assertEquals(0f, activity.findViewById(R.id.btnInfo).getRotation(), 0f);
        assertEquals(R.drawable.menuicon_rotate, shadowOf(rotate.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void infoOpensTheInfoScreenGermanGetsItsOwnImageAndATapClosesIt() throws Exception {
        MainActivity activity = startOn(null).get();
        activity.findViewById(R.id.btnInfo).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());

        // The default locale is changed on each pass and restored in finally, so later tests keep
        // their locale.
        Locale locale = Locale.getDefault();
        try {
            for (Locale language : new Locale[] {Locale.ENGLISH, Locale.GERMAN}) {
                Locale.setDefault(language);
                InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
                ImageView image = info.findViewById(R.id.infoImage);
                // German gets info_de, and English gets the plain info image.
                assertEquals(language == Locale.GERMAN ? R.drawable.info_de : R.drawable.info,
                        shadowOf(image.getDrawable()).getCreatedFromResId());
                image.performClick();
                assertTrue(info.isFinishing());
            }
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void swatchesAreSquare() throws Exception {
        MainActivity activity = startOn(null).get();
        for (int id : new int[] {R.id.crayonBackground, R.id.pipetteBackground}) {
            // A non-zero width is required first, so the equality below cannot pass on a 0x0 view.
            assertTrue(activity.findViewById(id).getWidth() > 0);
            assertEquals(activity.findViewById(id).getWidth(), activity.findViewById(id).getHeight());
        }
    }
}
