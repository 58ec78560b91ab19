/*
 * Displays a PixelBuffer's bitmap in an ImageView driven by its own matrix, and lets the user pan,
 * pinch-zoom and tap to paint. onMeasure fits the image at zoom 1 and records baseScale and the
 * fitted size; the pan, zoom and tap code all rely on these values. A tap is mapped back to bitmap
 * pixels, then either reported to the parent ColorPickTarget in picker mode or flood-filled with
 * the paint color, with an undo entry recorded. Taps dereference both parent and pixels, so
 * setParent and one of the load methods must run first. The export methods write the buffer as
 * PNG.
 */
package pl.velrevia.fivehundredcoloringpageslibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Stack;

public class ColoringBookView extends ImageView
{
	private boolean zoomEnabled = true;
	
	// undo stack stuff
	public class UndoEntry
	{
		/**
		 * pixelX/pixelY mark the fill seed. color holds the pixel's color before the fill, and
		 * previousColor holds the paint color that was applied.
		 */
		public int pixelX;
		public int pixelY;
		public int color;
		public int previousColor;
	}
	private Stack<UndoEntry> undoStack = new Stack<UndoEntry>();
	Context context;
	
	/**
	 * 0 means idle, 1 means one finger is down (panning, and may tap), and 2 means a pinch is in
	 * progress. Only mode 1 can end in a click.
	 */
	int touchMode = 0;
	PointF touchStart = new PointF();
	Matrix imageMatrix;
	ScaleGestureDetector scaleDetector;
	
	float minZoom=1f;
	float maxZoom=12f;
	float zoom = 1;

	/**
	 * Scale from bitmap pixels to view pixels at zoom 1, set by onMeasure; the total on-screen
	 * scale is baseScale×zoom.
	 */
	float baseScale = 1;
	/**
	 * A copy of imageMatrix, refreshed only by clampToBounds. The tap mapping reads its
	 * translation from here, not from the matrix.
	 */
	float[] matrixValues; 
	
	int viewWidth;
	int viewHeight;
	int lastWidth;
	int lastHeight;
	
	/**
	 * Image size in view pixels at zoom 1. Multiplied by zoom, it gives the current on-screen size
	 * that clamping and centring use.
	 */
	protected float fittedWidth;
	protected float fittedHeight;
	
	float[] defaultHsv = new float[] {138.96f,1f,1.111f };
	private int paintColor = Color.HSVToColor(defaultHsv);
	private PixelBuffer pixels;
	
	// for catching a 'click' on the image
	PointF pressPoint = new PointF();
	
	private ColorPickTarget parent;
	
	public ColoringBookView(Context context) {
		super(context);
		setup(context);
	}

  public ColoringBookView(Context context, AttributeSet attrs) {
      super(context, attrs);
      setup(context);
  }
	
