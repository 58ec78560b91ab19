/*
 * Builds the library for one level by passing the level's enum name to
 * Category.difficultyFromString. Each pick flattens every category's pages into a single list and
 * returns the drawable id of a uniformly random entry.
 */
package pl.velrevia.fivehundredcoloringpageslibrary;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Picks a random page of one difficulty, from any of its categories.
 */
public class ImageChooser
{
	private ImageLibrary library;
	private Random random = new Random();

	public ImageChooser(Difficulty.Level level)
	{
		library = new ImageLibrary(Category.difficultyFromString(level.name()));
	}

	public int pickImageId()
	{
		List<ColoringImage> images = new ArrayList<ColoringImage>();
		for(Category category : library.categories)
			images.addAll(category.images);
		// nextInt throws if the flattened list is empty.
		return images.get(random.nextInt(images.size())).resId;
	}
}
