/*
 * Hosts a coloring page view and wires the toolbar buttons to color choice, page loading, export,
 * undo and rotation. On create it tries to restore the page from savedImageName in the app's
 * external files directory, falls back to an easy page from ImageChooser, and onStop writes the
 * page back to that same file. Colors arrive from the picker activity result, the in-place picker
 * dialog and the pipette callback onColorPicked, and all of them pass through applyColor. The
 * parity of rotationCount records whether the view is turned, and pages loaded later are turned to
 * match through restoreRotation.
 */
package pl.velrevia.a500coloringpages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;

import java.io.File;
import java.util.Random;

import pl.velrevia.fivehundredcoloringpageslibrary.ColorPickTarget;
import pl.velrevia.fivehundredcoloringpageslibrary.ColorPickerActivity;
import pl.velrevia.fivehundredcoloringpageslibrary.ColoringBookView;
import pl.velrevia.fivehundredcoloringpageslibrary.Difficulty;
import pl.velrevia.fivehundredcoloringpageslibrary.ImageChooser;
import pl.velrevia.fivehundredcoloringpageslibrary.InfoActivity;
import pl.velrevia.updatedcolorpicker.ColorPicker;
import pl.velrevia.updatedcolorpicker.SaturationBar;
import pl.velrevia.updatedcolorpicker.ValueBar;

public class MainActivity extends ColorPickTarget {

    /**
     * The same file name is used for loading in onCreate and saving in onStop, so the page
     * persists across restarts.
     */
    public static String savedImageName = "500Coloring.png";

    /**
     * Counts rotate presses and is never reset; an odd value means the view and buttons are
     * currently turned 90 degrees.
     */
    private int rotationCount=0;

    // Re-applies the rotation to a freshly loaded page when the view is currently rotated
    private void restoreRotation(){
        // After three presses, for example, 3 % 2 == 1, so the new page gets the same 90 degree
        // turn; even counts leave it as loaded.
        if (rotationCount%2 == 1){
            ColoringBookView view = (ColoringBookView) findViewById(R.id.coloringView);
            view.rotate(90f);
        }
    }