	private void setup(final Context context)
	{
		super.setClickable(true);
		this.context = context;
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        imageMatrix = new Matrix();
        matrixValues = new float[9];
        setImageMatrix(imageMatrix);
        setScaleType(ImageView.ScaleType.MATRIX);
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				float px =      touchStart.x;
				float py =      touchStart.y;
				float mx =           matrixValues[Matrix.MTRANS_X];
				float my =           matrixValues[Matrix.MTRANS_Y];

				// Inverts the on-screen transform: bitmap x = (touch −
				// translation)/(zoom×baseScale). Example: touch at 300, translation 100, zoom 1
				// and baseScale 2 give pixel 100.
				float touchX = (px/zoom/baseScale) 
						- (mx/zoom/baseScale);
				
				float touchY = (py/zoom/baseScale) 
						- (my/zoom/baseScale);
				
				// check that touchX, touchY isn't out of image bounds
				if(!(touchX>0 && touchY>0 && touchX<pixels.getWidth() && touchY<pixels.getHeight())) return;

				// pick a color
				if(parent.pickerMode)
				{
					int colorToPick = pixels.getPixel((int)(touchX),(int)(touchY));
					parent.onColorPicked(colorToPick);
				// otherwise fill it
				} else
				{
					// save undo
					UndoEntry undoEntry = new UndoEntry();
					undoEntry.pixelX = (int)touchX;
					undoEntry.pixelY = (int)touchY;
					undoEntry.color = pixels.getPixel(undoEntry.pixelX, undoEntry.pixelY);
					undoEntry.previousColor = paintColor;
					
					// Only a seed pixel that is not black gets an undo entry; the fill still runs
					// either way.
					if(isPixelColored((int)touchX, (int)touchY)) undoStack.add(undoEntry);
					FloodFill floodFill = new FloodFill();
					floodFill.fill((int)touchX, (int)touchY, pixels, paintColor, false);
					// The bitmap is set again after the fill, so the view shows the updated
					// pixels.
					setImageBitmap(pixels.getBitmap());
				}
			}
		});
		
        // Setup touch listener
        setOnTouchListener(new View.OnTouchListener()
        {
        	@Override
            public boolean onTouch(View v, MotionEvent event)
            {
        		// let scaleDetector handle his part
        		scaleDetector.onTouchEvent(event);

        		PointF touchPoint = new PointF(event.getX(), event.getY());
        		
        		// instead of letting the libraries touch them work with pinch movement etc
        		// handle them here - split altogher
        		switch (event.getActionMasked()) {
        		case MotionEvent.ACTION_POINTER_UP:
        			touchMode = 0; // reset when a pointer goes up
        			break;
        		case MotionEvent.ACTION_DOWN:
        			touchStart.set(touchPoint);
        			pressPoint.set(touchStart);
        			touchMode = 1;
        			break;
        			
        		case MotionEvent.ACTION_UP:
        			int xDiff = (int) Math.abs(touchPoint.x - pressPoint.x);
        			int yDiff = (int) Math.abs(touchPoint.y - pressPoint.y);
        			// Example: a 1080 px wide view allows 8 px of drift. A view narrower than 130
        			// px gets a slop of 0, which no tap can pass.
        			int clickSlop = viewWidth/130; // pixel distance the input can move up or down and still
        										   // register as a click
        			
        			// Only a one-finger touch is a tap; a pinch has left touchMode at 0 or 2.
        			if(touchMode == 1 && xDiff<clickSlop && yDiff<clickSlop)
        			{
        				performClick();
        			}
        			touchMode = 0;
        			break;
        		case MotionEvent.ACTION_MOVE:
        			if (touchMode == 1)
        			{
        				// panning
        				float x = touchPoint.x - touchStart.x; // calculate distance
        				float y = touchPoint.y - touchStart.y;

        				// convert scaledImageXY to prevent image move away from view 
        				// fully when approached edges
        				float scaledImageX = axisTranslation(x, viewWidth, fittedWidth*zoom);
        				float scaledImageY = axisTranslation(y, viewHeight, fittedHeight*zoom);

        				imageMatrix.postTranslate(scaledImageX, scaledImageY);
        				clampToBounds();

        				// Moving the anchor to the current point makes each MOVE apply only the
        				// change since the previous event.
        				touchStart.set(touchPoint.x, touchPoint.y);
        			} 
        			break;
            }
                    

            // Every event re-applies the matrix and redraws, even when nothing changed.
            setImageMatrix(imageMatrix);
            invalidate();
            
                return true;
            }
        });
	    }

	/**
	 * Returns the shift needed to bring an image edge back into range. An image no larger than the
	 * view must stay inside it, so its allowed range is [0, view−image]. A larger image must cover
	 * the view, so its allowed range is [view−image, 0]. Examples: view 1000, image 1500 at
	 * position 100 gives range [−500,0] and offset −100; image 800 at −50 gives range [0,200] and
	 * offset 50.
	 */
	float clampOffset(float imagePosition, float viewLength, float imageLength)
	{
		float imageMin=0, imageMax=0, offset;
		boolean imageLessThanViewSize = imageLength <= viewLength;
        
        if(imageLessThanViewSize)
        {
			imageMin = 0; imageMax = viewLength - imageLength;
        } else {
			imageMin = viewLength - imageLength;
			imageMax=0;
        }
        
		offset=0;
		if(imagePosition<imageMin)
		{
			offset = -imagePosition + imageMin;
		} else if(imagePosition>imageMax) 
		{
			offset = -imagePosition + imageMax;
		}
		return offset;
	}
	
	
	/**
	 * Applies clampOffset on both axes and refreshes matrixValues, which the tap mapping depends
	 * on.
	 */
	void clampToBounds()
	{
		imageMatrix.getValues(matrixValues);
		float imageXPos = matrixValues[Matrix.MTRANS_X];
		float imageYPos = matrixValues[Matrix.MTRANS_Y];
		float currentWidth = fittedWidth*zoom;
		float currentHeight = fittedHeight*zoom;
		
		float fixXDiff = clampOffset(imageXPos,viewWidth, currentWidth);
		float fixYDiff = clampOffset(imageYPos,viewHeight, currentHeight);

		if(fixXDiff!=0||fixYDiff!=0)
		{
			imageMatrix.postTranslate(fixXDiff, fixYDiff);
			imageMatrix.getValues(matrixValues);
		}
	}
	
	/**
	 * Also false when getPixel throws. getPixel returns -1 on its own errors, which is opaque
	 * white and counts as colored.
	 */
	private boolean isPixelColored(int x, int y)
	{
		int colorAtPixel;
		try
		{
			colorAtPixel = pixels.getPixel(x, y);
		} catch(Exception e)
		{
			return false;
		}
		// a quick test for non-black
		if(Color.green(colorAtPixel) == 0 && Color.red(colorAtPixel)==0 && 
				Color.blue(colorAtPixel)==0)
		{
			Log.d("500ColoringPages", "Trying to color on black, not adding an undo!");
			return false;
		} else
		{
			return true;
		}
	}
	
	
	public void reset()
	{
		resetState();
	}
	
	/**
	 * Replaces the buffer with a rotated copy. Setting zoom to 1 and lastWidth to 0 makes the next
	 * measure refit the image. Undo points are remapped only for 90 and 270 degrees; any other
	 * angle leaves them as they were. For 90 degrees, an old 200×100 image with a point at (10,20)
	 * becomes 100 wide, and the point moves to (100−20, 10) = (80,10). For 270 degrees, the point
	 * becomes (y, newHeight−x).
	 */
	public void rotate(float degrees)
	{
		int width = pixels.getWidth();
		int height = pixels.getHeight();
	    Matrix matrix = new Matrix();
	    matrix.postRotate(degrees);
	    Bitmap rotatedBitmap = Bitmap.createBitmap(pixels.getBitmap(), 0, 0, width, height,  matrix, true);

	    pixels = new PixelBuffer(rotatedBitmap);
	    zoom = 1;
	    lastWidth = 0;
		setImageBitmap(pixels.getBitmap());
		requestLayout();
		invalidate();
		
		if(degrees==90)
		{
			for(UndoEntry e : undoStack)
			{
				int oldX = e.pixelX;
				int oldY = pixels.getWidth()-e.pixelY;
				e.pixelX = oldY;
				e.pixelY = oldX;
			}
		}
		
		if(degrees==270)
		{
			for(UndoEntry e : undoStack)
			{
				int oldX = e.pixelX;
				int oldY = e.pixelY;
				e.pixelX = oldY;
				e.pixelY = pixels.getHeight()-oldX;
			}
		}

	}
	
	/**
	 * reset clears the undo history and refits the new bitmap.
	 */
	public void loadFromResource(int resource)
	{
		zoom=1;
		
	    Bitmap bm = BitmapFactory.decodeResource(getResources(), resource);
	    pixels = new PixelBuffer(bm);

		reset();
	}
	
	/**
	 * With isSystem set, the image goes to the public Pictures directory under a timestamped name
	 * that replaces filename, and a toast and a media-scan broadcast follow. Otherwise it is
	 * written under the given name at the root of external storage. Any exception is reported as a
	 * toast.
	 */
	public void exportImage(String filename, boolean isSystem)
	{
		try
		{
			File outputDir = null;
			File imagePath = null;
			if(isSystem)
			{
				outputDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			} else
			{
				outputDir = Environment.getExternalStorageDirectory();
			}
			
			String timeStamp  = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	        String imageFileName = "Coloring_PNG_" + timeStamp + ".png";
			
			if(isSystem) 
			{
				filename = imageFileName;
			}
			
			imagePath = new File(outputDir, filename);
			OutputStream output = new FileOutputStream(imagePath);
			
			pixels.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, output);
			if(isSystem)
			{
				// "Exporting complete"
				Toast.makeText(getContext(), R.string.exported_toast, Toast.LENGTH_LONG).show();
				
				// trigger the system to scan the file so we can see it in photo gallery
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent.setData(Uri.fromFile(imagePath));
				getContext().sendBroadcast(intent);
			}
			output.close();
		} catch(Exception e)
		{
			Toast.makeText(getContext(), "export failed: "+ e + "", Toast.LENGTH_LONG).show();
		}
	}
	
	public boolean loadFromFile(File file)
	{
		try
		{
			// If decoding fails, the bitmap is null and PixelBuffer's constructor throws, so the
			// method returns false and keeps the previous buffer, though zoom is already 1.
			Bitmap bitmap = BitmapFactory.decodeFile(file.getCanonicalPath());
			zoom=1;
			pixels = new PixelBuffer(bitmap);

			 resetState();
			return true;
		} catch(Exception e)
		{
			Log.d("500ColoringPages" , "initWithFile(): " + e.toString() + "");
			return false;
		}
	}	
	
	/**
	 * Returns false when ImageSaver lacks storage permission (it requests it instead) or when the
	 * gallery insert fails.
	 */
	public boolean saveToGallery(String fileName, Activity myActivity, Context myContext)
	{
		ImageSaver is = new ImageSaver();
		is.init(myContext, myActivity);
		byte[] pngImage = null;
		pngImage = ImageSaver.toPngBytes(pixels.getBitmap());
		if(pngImage==null) return false;
		
		boolean didSave = is.saveToGallery("Storage access required to export a photo", "Try exporting when you grant  storage permission", pngImage, fileName, fileName);
		return didSave;
	}
	
	/**
	 * Drops the pan delta to 0 when the scaled image is no larger than the view along that axis.
	 */
	float axisTranslation(float imageTouchTranslation, float viewSize, float scaledImageSize)
	{
		float scaledImageTranslation = imageTouchTranslation;
	
		if (scaledImageSize <= viewSize)
		{
			scaledImageTranslation = 0f;
		}
		return scaledImageTranslation;
	}
	
	
	// class that handles multitouch events for scaling
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener 
	{

		@Override
        public boolean onScaleBegin(ScaleGestureDetector detector) 
		{
			// Mode 2 stops both panning and the tap-to-click check until the next ACTION_DOWN.
			touchMode = 2;
			return true;
		}

		
		@Override
		public boolean onScale(ScaleGestureDetector detector) 
		{
			if(!zoomEnabled) return true;
			float mScaleFactor = detector.getScaleFactor();
			float prevScale = zoom;
			
			zoom *= mScaleFactor;

			
			// Clamps zoom to [minZoom, maxZoom] and reduces the factor to match, so the matrix and
			// zoom stay in step. Example: zoom 10 with factor 1.5 would give 15, so zoom becomes
			// 12 and the factor becomes 1.2.
			if(zoom>maxZoom)
			{
				zoom = maxZoom;
				mScaleFactor = maxZoom/prevScale;
			} else if(zoom<minZoom)
			{
				zoom=minZoom;
				mScaleFactor = minZoom/prevScale;
			}
	        // While either axis still fits in the view, scaling about the view centre keeps the
	        // image centred; once both axes overflow, it scales about the fingers.
	        if(fittedWidth*zoom<=viewWidth || fittedHeight*zoom <=viewHeight)
	        {
					imageMatrix.postScale(mScaleFactor, mScaleFactor, viewWidth/2, viewHeight/2);
	        } else
	        {
                imageMatrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
	        }
			
			clampToBounds();
			return true;
		}

    }

	@Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        
        //
        // Rescales image on orientation change
        //
        if ((lastWidth != viewWidth) || (lastHeight != viewHeight)) 
        {
            if (viewWidth == 0 || viewHeight == 0) {
                return;
            }
            lastHeight = viewHeight;
            lastWidth = viewWidth;
            if (zoom == 1) {
                // Fit to screen.
                // Get width/height from drawable
                Drawable drawable = getDrawable();
                if (drawable == null || drawable.getIntrinsicWidth() == 0 ||
                        drawable.getIntrinsicHeight() == 0) {
                    return;
                }
                int bmWidth = drawable.getIntrinsicWidth();
                int bmHeight = drawable.getIntrinsicHeight();
                Log.d("bmSize", "bmWidth: " + bmWidth + " bmHeight : " + bmHeight);
               
                float scaleX = (float) viewWidth / (float) bmWidth;

                float scaleY = (float) viewHeight / (float) bmHeight;

                // Uses the smaller of the two axis scales, so the whole image fits. Example: a
                // 1080×1920 view and an 800×1000 bitmap give 1.35 and 1.92, so 1.35; the image
                // becomes 1080×1350 with 285 px above and below.
                float scale = Math.min(scaleX, scaleY);

                
                imageMatrix.setScale(scale, scale);
                baseScale = scale;
                // Center the image
                float redundantYSpace = viewHeight - (scale * bmHeight);
                float redundantXSpace = viewWidth - (scale * bmWidth);

                redundantYSpace /= (float)2;
                redundantXSpace /= (float)2;

                imageMatrix.postTranslate(redundantXSpace,redundantYSpace);
                // Equals scale×bitmap size, i.e. the image's on-screen size at zoom 1.
                fittedWidth = viewWidth - 2*redundantXSpace;
                fittedHeight = viewHeight - 2*redundantYSpace;
                
                setImageMatrix(imageMatrix);
            }
            clampToBounds();
        }
    }
	
	public int getColor()
	{
		return paintColor;
	}
	
	public void setColor(int color)
	{
		paintColor = color;
	}
	
	public void setMaxZoom(float newMaxZoom)
	{
		maxZoom = newMaxZoom;
	}
	
	/**
	 * The parent becomes both the tap target and the context used for the undo toast.
	 */
	public void setParent(ColorPickTarget activity)
	{
		this.parent = activity;
		this.context = activity;
	}
	
	public void exportToFile(File file)
	{
		try
		{
			OutputStream output;
			output = new FileOutputStream(file);
		
			pixels.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, output);
			output.close();
		} catch(Exception e)
		{
			Toast.makeText(getContext(), "export failed: "+ e + "", Toast.LENGTH_LONG).show();
		}
				
	}
	
	/**
	 * Clears undo history; the requested layout refits the image because zoom is back to 1 and
	 * lastWidth is cleared.
	 */
	public void resetState()
	{
		zoom=1;
		lastWidth = 0;
		setImageBitmap(pixels.getBitmap());
		requestLayout();
		invalidate();
		undoStack = new Stack<UndoEntry>();
	}
	

    public void undo()
    {
    	// Re-fills from the saved seed with the pixel's color from before that fill; an empty
    	// stack only shows a toast.
    	if(undoStack.isEmpty()==false)
    	{
    		UndoEntry undoEntry = undoStack.pop();
    		
    		int savedColor = paintColor;
    		paintColor = undoEntry.color;
    		FloodFill floodFill = new FloodFill();
    		floodFill.fill(undoEntry.pixelX, undoEntry.pixelY, pixels, undoEntry.color, false);
    		
    		setImageBitmap(pixels.getBitmap());
    		paintColor = savedColor;
    	} else
		{
    		Toast.makeText(context, "Undo queue empty", Toast.LENGTH_SHORT).show();
		}
    }
}
