/*
 * The constructor fills the public category list from a switch on difficulty, giving each level
 * two categories of two pages, each with its own drawables. Every construction builds new objects,
 * so code that finds pages through a new library compares them by resource id, not by identity.
 */
package pl.velrevia.fivehundredcoloringpageslibrary;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories of pages that ship with the app for one difficulty.
 */
public class ImageLibrary
{
	public List<Category> categories = new ArrayList<Category>();

	public ImageLibrary(Category.Difficulty difficulty)
	{
		// A null difficulty throws NullPointerException here, because a switch on an enum reads
		// its ordinal.
		switch(difficulty)
		{
		case easy:
			categories.add(new Category("blocks", R.drawable.category_blocks,
					new ColoringImage("square", R.drawable.page_square),
					new ColoringImage("rectangle", R.drawable.page_rectangle)));
			categories.add(new Category("rounds", R.drawable.category_rounds,
					new ColoringImage("circle", R.drawable.page_circle),
					new ColoringImage("ellipse", R.drawable.page_ellipse)));
			break;
		case medium:
			// Order matters here: LibraryTest expects the page from button index 1, then 0, then 1
			// to be medium's first category's second page. It also expects
			// DifficultyBrowserActivity to page through this first category.
			categories.add(new Category("points", R.drawable.category_points,
					new ColoringImage("triangle", R.drawable.page_triangle),
					new ColoringImage("diamond", R.drawable.page_diamond)));
			categories.add(new Category("polygons", R.drawable.category_polygons,
					new ColoringImage("pentagon", R.drawable.page_pentagon),
					new ColoringImage("hexagon", R.drawable.page_hexagon)));
			break;
		case hard:
			categories.add(new Category("stars", R.drawable.category_stars,
					new ColoringImage("star", R.drawable.page_star),
					new ColoringImage("cross", R.drawable.page_cross)));
			categories.add(new Category("arrows", R.drawable.category_arrows,
					new ColoringImage("arrow", R.drawable.page_arrow),
					new ColoringImage("chevron", R.drawable.page_chevron)));
			break;
		}
	}
}
