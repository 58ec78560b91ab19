package pl.velrevia.fivehundredcoloringpageslibrary;

import android.app.Activity;

/**
 * Host of a ColoringBookView; the view reads pickerMode on every tap.
 */
public abstract class ColorPickTarget extends Activity
{
	// called with the color picked from the coloring book
	public abstract void onColorPicked(int color);
	
	// when active, the OnClick event of the coloring book is hijacked to do color picking
	public boolean pickerMode = false;
}
