/*
 * Shows a grid of color buttons and returns the one the user taps. onCreate reads the caller's
 * current color, then waits for the first global layout so that the layout's measured size is
 * known before buildGrid adds one button per cell. Each button's listener outlines the tapped cell
 * and, 400 ms later, sets the result and finishes. selectionMade is shared by all listeners, so
 * only the first tap produces a result.
 */
package pl.velrevia.fivehundredcoloringpageslibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;

public class ColorPickerActivity extends Activity
{
	/**
	 * buildGrid takes x from the row index and y from the column index, so the grid is 14 cells
	 * wide and 9 cells tall.
	 */
	public int columns = 9; 
	public int rows = 14;
	public int cellSize;
	public int cellGap;
	
	/**
	 * Set by the first tap on any cell; later taps return at once, so only one result is sent
	 * before the activity closes.
	 */
	public boolean selectionMade = false;
	public int layoutWidth;
	public int layoutHeight;
	
	/**
	 * A caller passes its current color under extraCurrentColor. The pick comes back under
	 * extraSelectedColor with result code resultColorPicked rather than RESULT_OK.
	 */
	public static int requestColorPick = 3003;
	public static int resultColorPicked = 3004;
	public static String extraSelectedColor = "selected_color";
	public static String extraCurrentColor = "current_color";
	
	
    /**
     * Global layout callbacks can fire many times; this flag limits grid building to the first
     * one, so buttons are not added twice.
     */
    public boolean needsLayout = true;
    public int currentColor = Color.CYAN;
    
    RelativeLayout colorGrid;
    
    /**
     * Brightness factor for a 1-based column. With columns at 9, columns/2 is the integer 4, so
     * columns 1–3 give 1 and a column n of 4 or more gives (10−n)/4.5: 4 gives 1.333, 6 gives
     * 0.889, 9 gives 0.222.
     */
    public float columnFade(int column)
    {
    	if(column<columns/2) 
    		return 1;
    	else
    		return ((columns+1)-column)/(columns/2f);
    }
    
    /**
     * Saturation factor, which cellColor also feeds a 1-based column. Any n above 4 gives 1, and n
     * up to 4 gives n/4.5, so 1 gives 0.222 and 4 gives 0.889.
     */
    public float rowFade(int row)
    {
    	if(row>columns/2) {
    		return 1;
    	} else {
    		return row/(columns/2f);
    	}
    			
    }
    
    /**
     * Hue as a fraction of the circle for a 1-based row. Rows without a case, including row 14,
     * fall through to the 0.2 default.
     */
    public float hueFor(int row)
    {
    	switch(row)
    	{
    	case 1: 
    		return 0f; // red
    	case 2: 
    		return .175f;
    		
    	case 3: 
    		return .111f;
    		
    	case 4: 
    		return .027f;
    	case 5: 
    		return .975f;
    	case 6: 
    		return .866f;
    	case 7: 
    		return .722f;
    	case 8: 
    		return .667f;
     	case 9: 
    		return .558f;
    		
    	case 10: 
    		return .466f;
    	case 11: 
    		return .386f;
    	case 12: 
    		return .308f;
    	case 13: 
    		return .241f;
    		
    		
    	}
    	return .2f;
    }
    
