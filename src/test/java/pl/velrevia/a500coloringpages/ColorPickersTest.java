/*
 * Robolectric tests for MainActivity's two colour choosers: a grid activity started for a result,
 * and a wheel dialog. Each test starts MainActivity on its startup page, opens a chooser, and
 * drives it with clicks, bar values or synthetic touches. It then checks the coloring view's
 * current colour and the swatch backgrounds. The grid's result is passed back to MainActivity by
 * the test itself through receiveResult.
 */
package pl.velrevia.a500coloringpages;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import pl.velrevia.fivehundredcoloringpageslibrary.ColorPickerActivity;
import pl.velrevia.fivehundredcoloringpageslibrary.ColoringBookView;
import pl.velrevia.updatedcolorpicker.ColorPicker;
import pl.velrevia.updatedcolorpicker.ValueBar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.velrevia.a500coloringpages.PageHelper.*;

@RunWith(RobolectricTestRunner.class)
public class ColorPickersTest {

    @Test
    public void theGridOutlinesTheCurrentColourAndATappedCellBecomesIt() throws Exception {
        MainActivity main = startOn(null).get();
        ColoringBookView view = main.findViewById(R.id.coloringView);
        main.findViewById(R.id.btnColor).performClick();
        // The click starts the grid for a result; its intent is reused both to build the grid and
        // to route the result back.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;

        ColorPickerActivity grid = Robolectric.buildActivity(ColorPickerActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        ViewGroup cells = grid.findViewById(R.id.colorPickerLayout);
        // Expects a grid of 14 by 9 cells, 126 in all.
        assertEquals(14 * 9, cells.getChildCount());
        int outlined = 0;
        Button black = null;
        for (int i = 0; i < cells.getChildCount(); i++) {
            GradientDrawable cell = (GradientDrawable) cells.getChildAt(i).getBackground();
            // A stroke wider than one pixel marks the outlined cell; exactly one such cell may
            // exist, and it must carry the view's current colour.
            if (shadowOf(cell).getStrokeWidth() > 1) {
                outlined++;
                assertEquals(view.getColor(), shadowOf(cell).getLastSetColor());
            }
            // Remembers the black cell to tap; if no cell were black, the click below would throw
            // NullPointerException.
            if (shadowOf(cell).getLastSetColor() == Color.BLACK) black = (Button) cells.getChildAt(i);
        }
        assertEquals(1, outlined);

        black.performClick();
        // Advances the main looper's clock by 400 ms, so work that the click posted with a delay
        // runs before finishing is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(grid.isFinishing());
        shadowOf(main).receiveResult(intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        // Tapping black applies rgb(1, 1, 1) rather than pure black; FloodFill never starts on
        // pure black, so pure black paint would turn regions into lines.
        assertEquals(Color.rgb(1, 1, 1), view.getColor());
        assertEquals(Color.rgb(1, 1, 1), ((ColorDrawable) main.findViewById(R.id.crayonBackground).getBackground()).getColor());
    }

    /**
     * Opens the wheel through the second colour button and returns the dialog once the looper has
     * shown it.
     */
    static AlertDialog openWheel(MainActivity main) {
        main.findViewById(R.id.btnColor2).performClick();
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theWheelAppliesTheNewColourFromItsButtonOrCentreAndTheOldButtonKeepsTheColour() throws Exception {
        MainActivity main = startOn(null).get();
        ColoringBookView view = main.findViewById(R.id.coloringView);
        int current = view.getColor();

        AlertDialog dialog = openWheel(main);
        ColorPicker picker = dialog.findViewById(R.id.picker);
        assertEquals(current, picker.getColor());
        ((ValueBar) dialog.findViewById(R.id.valuebar)).setValue(0.5f);
        int changed = picker.getColor();
        assertNotEquals(current, changed);
        assertEquals(changed, ((ColorDrawable) dialog.findViewById(R.id.selectNewColor).getBackground()).getColor());
        // The old-colour button closes the dialog and leaves the view's colour unchanged.
        dialog.findViewById(R.id.selectOldColor).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(current, view.getColor());

        // The dialog opens again on the unchanged colour, so the same value of 0.5 gives the same
        // changed colour to apply.
        dialog = openWheel(main);
        ((ValueBar) dialog.findViewById(R.id.valuebar)).setValue(0.5f);
        dialog.findViewById(R.id.selectNewColor).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(changed, view.getColor());

        dialog = openWheel(main);
        picker = dialog.findViewById(R.id.picker);
        ((ValueBar) dialog.findViewById(R.id.valuebar)).setValue(0.25f);
        int darker = picker.getColor();
        // Half the width is used for both x and y, landing in ColorPicker's centre circle; that
        // down and up pair applies the colour and closes the dialog.
        float centre = picker.getWidth() / 2f;
        touch(picker, MotionEvent.ACTION_DOWN, centre, centre);
        touch(picker, MotionEvent.ACTION_UP, centre, centre);
        assertFalse(dialog.isShowing());
        assertEquals(darker, view.getColor());
        // Both swatches follow the colour applied from the centre.
        assertEquals(darker, ((ColorDrawable) main.findViewById(R.id.pipetteBackground).getBackground()).getColor());
    }
}