    /**
     * Shows an in-place picker built from ColorPicker with saturation and value bars, as an
     * alternative to the full ColorPickerActivity.
     */
    private void showColorPickerDialog(){
        View view = getLayoutInflater().inflate(R.layout.colorpickerdialoglayout,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.app.AlertDialog.THEME_HOLO_DARK);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        // The display size is read so the dialog window can be stretched to the full screen once
        // it is shown.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point(0,0);
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        dialog.show();
        dialog.getWindow().setLayout(width, height);

        // These views belong to the inflated dialog layout, so they are looked up on the dialog
        // after show() rather than on the activity.
        final ColorPicker picker = (ColorPicker) dialog.findViewById(R.id.picker);
        SaturationBar sBar = (SaturationBar) dialog.findViewById(R.id.saturationbar);
        ValueBar vBar = (ValueBar) dialog.findViewById(R.id.valuebar);

        // The old color button previews the view's current color and only dismisses the dialog,
        // leaving the color unchanged.
        Button oldColor = (Button) dialog.findViewById(R.id.selectOldColor);
        int selectedColor = ((ColoringBookView)findViewById(R.id.coloringView)).getColor();
        oldColor.setBackgroundColor(selectedColor);
        oldColor.setTextColor(contrastingTextColor(selectedColor));

        final Button newColor = (Button) dialog.findViewById(R.id.selectNewColor);

        newColor.setBackgroundColor(selectedColor);

        // The picker centre does not show the old color, because the old color button already
        // shows it.
        picker.setShowOldCenterColor(false);

        // Linking the bars makes saturation and value changes feed back into the picker's color.
        picker.addSaturationBar(sBar);
        picker.addValueBar(vBar);

        picker.setColor(selectedColor);

        // Tapping the centre of the picker has the same effect as the new color button: apply the
        // color and close the dialog.
        picker.setOnCenterClickedListener(new ColorPicker.OnCenterClickedListener() {
            @Override
            public void onCenterClicked() {
                applyColor(picker.getColor());
                dialog.dismiss();
            }
        });

        // Gives a live preview on the new color button, with its text color recomputed so the
        // label stays readable.
        picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                newColor.setBackgroundColor(color);
                newColor.setTextColor(contrastingTextColor(color));
            }
        });

        newColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyColor(picker.getColor());
                dialog.dismiss();
            }
        });

        oldColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onColorPicked(int color) {
        applyColor(color);
        pickerMode = false;
    }

    /**
     * Only the RGB channels are tested, so a transparent black (alpha 0) is also replaced, and
     * Color.rgb returns an opaque color.
     */
    public void applyColor(int color){
        // Pure black is replaced by a near-black color
        if (Color.red(color)==0&&Color.blue(color)==0&&Color.green(color)==0)
            color = Color.rgb(1,1,1);

        // Both swatches are updated so the crayon and pipette buttons always show the active
        // color, and pickerMode is cleared on every apply.
        findViewById(R.id.crayonBackground).setBackgroundColor(color);
        findViewById(R.id.pipetteBackground).setBackgroundColor(color);
        ((ColoringBookView)findViewById(R.id.coloringView)).setColor(color);
        pickerMode = false;
    }

    /**
     * Picks black or white text from the channel sum, which ranges from 0 to 765. Yellow gives
     * 255+255+0=510, which is over 300, so the text is black; pure blue gives 255, so the text is
     * white.
     */
    public int contrastingTextColor(int bgColor){
        int r = Color.red(bgColor);
        int g = Color.green(bgColor);
        int b = Color.blue(bgColor);
        int crgb = 255;
        if (r+g+b>300)
            crgb = 0;
        return Color.rgb(crgb,crgb,crgb);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker mode is cleared for every returned result, including cancelled ones.
        pickerMode = false;
        // Only a picked-color result is applied; if the extra is missing, yellow is used.
        if(requestCode == ColorPickerActivity.requestColorPick && resultCode == ColorPickerActivity.resultColorPicked){
            int color = data.getIntExtra(ColorPickerActivity.extraSelectedColor,Color.YELLOW);

            if (Color.red(color)==0&&Color.blue(color)==0&&Color.green(color)==0)
                color = Color.rgb(1,1,1);

            applyColor(color);
        }

        // Handles a page chosen in the library; if the id extra is missing, a random easy page is
        // loaded instead, and then the current rotation is reapplied.
        if (requestCode == ImagesLibraryActivity.pickRequestCode && resultCode == ImagesLibraryActivity.resultCodeSelected){
            ImageChooser chooser = new ImageChooser(Difficulty.Level.easy);
            int imageId = data.getIntExtra(ImagesLibraryActivity.selectedImageIdExtra, chooser.pickImageId());
            ColoringBookView cbv = (ColoringBookView) findViewById(R.id.coloringView);
            cbv.loadFromResource(imageId);
            restoreRotation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Stays false if loadFromFile returns false or throws, which triggers the fallback load
        // below.
        boolean loaded = false;
        ImageChooser chooser = new ImageChooser(Difficulty.Level.easy);
        // The fallback page is chosen up front but used only when restoring the saved file fails.
        int imageId = chooser.pickImageId();

        // Syncs the two swatches with the view's initial color.
        applyColor(((ColoringBookView) findViewById(R.id.coloringView)).getColor());

        // Both Exception and Error are caught, so a failure while reading the saved page, such as
        // running out of memory, falls back to a fresh page instead of crashing.
        try {
            File file = new File(getExternalFilesDir(null), savedImageName);
            ColoringBookView cbv = (ColoringBookView) findViewById(R.id.coloringView);
            loaded = cbv.loadFromFile(file);
            // Logged whenever loadFromFile returns, whether it reported success or not.
            Log.d("500ColoringPages", "Loaded:" + file.toString());
        }
        catch (Exception e){
            Log.d("500ColoringPages", "onCreate() exception "+e.toString());
        }
        catch (Error er){
            Log.d("500ColoringPages", "onCreate() error "+er.toString());
        }

        if (!loaded) {
            ColoringBookView cbv = (ColoringBookView) findViewById(R.id.coloringView);
            cbv.loadFromResource(imageId);
        }

        ((ColoringBookView) findViewById(R.id.coloringView)).setParent(this);
        // The low-profile flag dims the system bars while coloring.
        findViewById(R.id.coloringView).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        findViewById(R.id.btnInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,InfoActivity.class);
                startActivity(intent);
            }
        });
        // Arms pickerMode; the picked color comes back through onColorPicked.
        findViewById(R.id.btnPipette).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerMode = true;
            }
        });
        // Opens the full picker activity with the current color; the answer is handled in
        // onActivityResult.
        findViewById(R.id.btnColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ColorPickerActivity.class);
                ColoringBookView cbv = (ColoringBookView) findViewById(R.id.coloringView);
                int currentColor = cbv.getColor();
                intent.putExtra(ColorPickerActivity.extraCurrentColor,currentColor);
                startActivityForResult(intent,ColorPickerActivity.requestColorPick);
            }
        });
        findViewById(R.id.btnOpen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,ImagesLibraryActivity.class);
                startActivityForResult(intent,ImagesLibraryActivity.pickRequestCode);
            }
        });
        findViewById(R.id.btnColor2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPickerDialog();
            }
        });
        // Asks for confirmation before replacing the current page with a random one.
        findViewById(R.id.btnRandom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.ask_for_random).setTitle(R.string.app_name);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ImageChooser chooser;
                        Random rnd = new Random();
                        // nextInt(3) returns 0, 1 or 2 with equal chance: 1 gives medium, 2 gives
                        // hard, and 0 falls to the default, easy.
                        int r = rnd.nextInt(3);
                        switch (r){
                            case 1:
                                chooser = new ImageChooser(Difficulty.Level.medium);
                                break;
                            case 2:
                                chooser = new ImageChooser(Difficulty.Level.hard);
                                break;
                            default:
                                chooser = new ImageChooser(Difficulty.Level.easy);
                        }
                        int imageId = chooser.pickImageId();
                        ColoringBookView cbv = (ColoringBookView) findViewById(R.id.coloringView);
                        cbv.loadFromResource(imageId);
                        restoreRotation();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
        findViewById(R.id.btnExport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timestamp gives each export its own file name.
                String savedName = "500ColoringPages_Page_"+System.currentTimeMillis()+".png";

                // From API 23 on, saveToGallery is used, and the export button flashes only when
                // it returns true.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ColoringBookView cbv = (ColoringBookView) findViewById(R.id.coloringView);
                    boolean allDrawn = cbv.saveToGallery(savedName, MainActivity.this, MainActivity.this);
                    if (allDrawn){
                        // The alpha runs from 1 to 0 over 300 ms and then reverses once, so the
                        // button fades out and back in over 600 ms.
                        Animation animation = new AlphaAnimation(1.0f,0.0f);
                        animation.setDuration(300);
                        animation.setInterpolator(new LinearInterpolator());
                        animation.setRepeatCount(1);
                        animation.setRepeatMode(Animation.REVERSE);
                        findViewById(R.id.btnExport).startAnimation(animation);
                    }
                }
                else {
                    // Before API 23 the page is written through exportImage instead.
                    ColoringBookView cbv = (ColoringBookView) findViewById(R.id.coloringView);
                    cbv.exportImage(savedName, true);
                }
            }
        });
        findViewById(R.id.btnUndo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColoringBookView cbv = (ColoringBookView) findViewById(R.id.coloringView);
                cbv.undo();
            }
        });
        findViewById(R.id.btnRotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColoringBookView cbv = (ColoringBookView) findViewById(R.id.coloringView);
                // The post-increment tests the old count. At 0 the view turns 90 degrees and the
                // count becomes 1; the next press sees 1 and turns it a further 270 degrees,
                // completing 360 and restoring the upright page, while the buttons go back to 0.
                if (rotationCount++%2 == 0){
                    cbv.rotate(90f);
                    findViewById(R.id.btnInfo).setRotation(90f);
                    findViewById(R.id.btnOpen).setRotation(90f);
                    findViewById(R.id.btnRandom).setRotation(90f);
                    findViewById(R.id.btnColor).setRotation(90f);
                    findViewById(R.id.btnPipette).setRotation(90f);
                    ((ImageButton)findViewById(R.id.btnRotate)).setImageResource(R.drawable.menuicon_rotate_mirror);
                    findViewById(R.id.btnRotate).setRotation(90f);
                    findViewById(R.id.btnUndo).setRotation(90f);
                    findViewById(R.id.btnExport).setRotation(90f);
                }
                else {
                    cbv.rotate(270f);
                    findViewById(R.id.btnInfo).setRotation(0f);
                    findViewById(R.id.btnOpen).setRotation(0f);
                    findViewById(R.id.btnRandom).setRotation(0f);
                    findViewById(R.id.btnColor).setRotation(0f);
                    findViewById(R.id.btnPipette).setRotation(0f);
                    ((ImageButton)findViewById(R.id.btnRotate)).setImageResource(R.drawable.menuicon_rotate);
                    findViewById(R.id.btnRotate).setRotation(0f);
                    findViewById(R.id.btnUndo).setRotation(0f);
                    findViewById(R.id.btnExport).setRotation(0f);
                }
            }
        });
    }


    /**
     * Saves the page to the file that onCreate restores from, so work survives the activity being
     * stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Both Exception and Error are only logged, so a failed save never crashes the app on
        // stop.
        try {
            File file = new File(getExternalFilesDir(null), savedImageName);
            ColoringBookView cbv = (ColoringBookView) findViewById(R.id.coloringView);
            cbv.exportToFile(file);
            Log.d("500ColoringPages", "Saved:" + file.toString());
        } catch (Exception e) {
            Log.d("500ColoringPages","onStop() Exception "+e.toString());
        } catch (Error er){
            Log.d("500ColoringPages","onStop() Error "+er.toString());
        }
    }
}
