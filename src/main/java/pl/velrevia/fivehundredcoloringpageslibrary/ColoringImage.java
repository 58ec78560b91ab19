/*
 * Pairs a page's name with the drawable resource id that choosers return and tests decode.
 */
package pl.velrevia.fivehundredcoloringpageslibrary;

/**
 * One coloring page: its name and its drawable.
 */
public class ColoringImage
{
	public String name;
	public int resId;

	public ColoringImage(String name, int resId)
	{
		this.name = name;
		this.resId = resId;
	}
}
