/*
 * Recolours one connected region of a PixelBuffer by working directly on its pixel array, with
 * each row found through rowOffsets. Each seed popped from the int stack is widened left and right
 * to the full run of the target colour. That run is painted, and one seed is pushed for each run
 * of target pixels directly above and below it. The stack array and its size are fields that every
 * call reuses, and size is reset at the start of each fill.
 */
package pl.velrevia.fivehundredcoloringpageslibrary;

import android.graphics.Color;

import java.util.Arrays;

/**
 * Scanline flood fill over a PixelBuffer: every pixel 4-connected to the start that has exactly
 * the start's colour gets the new colour. Pending spans sit on an int stack, not the call stack,
 * so a region the size of a page cannot overflow it.
 */
public class FloodFill
{
	private int[] stack = new int[64];
	private int size = 0;

	private void push(int x, int y)
	{
		// Coordinates always go in as pairs, so the array doubles before a pair would not fit; the
		// first 64 ints hold 32 seeds.
		if(size + 2 > stack.length) stack = Arrays.copyOf(stack, stack.length * 2);
		stack[size++] = x;
		stack[size++] = y;
	}

	/**
	 * A start outside the buffer, on pure black (the page's lines, alpha ignored) or already in
	 * color changes nothing. Both callers pass false as the last argument; nothing is built for
	 * true.
	 */
	public void fill(int x, int y, PixelBuffer pixels, int color, boolean unusedOption)
	{
		int width = pixels.getWidth();
		int height = pixels.getHeight();
		if(x < 0 || y < 0 || x >= width || y >= height) return;

		int[] p = pixels.pixels;
		int[] rows = pixels.rowOffsets;
		int target = p[rows[y] + x];
		if(target == color || (Color.red(target) == 0 && Color.green(target) == 0 && Color.blue(target) == 0)) return;

		size = 0;
		push(x, y);
		while(size > 0)
		{
			// Popped in the reverse of push order, y first and then x.
			int sy = stack[--size];
			int sx = stack[--size];
			int row = rows[sy];
			// A seed can be pushed by two spans, or painted by another span before it is popped; a
			// pixel that no longer has the target colour is skipped.
			if(p[row + sx] != target) continue;

			int left = sx;
			while(left > 0 && p[row + left - 1] == target) left--;
			int right = sx;
			while(right < width - 1 && p[row + right + 1] == target) right++;

			boolean spanAbove = false;
			boolean spanBelow = false;
			for(int i = left; i <= right; i++)
			{
				p[row + i] = color;
				// one seed for each run of target pixels in the rows above and below
				if(sy > 0)
				{
					boolean match = p[rows[sy - 1] + i] == target;
					if(match && !spanAbove) push(i, sy - 1);
					spanAbove = match;
				}
				if(sy < height - 1)
				{
					boolean match = p[rows[sy + 1] + i] == target;
					if(match && !spanBelow) push(i, sy + 1);
					spanBelow = match;
				}
			}
		}
		// Reached only after at least the start pixel was painted, so the flag marks a real
		// change.
		pixels.dirty = true;
	}
}
