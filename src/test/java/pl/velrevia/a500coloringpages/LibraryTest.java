/*
 * Robolectric tests for the page library. The first test walks ImagesLibraryActivity from
 * difficulty buttons to categories to pages and back out. The second pages
 * DifficultyBrowserActivity through medium's first category. AsyncTask work in the first test
 * waits on a paused executor, so each load finishes only at runAll followed by a main-looper idle.
 * The top label's drawable shows which level the library is on.
 */
package pl.velrevia.a500coloringpages;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pl.velrevia.fivehundredcoloringpageslibrary.Category;
import pl.velrevia.fivehundredcoloringpageslibrary.ColoringBookView;
import pl.velrevia.fivehundredcoloringpageslibrary.ImageLibrary;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.velrevia.a500coloringpages.PageHelper.*;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Returns the resource id the top label's drawable was created from.
     */
    static int label(ImagesLibraryActivity library) {
        ImageView label = library.findViewById(R.id.imagesLibraryTopLabel);
        return shadowOf(label.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theLibraryStepsThroughDifficultyCategoryAndPageAndBackClimbsOut() throws Exception {
        // Queued background loads wait here until runAll, so the test decides when they finish
        // relative to clicks and back presses.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        MainActivity main = startOn(gridPage()).get();
        main.findViewById(R.id.btnOpen).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;

        ImagesLibraryActivity library = Robolectric.buildActivity(ImagesLibraryActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        ViewGroup buttons = library.findViewById(R.id.imagesLibraryLayoutForButtons);
        // Four buttons at the top level; the one at index 3 starts an activity whose data uses the
        // market scheme.
        assertEquals(4, buttons.getChildCount());
        buttons.getChildAt(3).performClick();
        assertEquals("market", shadowOf(library).getNextStartedActivity().getData().getScheme());

        // Index 1 opens a level that has two categories.
        buttons.getChildAt(1).performClick();
        assertEquals(2, buttons.getChildCount());
        buttons.getChildAt(0).performClick();
        // Back is pressed while that category's load is still queued; after the load runs, two
        // buttons remain.
        library.onBackPressed();
        background.runAll();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, buttons.getChildCount());
        buttons.getChildAt(0).performClick();
        background.runAll();
        shadowOf(getMainLooper()).idle();
        // At page level the label changes to the image label, with one button for each of the two
        // pages.
        assertEquals(R.drawable.label_image, label(library));
        assertEquals(2, buttons.getChildCount());

        // Each back press climbs one level, and the label changes with it.
        library.onBackPressed();
        assertEquals(R.drawable.label_category, label(library));
        library.onBackPressed();
        assertEquals(R.drawable.label_complexity, label(library));
        // Index 1, then 0, then page 1 picks medium's first category's second page, the one
        // decoded below.
        buttons.getChildAt(1).performClick();
        buttons.getChildAt(0).performClick();
        background.runAll();
        shadowOf(getMainLooper()).idle();
        buttons.getChildAt(1).performClick();
        assertTrue(library.isFinishing());
        // Picking a page finishes the library; the test hands its result to MainActivity by hand.
        shadowOf(main).receiveResult(intent, shadowOf(library).getResultCode(), shadowOf(library).getResultIntent());
        ColoringBookView view = main.findViewById(R.id.coloringView);
        int page = new ImageLibrary(Category.Difficulty.medium).categories.get(0).images.get(1).resId;
        // The page is identified by comparing pixels with the decoded library resource.
        assertTrue(samePixels(shown(view), android.graphics.BitmapFactory.decodeResource(main.getResources(), page)));

        library = Robolectric.buildActivity(ImagesLibraryActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        // A new library's back button finishes it with RESULT_CANCELED.
        library.findViewById(R.id.btnBackOnImagesLibrary).performClick();
        assertTrue(library.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(library).getResultCode());
    }

    @Test
    public void theDifficultyBrowserPagesThroughMediumsFirstCategory() {
        DifficultyBrowserActivity browser = Robolectric.buildActivity(DifficultyBrowserActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        ViewPager pager = browser.findViewById(R.id.pager);
        Category first = new ImageLibrary(Category.Difficulty.medium).categories.get(0);
        // The adapter has one item for each page of that category.
        assertEquals(first.images.size(), pager.getAdapter().getCount());
        // Each page view is tagged with its drawable resource id.
        assertEquals(first.images.get(0).resId, pager.getChildAt(0).getTag());
        pager.setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(first.images.get(1).resId, pager.getChildAt(1).getTag());
        // destroyItem removes the page's view from the pager, leaving one child.
        pager.getAdapter().destroyItem(pager, 0, pager.getChildAt(0));
        assertEquals(1, pager.getChildCount());
    }
}