    /**
     * Row 0 is a grey ramp: saturation is 0 and value is 1−(column+1)/9, with column 0 forced to
     * 1, so column 8 reaches 0. Every other row pairs its hue with the column's saturation and
     * brightness factors. Each component is rounded to three decimals before HSV conversion.
     */
    public int cellColor(int row, int column)
    {
    	float hue = hueFor(row+1)*360f;
    	float satMulti = rowFade(column+1);
    	float valMulti = columnFade(column+1);
    			
    	if(row==0)
    	{
    		satMulti=0;
    		valMulti = 1f-((column+1)/(float)columns);
    		if(column==0) valMulti=1;
    	}
    	hue = Math.round(hue*1000)/1000f;satMulti = Math.round(satMulti*1000)/1000f;valMulti=Math.round(valMulti*1000)/1000f;
    	return Color.HSVToColor(new float[] {hue, satMulti, valMulti});
    }
    
    
    
    
    /**
     * Fits 9 cells vertically and 14 horizontally, trims each cell by two gaps of 1/33 of its
     * size, and centres the block. Example: a 1400×900 layout gives min(100,100)=100, gap 3, cell
     * 94, and both offsets (900−846−54)/2 and (1400−100·14)/2 equal 0.
     */
    public void buildGrid()
    {
    
    	// choose the smaller one from layoutwdith and height
    	cellSize = Math.min((layoutHeight/columns), (layoutWidth/rows));
    	cellGap = cellSize/33;
    	cellSize = cellSize-(2*cellGap);
    	
    	int totalOffsetV = (layoutHeight - (cellSize*columns) - (columns*cellGap*2))/2;


    	int totalOffsetH = (layoutWidth - ((cellSize+cellGap*2)*rows))/2;
    	
    	for(int row=0;row<rows;row++)
    	{
    		for(int column=0;column<columns;column++)
    		{
    			int offsetX = totalOffsetH + ((cellSize+cellGap*2)*row)+cellGap;
    			int offsetY = totalOffsetV+((cellSize+cellGap*2)*column)+cellGap;
    			
                Button button = new Button(this);
                // build gradient, stroked drawable
        		GradientDrawable gd = new GradientDrawable();
        		gd.setShape(GradientDrawable.RECTANGLE);
        		// A cell whose color equals currentColor exactly gets a stroke a tenth of its
        		// size, marking the caller's color; every other cell gets a 1 px white border.
        		gd.setStroke(currentColor == cellColor(row,column) ? cellSize/10 : 1, Color.WHITE);
        		gd.setColor(cellColor(row,column));
	    		// setBackground exists only from API 16, so older devices use
	    		// setBackgroundDrawable.
	    		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	    				button.setBackgroundDrawable(gd);	    			
	    		} else { 
	    			button.setBackground(gd);
	    		}
                
        		button.setOnClickListener(new ColorSelectListener(colorGrid, cellColor(row, column)));
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(cellSize, 
                        cellSize);

                relativeParams.leftMargin = offsetX;
                relativeParams.topMargin = offsetY;
                colorGrid.addView(button, relativeParams);
    		}
    	}
    }
    
    public class ColorSelectListener  implements View.OnClickListener
    {
    	int pickedColor; 
    	public ColorSelectListener(View parent, int color)
    	{
    		this.pickedColor = color;
    	}
    	
    	public void onClick(final View button)
		{
    		if(selectionMade== true) return;
    		selectionMade = true;
    		
    		// highlight it by putting another thicker stroke around it
    		GradientDrawable gd = (GradientDrawable)button.getBackground();
    		// Widening the stroke of the existing drawable to a fifth of the cell marks the chosen
    		// cell during the 400 ms before the activity closes.
    		gd.setStroke(cellSize/5, Color.WHITE);
	    		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	    				button.setBackgroundDrawable(gd);	    			
	    		} else { 
	    			button.setBackground(gd);
	    		}
	    	

    		
    		runOnUiThread(new Runnable()
    		{
    			public void run()
    			{
    				// The Handler is created inside the UI-thread runnable, so the delayed result
    				// and finish run on the main looper.
    				Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                        	Intent iPickedColor = new Intent();
                        	iPickedColor.putExtra(extraSelectedColor,pickedColor );
                        	setResult(resultColorPicked, iPickedColor);
                        	finish();
                        }
                    }, 400);

    			}
    		});

			
		}
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        // If the extra is missing, the value falls back to cyan, and a cell is outlined only if
        // its color equals that value exactly.
        currentColor = i.getIntExtra(extraCurrentColor, Color.CYAN);
        setContentView(R.layout.colorpicker);
        colorGrid = (RelativeLayout)this.findViewById(R.id.colorPickerLayout);

    	// Get View height for row layouting
 		ViewTreeObserver observer = colorGrid.getViewTreeObserver();
 		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

 			  @Override
 			  public void onGlobalLayout() {
 			    // Ensure you call it only once :
 			    if (needsLayout) 
 			    {
 			    	needsLayout = false;
 			    	// Measured sizes are valid only after layout, which is why building the grid
 			    	// waits for this callback.
 			    	layoutWidth = colorGrid.getMeasuredWidth();
 			    	layoutHeight = colorGrid.getMeasuredHeight();

 			    	buildGrid();
 			    }
 			  }

 			});
    }
}
