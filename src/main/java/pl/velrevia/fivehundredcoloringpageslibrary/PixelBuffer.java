/*
 * Holds a bitmap's ARGB pixels in a flat int array in row-major order, with one spare slot.
 * rowOffsets turns (x,y) into an index, and getBitmap rebuilds a Bitmap from the array when dirty
 * is set, otherwise it returns a cached one.
 */
package pl.velrevia.fivehundredcoloringpageslibrary;

import android.graphics.Bitmap;
import android.util.Log;

public class PixelBuffer
{
	public static Bitmap.Config pixelConfig = Bitmap.Config.ARGB_8888;
	private int width;
	private int height;
	public int pixels[];
	private Bitmap cachedBitmap = null;
	public boolean dirty = false;

	public int[] rowOffsets;
	
	private void computeRowOffsets()
	{
		// Entry y holds y×width, so pixel (x,y) sits at rowOffsets[y]+x. Example: width 100 puts
		// (5,2) at index 205.
		rowOffsets = new int[height + 1];
		for(int i=0;i<height+1;i++)
			rowOffsets[i] = width*i;
	}

	public PixelBuffer(Bitmap bitmap)
	{
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
		this.pixels = new int[(width*height) + 1];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		computeRowOffsets();
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public int getHeight()
	{
		return height;
	}
	
	/**
	 * Returns −1 when the index falls outside either array. An x beyond the row width does not
	 * throw; with width 100, (150,2) reads index 350, which is (50,3).
	 */
	public int getPixel(int x, int y)
	{
		int c;
		try
		{
			c = pixels[rowOffsets[y] + x];
		} catch(Exception e)
		{
			Log.d("pl.velrevia", "getPixel() error. "+e + ". "+ e.getMessage());
			return -1;
		}
		return c;
	}

	
	public Bitmap getBitmap()
	{
		// Code that writes to pixels must set dirty; otherwise the cached Bitmap is returned
		// unchanged.
		if(dirty)
		{
			cachedBitmap = Bitmap.createBitmap(pixels, width, height, pixelConfig);
			dirty = false;
		} else if(cachedBitmap==null)
		{
			cachedBitmap = Bitmap.createBitmap(pixels, width, height, pixelConfig);
		}
		
		return cachedBitmap;
	}
}
