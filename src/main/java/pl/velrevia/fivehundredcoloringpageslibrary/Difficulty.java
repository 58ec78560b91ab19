/*
 * Holds the screen-side level enum, whose constant names must match Category.Difficulty's.
 */
package pl.velrevia.fivehundredcoloringpageslibrary;

/**
 * Difficulty as the app's screens name it; ImageChooser maps it onto Category.Difficulty.
 */
public class Difficulty
{
	public enum Level { easy, medium, hard }
}
