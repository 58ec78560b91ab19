package pl.velrevia.fivehundredcoloringpageslibrary;

public class LogConstants
{
	// tag for anything using android.util.Log
	public static String logTag = "500ColoringPages";
}
