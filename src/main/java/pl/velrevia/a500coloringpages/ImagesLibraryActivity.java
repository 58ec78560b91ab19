/*
 * Lets the user pick a coloring image through three screens drawn into one horizontal button
 * strip: difficulty, then category, then image. The first screen waits until layout gives the
 * scroll view a height, since every button height is a fraction of it. The difficulty and category
 * fields record the path so far, and goBack clears them in reverse order. clearButtons empties the
 * strip and cancels pending loads before each screen is drawn. Image buttons are built by
 * ImageLoadTask and appended as each finishes; picking one returns its resource id under
 * selectedImageIdExtra with resultCodeSelected and closes the activity.
 */
package pl.velrevia.a500coloringpages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import pl.velrevia.fivehundredcoloringpageslibrary.Category;
import pl.velrevia.fivehundredcoloringpageslibrary.ColoringImage;
import pl.velrevia.fivehundredcoloringpageslibrary.ImageLibrary;

public class ImagesLibraryActivity extends Activity {
	
	public static int pickRequestCode = 5001;
	/**
	 * Result code set when an image is picked; backing out from the difficulty screen returns
	 * RESULT_CANCELED instead.
	 */
	public static int resultCodeSelected = 5002;

	public static String selectedImageIdExtra = "selected_image_id";
	
	private HorizontalScrollView scrollView;
	
	/**
	 * Empty while no difficulty is chosen; otherwise easy, medium or hard, as set by the
	 * difficulty buttons and converted with Category.difficultyFromString.
	 */
	private String difficulty = "";
	/**
	 * Empty while no category is chosen; otherwise a category name, matched ignoring case in
	 * showImages.
	 */
	private String category = "";
	
	/**
	 * Global layout callbacks fire on every layout pass, so this flag lets only the first one
	 * measure the height and build the difficulty screen.
	 */
	private boolean firstLayout = true;
	/**
	 * Measured scroll view height, -1 until the first layout; button heights are 80% or 90% of it.
	 */
	private int scrollViewHeight = -1;
	
	/**
	 * Image tasks of the shown category; clearButtons cancels them so none adds to a later screen.
	 */
	private List<ImageLoadTask> imageTasks = new ArrayList<ImageLoadTask>();
	
