/*
 * Shows one swipeable page per image of the first category of a medium-difficulty library.
 * onCreate attaches DifficultyPagerAdapter, whose getCount and instantiateItem read the same
 * category list, so the page count and the page contents stay in step. Each page is an ImageButton
 * tagged with its image's resource id, and isViewFromObject uses that tag to match pages to views.
 */
package pl.velrevia.a500coloringpages;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import pl.velrevia.fivehundredcoloringpageslibrary.Category;
import pl.velrevia.fivehundredcoloringpageslibrary.ImageLibrary;

public class DifficultyBrowserActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.difficultiesbrowser);
				
		ViewPager pager  = (ViewPager)findViewById(R.id.pager);
		pager.setAdapter(new DifficultyPagerAdapter());
		pager.setCurrentItem(0);
	}


	
	public class DifficultyPagerAdapter extends PagerAdapter {

		/**
		 * Built once per adapter; every callback reads category 0 of it, so an empty category list
		 * makes get(0) throw.
		 */
		private ImageLibrary library;
		
		public DifficultyPagerAdapter() {
			// Medium difficulty is fixed here, so this pager never shows easy or hard images.
			library = new ImageLibrary(Category.Difficulty.medium);
		}
		
		@Override
		public int getCount() {
			Log.d("500ColoringPages","getCount called:"+library.categories.get(0).images.size());
			return library.categories.get(0).images.size();
		}

		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Log.d("500ColoringPages","instantiateItem"+position);
			Log.d("500ColoringPages","to obrazek:"+library.categories.get(0).images.get(position).name);
			ImageButton button = new ImageButton(container.getContext());

			button.setImageResource(library.categories.get(0).images.get(position).resId);			
			button.setScaleType(ImageView.ScaleType.FIT_CENTER);
			button.setLayoutParams(new ViewGroup.LayoutParams(200,200));
			button.setTag(library.categories.get(0).images.get(position).resId);
			
			// The same button is added to the container and returned as the page key, which lets
			// destroyItem remove exactly that view.
			container.addView(button);

			
			return button;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Log.d("500ColoringPAges","Destroy Object");
			container.removeView((View)object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			Log.d("500ColoringPages","isViewFromObject:"+object.getClass().toString());
			return view.getTag() == ((ImageButton)object).getTag();
		}
		
	}
}
