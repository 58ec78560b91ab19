/*
 * Holds a category's name, icon resource and fixed page list, and turns a difficulty name into the
 * matching Category.Difficulty constant.
 */
package pl.velrevia.fivehundredcoloringpageslibrary;

import java.util.Arrays;
import java.util.List;

/**
 * A named group of pages of one difficulty, shown in the library by its icon.
 */
public class Category
{
	public enum Difficulty { easy, medium, hard }

	/**
	 * Enum valueOf needs an exact match: "easy" works, while "Easy" throws
	 * IllegalArgumentException and null throws NullPointerException.
	 */
	public static Difficulty difficultyFromString(String difficulty)
	{
		return Difficulty.valueOf(difficulty);
	}

	public String name;
	public int iconResId;
	public List<ColoringImage> images;

	public Category(String name, int iconResId, ColoringImage... images)
	{
		this.name = name;
		this.iconResId = iconResId;
		this.images = Arrays.asList(images);
	}
}