	private void showDifficulties() {
		clearButtons();

		((ImageView)this.findViewById(R.id.imagesLibraryTopLabel)).setImageResource(R.drawable.label_complexity);

		LinearLayout layout = (LinearLayout)this.findViewById(R.id.imagesLibraryLayoutForButtons);
		
		// The cast truncates, so a 333 px strip gives 266.4 and then 266 px buttons; width follows
		// the image because adjustViewBounds keeps its aspect ratio.
		int h = (int) (scrollViewHeight * 0.8);
		
		ImageButton b1 = new ImageButton(this);
		b1.setImageResource(R.drawable.header_easy_transparent);
		b1.setBackgroundColor(Color.BLACK);
		b1.setScaleType(ScaleType.FIT_CENTER);
		b1.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,h));
	
		// Each difficulty button only records its choice and redraws; the category screen reads
		// the field.
		b1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				difficulty = "easy";
				showCategories();
			}
		});
		b1.setAdjustViewBounds(true);
				
		ImageButton b2 = new ImageButton(this);
		b2.setImageResource(R.drawable.header_medium_transparent);
		b2.setBackgroundColor(Color.BLACK);
		b2.setScaleType(ScaleType.FIT_CENTER);
		b2.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,h));
	
		b2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				difficulty = "medium";
				showCategories();
			}
		});
		b2.setAdjustViewBounds(true);

		ImageButton b3 = new ImageButton(this);
		b3.setImageResource(R.drawable.header_hard_transparent);
		b3.setBackgroundColor(Color.BLACK);
		b3.setScaleType(ScaleType.FIT_CENTER);
		b3.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,h));
	
		b3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				difficulty = "hard";
				showCategories();
			}
		});
		b3.setAdjustViewBounds(true);

		
		ImageButton b4 = new ImageButton(this);
		b4.setImageResource(R.drawable.kwadracik);
		b4.setBackgroundColor(Color.BLACK);
		b4.setScaleType(ScaleType.FIT_CENTER);
		b4.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,h));
	
		// Opens the store page of the full coloring book app
		b4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
		                Uri.parse("market://details?id=pl.velrevia.coloringbook"));
		        startActivity(browserIntent);
			}
		});
		b4.setAdjustViewBounds(true);
		
		layout.addView(b1);
		layout.addView(b2);
		layout.addView(b3);
		layout.addView(b4);
	}
	
	private void showCategories() {
		
		{
			// With no difficulty recorded there is nothing to list, so this falls back to the
			// difficulty screen.
			if(difficulty == "") {
				showDifficulties();
				return;
			}
		}
		
		LinearLayout layout = (LinearLayout)this.findViewById(R.id.imagesLibraryLayoutForButtons);
		
		int h = (int) (scrollViewHeight * 0.8);

		clearButtons();
		
		((ImageView)this.findViewById(R.id.imagesLibraryTopLabel)).setImageResource(R.drawable.label_category);
		

		Category.Difficulty chosenDifficulty = Category.difficultyFromString(difficulty);
		// A fresh library is built on each visit, and its categories are added to the strip in
		// list order.
		ImageLibrary lib = new ImageLibrary(chosenDifficulty);

			
			
		for(final Category category : lib.categories) {
			
			Log.d("500ColoiringPages","Adding:"+category.name);
			
				// Captured by the click listener, which stores it as the chosen category and opens
				// the image screen.
				final String categoryName = category.name;
				ImageButton ib = new ImageButton(this);
				ib.setBackgroundColor(Color.BLACK);
				ib.setImageResource(category.iconResId);
				ib.setScaleType(ScaleType.FIT_CENTER);
				ib.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,h));
				ib.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImagesLibraryActivity.this.category = categoryName;
						showImages();
					}
				});
				ib.setAdjustViewBounds(true);
				layout.addView(ib);			
		}
				
	}

	private void showImages() {
		
		{
			if(category == "") {
				showCategories();
				return;
			}
		}
		
		LinearLayout layout = (LinearLayout)this.findViewById(R.id.imagesLibraryLayoutForButtons);
		
		// Image buttons get 90% of the strip height against 80% on the other screens, e.g. 450 px
		// in a 500 px strip.
		int h = (int) (scrollViewHeight * 0.9);

		clearButtons();
		
		((ImageView)this.findViewById(R.id.imagesLibraryTopLabel)).setImageResource(R.drawable.label_image);

		Category.Difficulty chosenDifficulty = Category.difficultyFromString(difficulty);

			
		ImageLibrary lib = new ImageLibrary(chosenDifficulty);
		
		for(Category category : lib.categories) {
			// Only the category whose name matches the recorded one is shown; with no match the
			// strip stays empty.
			if(! category.name.equalsIgnoreCase(this.category))
				continue;
			
			for(final ColoringImage image : category.images) {
				try {
					// Each image loads on its own task and is appended when done. The task is kept
					// so clearButtons can cancel it if the screen changes first.
					imageTasks.add((ImageLoadTask)new ImageLoadTask(LayoutParams.WRAP_CONTENT,h).execute(image.resId));
				}
				catch(Exception e) {
					Log.d("500ColoringPages","mainCode: "+e.toString());
				}
				catch(Error e) {
					Log.d("500ColoringPages","mainCode: "+e.toString());
				}
			}
		}
	}
	
	private void clearButtons() {
		for(ImageLoadTask task : imageTasks)
			task.cancel(false);
		imageTasks.clear();
		LinearLayout layout = (LinearLayout)this.findViewById(R.id.imagesLibraryLayoutForButtons);
		layout.removeAllViews();	
		
		HorizontalScrollView v = (HorizontalScrollView)this.findViewById(R.id.imagesLibraryLayoutScrollView);
		// Resets to the left edge so a new screen does not open at the old scroll offset.
		v.scrollTo(0, 0);
	}
	
	public void goBack() {
		// Unwinds one level per call: from images to categories, from categories to difficulties,
		// and from difficulties it closes with RESULT_CANCELED.
		if(category != "") {
			category = "";
			showCategories();
			return;
		}
			
		if(difficulty != "") {
			difficulty = "";
			showDifficulties();
			return;
		}
		
		this.setResult(RESULT_CANCELED);
		this.finish();
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageslibrary);
		
		this.findViewById(R.id.btnBackOnImagesLibrary).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The on-screen back button follows the same stepwise path as the system back key.
				onBackPressed();
			}
		});
		
		this.scrollView = (HorizontalScrollView)findViewById(R.id.imagesLibraryLayoutScrollView);
		// The button height depends on the measured scroll view height, so the first screen is built after layout
		this.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(firstLayout) {
					firstLayout = false;
					scrollViewHeight = scrollView.getMeasuredHeight(); 
					showDifficulties();
				}
			}
		});
	}

	
	/**
	 * Builds one image button in doInBackground and hands it to onPostExecute. The single argument
	 * is a drawable resource id; width and height come from the constructor.
	 */
	private class ImageLoadTask extends AsyncTask<Integer, Integer, Long> {
		ImageButton button;
		
		/**
		 * Set only after the button is fully built, so a failed decode leaves it false and nothing
		 * is added.
		 */
		boolean added = false;
		
		int width;
		int height;
		
		ImageLoadTask(int width, int height) {
			this.width = width;
			this.height = height;
		}
		
		@Override
		protected Long doInBackground(Integer... imageIds) {
			try {
				button = new ImageButton(ImagesLibraryActivity.this);
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes every second pixel in each direction, a quarter of the pixels of a full
				// decode, which keeps memory down when a category holds many images.
				options.inSampleSize =2;

				button.setBackgroundColor(Color.BLACK);
				button.setImageBitmap(BitmapFactory.decodeResource(ImagesLibraryActivity.this.getResources(), imageIds[0].intValue(), options));
				button.setScaleType(ScaleType.FIT_CENTER);
				
				final int imageId = imageIds[0];
				
				button.setLayoutParams(new ViewGroup.LayoutParams(width,height));
				
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							intent.putExtra(ImagesLibraryActivity.selectedImageIdExtra, imageId);
							ImagesLibraryActivity.this.setResult(ImagesLibraryActivity.resultCodeSelected, intent);
						}
						catch(Exception e) {
							Log.d("500ColoringPages","Exception in Click Listener");
						}
						catch(Error e) {
							Log.d("500ColoringPages","Error in Click Listener");
						}
						finally {
							ImagesLibraryActivity.this.finish();
						}
					}
				});
				button.setAdjustViewBounds(true);					

				added = true;					
			}
			catch(Exception e) {
				Log.d("500ColoringPages","doInBackground:"+e.toString());
			}
			catch(Error e) {
				Log.d("500ColoringPages","doInBackground:"+e.toString());
			}

	        return 1L;
		}


		@Override
		protected void onPostExecute(Long itemsCount) {
			
			try {
				// The strip is looked up at delivery time, so the button goes onto whichever
				// screen is current then.
				if(added) {
					LinearLayout layout = (LinearLayout)ImagesLibraryActivity.this.findViewById(R.id.imagesLibraryLayoutForButtons);				
					layout.addView(ImageLoadTask.this.button);
				}
				else
					Log.d("500ColoringPages","NOT ADDING on onPostExecute");
			}
			catch(Exception e) {
				Log.d("500ColoringPages","onPostExecute:"+e.toString());
			}
			catch(Error e) {
				Log.d("500ColoringPages","onPostExecute:"+e.toString());
			}			
		}
	}

}
