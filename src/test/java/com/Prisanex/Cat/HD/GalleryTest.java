/*
 * Runs the two gallery screen pairs in GALLIERIES, each a thumbnail grid and its photo viewer, on
 * an emulated 360x640dp xxhdpi screen. Tests build activities with Robolectric and wait for
 * background image loads through TestSupport.waitUntil, which drains the main looper between
 * checks. They then assert cell sizes, started intents, page titles and caption visibility.
 * BitmapLoader and ImageLoadCallback are also driven directly, for a load that follows another at
 * once and for a view reused for a different path. The package-visible page helper reaches a
 * viewer's page fragment by reflection and is shared with WallpaperTest.
 */
package com.Prisanex.Cat.HD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GalleryTest {
    /**
     * Each row pairs a grid activity (index 0) with its viewer activity (index 1); every test
     * indexes rows this way.
     */
    private static final Class<?>[][] GALLERIES = {
            { Gallery129585.class, Gallery129585_Content.class },
            { Gallery129589.class, Gallery129589_Content.class } };

    @Test
    public void gridLoadsEveryThumbnailIntoSquareCells() throws Exception {
        for (Class<?>[] gallery : GALLERIES) {
            Activity grid = Robolectric.buildActivity(gallery[0].asSubclass(Activity.class)).setup().get();
            final RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);
            // 1080 x 1920 pixels: three columns of 360.
            assertEquals(3, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
            // Exactly three item views must be attached; the wait below covers each one of them.
            assertEquals(3, recycler.getChildCount());
            // Polls until every attached cell's thumbnail has a drawable; callbacks posted to the
            // main looper only run because waitUntil idles it before each check.
            TestSupport.waitUntil(() -> {
                for (int i = 0; i < recycler.getChildCount(); i++) {
                    if (((ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                        return false;
                    }
                }
                return true;
            });
            for (int i = 0; i < recycler.getChildCount(); i++) {
                ImageView thumbnail = (ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail);
                // 360 is 1080 pixels split over three spans; equal width and height make the cells
                // square.
                assertEquals(360, thumbnail.getLayoutParams().width);
                assertEquals(360, thumbnail.getLayoutParams().height);
                // A null tag after loading shows that the callback cleared the view's pending
                // path, as the last test checks directly.
                assertNull(thumbnail.getTag());
            }
        }
    }

    @Test
    public void loaderAnswersALoadThatArrivesAsItsWorkerEnds() throws Exception {
        String folder = "Gallery129585/gallery_749434_693820_129585/";
        // The second load comes right after the first answer, often while the worker that gave it
        // is ending. Before the queue was locked, about one round in a hundred went unanswered.
        for (int round = 0; round < 300; round++) {
            // A fresh loader each round, so nothing from an earlier round can answer the first
            // load.
            BitmapLoader loader = BitmapLoader.create(RuntimeEnvironment.getApplication());
            AtomicInteger answered = new AtomicInteger();
            // A null return means the drawable is not handed back at once; it must arrive through
            // the callback.
            assertNull(loader.load(folder + "thumb_1.jpg", drawable -> answered.incrementAndGet()));
            long deadline = System.currentTimeMillis() + 5000;
            // Drains the main looper until the first callback has run, for at most 5 s; passing
            // the deadline is not a failure here, because the final wait then fails instead.
            while (answered.get() == 0 && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The return value is ignored; only the callback counts, and the counter must reach
            // exactly 2.
            loader.load(folder + "thumb_2.jpg", drawable -> answered.incrementAndGet());
            TestSupport.waitUntil(() -> answered.get() == 2);
        }
    }

    @Test
    public void tapOnThumbnailOpensViewerAtThatIndex() throws Exception {
        for (Class<?>[] gallery : GALLERIES) {
            Activity grid = Robolectric.buildActivity(gallery[0].asSubclass(Activity.class)).setup().get();
            RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);
            // Clears the log so the loadAd count below covers this click only.
            ShadowLog.reset();
            // Child 2 is the third cell; its click must start the viewer with index_position 2.
            recycler.getChildAt(2).performClick();
            Intent started = shadowOf(grid).getNextStartedActivity();
            assertEquals(gallery[1].getName(), started.getComponent().getClassName());
            // The -1 default makes a missing extra fail the assertion rather than read as 0.
            assertEquals(2, started.getIntExtra("index_position", -1));
            // The interstitial has no ad: the viewer opens at once and the next ad is asked for once.
            assertEquals(1, TestSupport.logged("StandInInterstitial", "loadAd").size());
        }
    }

    @Test
    public void viewerPagesThroughPhotosAndKeepsCaptionStateAcrossRecreation() throws Exception {
        // Row g holds the titles for GALLERIES[g] in page order.
        String[][] titles = { { "Red cat", "Green cat", "Blue cat" }, { "Yellow kitten", "Purple kitten", "Teal kitten" } };
        for (int g = 0; g < GALLERIES.length; g++) {
            // Opening at index 1 gives the pager a page on each side.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), GALLERIES[g][1]).putExtra("index_position", 1);
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(GALLERIES[g][1].asSubclass(Activity.class), intent).setup();
            Activity viewer = controller.get();
            PhotoViewPager pager = (PhotoViewPager) viewer.findViewById(R.id.pager);
            assertEquals(1, pager.getCurrentItem());
            View page = page(viewer, 1);
            assertEquals(titles[g][1], ((TextView) page.findViewById(R.id.title)).getText().toString());
            assertEquals(View.VISIBLE, page.findViewById(R.id.caption_layout).getVisibility());
            waitForPhoto(page);

            // false turns off the smooth scroll, so the switch happens without animation time.
            pager.setCurrentItem(2, false);
            // page returns null until position 2's fragment is cached and has a view, so the test
            // waits for it.
            TestSupport.waitUntil(() -> page(viewer, 2) != null);
            assertEquals(titles[g][2], ((TextView) page(viewer, 2).findViewById(R.id.title)).getText().toString());
            waitForPhoto(page(viewer, 2));

            // The captions item hides captions on every cached page, not just the current one,
            // which is why page 1 is checked too.
            shadowOf(viewer).clickMenuItem(R.id.captions);
            assertEquals(View.INVISIBLE, page(viewer, 2).findViewById(R.id.caption_layout).getVisibility());
            assertEquals(View.INVISIBLE, page(viewer, 1).findViewById(R.id.caption_layout).getVisibility());

            // recreate destroys and rebuilds the activity, so the hidden-caption state has to come
            // back from saved state; pages are looked up again on the new instance.
            controller.recreate();
            Activity recreated = controller.get();
            assertEquals(View.INVISIBLE, page(recreated, 2).findViewById(R.id.caption_layout).getVisibility());
            shadowOf(recreated).clickMenuItem(R.id.captions);
            assertEquals(View.VISIBLE, page(recreated, 2).findViewById(R.id.caption_layout).getVisibility());
        }
    }

    @Test
    public void loadedImageIsShownOnlyWhileTheViewStillWaitsForIt() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        BitmapDrawable older = new BitmapDrawable(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        BitmapDrawable newer = new BitmapDrawable(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        // Created while the view still waits for a.jpg; the tag is changed only afterwards.
        ImageLoadCallback olderCallback = new ImageLoadCallback(view, "a.jpg");
        // The view was recycled for another photo before the first one came back.
        view.setTag("b.jpg");
        // The matching b.jpg answer comes first; the a.jpg answer arriving later must leave both
        // the drawable and the cleared tag untouched.
        new ImageLoadCallback(view, "b.jpg").onLoaded(newer);
        olderCallback.onLoaded(older);
        // == checks the very same drawable object, not an equal one.
        assertTrue(view.getDrawable() == newer);
        assertNull(view.getTag());
    }

    private static void waitForPhoto(View page) throws Exception {
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        TestSupport.waitUntil(() -> photo.getDrawable() != null);
        // The cast throws if the photo holds anything other than a BitmapDrawable.
        assertNotNull(((BitmapDrawable) photo.getDrawable()).getBitmap());
    }

    @SuppressWarnings("unchecked")
    static View page(Activity viewer, int position) {
        Map<Integer, WeakReference<Fragment>> cache;
        try {
            Object adapter = viewer.getClass().getDeclaredField("pagerAdapter").get(viewer);
            String field = adapter instanceof Gallery129585_Content.PhotoPagerAdapter ? "fragmentCache" : "fragmentRefs";
            cache = (Map<Integer, WeakReference<Fragment>>) adapter.getClass().getDeclaredField(field).get(adapter);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        WeakReference<Fragment> ref = cache.get(position);
        return ref == null || ref.get() == null ? null : ref.get().getView();
    }
}
