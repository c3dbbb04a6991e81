/*
 * Drives the launcher DSA to its Status tab and tests the VideoStatus fragment's four child pages,
 * which are reached through the bottom navigation BNVN and an inner ViewPager, against StubServer.
 * openStatus must run first because it fills status, pager and nav, which page() needs. page()
 * taps a navigation item and fetches the child fragment by its pager tag. await polls while
 * running the main looper. rows() reads every adapter row by binding a fresh holder and clicking
 * it, and returns the video id that the resulting VDA intent carries.
 */
package photo.gallery.pro.DAA;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import photo.gallery.pro.BVM.BNVN;
import photo.gallery.pro.R;
import photo.gallery.pro.data.DSA;
import photo.gallery.pro.data.VDA;
import photo.gallery.pro.host.Host;
import photo.gallery.pro.host.StubServer;
import photo.gallery.pro.model.ModelVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Status tab of DSA, its four pages and their lists, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class StatusListsTest {
    /**
     * Entry i is the navigation item for pager page i; pagesAndNavigationStayInStep checks this
     * mapping in both directions.
     */
    private static final int[] NAV = {R.id.navigation_latest, R.id.navigation_catgory, R.id.navigation_popular, R.id.navigation_download};
    /**
     * Set by openStatus; status, pager and nav are null until it runs.
     */
    private Fragment status;
    private ViewPager pager;
    private BNVN nav;

    @Before
    public void server() throws Exception {
        Host.setUp();
        Host.grantStorage();
        // Each test starts with storage granted and the stub server running; a test may then
        // switch the server off through StubServer.up.
        StubServer.start();
    }

    /** Starts the launcher and selects its Status tab. */
    private void openStatus() {
        DSA dsa = Robolectric.buildActivity(DSA.class).setup().get();
        ((ViewPager) dsa.findViewById(R.id.viewpager)).setCurrentItem(2);
        idle();
        for (Fragment f : dsa.getSupportFragmentManager().getFragments()) {
            // VideoStatus is found by type among the launcher's fragments; if more than one
            // matched, the last would be kept.
            if (f instanceof VideoStatus) status = f;
        }
        pager = status.getView().findViewById(R.id.mViewPagerVideoStatus);
        nav = status.getView().findViewById(R.id.navigationnavigation);
    }

    /** The user taps the page's item of the bottom navigation. */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T page(int index) {
        nav.findViewById(NAV[index]).performClick();
        idle();
        // "android:switcher:<pagerId>:<index>" is the tag FragmentPagerAdapter gives the fragments
        // it creates, so this finds only pages the pager has already built; the cast is to
        // whatever type the caller expects.
        return (T) status.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + index);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier cond) throws InterruptedException {
        // Waits up to 8 s of wall time and runs the looper before every check, so posted callbacks
        // and network results get delivered.
        long end = System.currentTimeMillis() + 8000;
        for (idle(); !cond.getAsBoolean(); idle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Each row as a tap on it shows it: the video id VDA is opened with, or "ad". */
    private static List<String> rows(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter a = rv.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            // A holder is created and bound for each position, so rows outside the visible area
            // are read without scrolling.
            RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            View item = h.itemView.findViewById(R.id.layoutItemClicked);
            // A row without layoutItemClicked is taken to be an ad row.
            if (item == null) {
                out.add("ad");
                continue;
            }
            item.performClick();
            // Every real row must start VDA, and its video_id extra is a ModelVideo.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(VDA.class.getName(), next.getComponent().getClassName());
            out.add(((ModelVideo) next.getSerializableExtra("video_id")).getVideoID());
        }
        return out;
    }

    private static HashSet<String> set(String... s) {
        return new HashSet<>(Arrays.asList(s));
    }

    @Test
    public void pagesAndNavigationStayInStep() {
        openStatus();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.id.navigation_latest, nav.getSelectedItemId());
        Class<?>[] pages = {LeFrag.class, CateFent.class, TrgFrat.class, FragmentFav.class};
        // Pages are visited out of order (2, 1, 3, 0), so each tap is checked coming from a page
        // that is not next to it.
        for (int i : new int[]{2, 1, 3, 0}) {
            assertTrue(pages[i].isInstance(page(i)));
            assertEquals(i, pager.getCurrentItem());
        }
        for (int i : new int[]{3, 1, 2, 0}) {
            // Here the pager moves by itself, and the navigation selection must follow.
            pager.setCurrentItem(i);
            idle();
            assertEquals(NAV[i], nav.getSelectedItemId());
        }
    }

    /** Landscape: the first page's second row is out of sight, so the list is scrolled to its end. */
    @Test
    @Config(qualifiers = "land")
    public void latestListsPagesTwoPerRowAsItScrolls() throws Exception {
        openStatus();
        RecyclerView rv = status.getView().findViewById(R.id.rvLatest);
        // Page 1 of Latest holds four videos.
        await(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals(View.GONE, status.getView().findViewById(R.id.pbLatest).getVisibility());
        // Ids arrive newest first: 8, 7, 6, 5.
        assertEquals(Arrays.asList("8", "7", "6", "5"), rows(rv));
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        // Equal tops with a larger left put the first two items in one row of the two-column grid.
        assertEquals(rv.getChildAt(0).getTop(), rv.getChildAt(1).getTop());
        assertTrue(rv.getChildAt(1).getLeft() > rv.getChildAt(0).getLeft());

        rv.scrollBy(0, 5000);
        // 5 is the four items plus the loading row.
        assertEquals(5, rv.getAdapter().getItemCount()); // the loading row of page 2
        // Page 2 adds four items, so the loading row is replaced and the count reaches 8.
        await(() -> rv.getAdapter().getItemCount() == 8);
        // page 3 is empty: the loading row goes and the list stays as it was
        rv.scrollBy(0, 5000);
        // 9 is the eight items plus the loading row for page 3.
        assertEquals(9, rv.getAdapter().getItemCount());
        await(() -> rv.getAdapter().getItemCount() == 8);
        assertEquals(Arrays.asList("8", "7", "6", "5", "4", "3", "2", "1"), rows(rv));
    }

    @Test
    public void categoryBehindSpinnerWithAdRowAndPullToRefresh() throws Exception {
        openStatus();
        CateFent cate = page(1);
        RecyclerView rv = cate.getView().findViewById(R.id.mRecyclerView);
        await(() -> rv.getAdapter().getItemCount() == 4);
        List<String> rows = rows(rv);
        // The first three rows are compared as a set, so their order is not checked; the fourth
        // must be the ad row.
        assertEquals(set("1", "2", "3"), new HashSet<>(rows.subList(0, 3)));
        assertEquals("ad", rows.get(3));

        // Called directly, as a swipe would call it: the spinner shows and the rows are cleared at
        // once, before the reload arrives.
        cate.onRefresh();
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        assertEquals(0, rv.getAdapter().getItemCount());
        await(() -> rv.getAdapter().getItemCount() == 4);
        assertFalse(spinner.isShowing());
        assertEquals(View.GONE, cate.getView().findViewById(R.id.llInternetNetwork).getVisibility());
    }

    @Test
    public void trendingScrollsToTopByTheButton() throws Exception {
        openStatus();
        TrgFrat trend = page(2);
        RecyclerView rv = trend.getView().findViewById(R.id.mRecyclerView);
        View top = trend.getView().findViewById(R.id.mFloatingActionButton);
        await(() -> rv.getAdapter().getItemCount() == 4);
        List<String> rows = rows(rv);
        // Trending holds videos 4, 5 and 6 plus an ad row.
        assertEquals(set("4", "5", "6"), new HashSet<>(rows.subList(0, 3)));
        assertEquals("ad", rows.get(3));

        GridLayoutManager lm = (GridLayoutManager) rv.getLayoutManager();
        // Scrolling two and a half row heights leaves position 2 first visible with the button
        // hidden; one more row makes position 3 first and the button appears.
        int row = rv.getChildAt(0).getHeight();
        rv.scrollBy(0, row * 2 + row / 2);
        assertEquals(2, lm.findFirstVisibleItemPosition());
        assertEquals(View.GONE, top.getVisibility());
        rv.scrollBy(0, row);
        assertEquals(3, lm.findFirstVisibleItemPosition());
        assertEquals(View.VISIBLE, top.getVisibility());

        top.performClick();
        // Advancing the looper clock by 3 s lets the scroll to the top finish, after which the
        // button hides again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, lm.findFirstVisibleItemPosition());
        assertEquals(View.GONE, top.getVisibility());
    }

    /** The server has no videos for the category: the spinner closes, Categories empties its rows, Trending shows the retry panel. */
    @Test
    public void categoryWithoutVideosClosesTheSpinner() throws Exception {
        openStatus();
        CateFent cate = page(1);
        TrgFrat trend = page(2);
        RecyclerView rv = cate.getView().findViewById(R.id.mRecyclerView);
        await(() -> rv.getAdapter().getItemCount() == 4 && ((RecyclerView) trend.getView().findViewById(R.id.mRecyclerView)).getAdapter().getItemCount() == 4);
        assertTrue(rv.getChildCount() > 0);
        File empty = Files.createTempDirectory("stub").toFile();
        // An empty JSON array stands for a category that has no videos.
        Files.write(new File(empty, "videos.json").toPath(), "[]".getBytes("UTF-8"));
        String data = System.getProperty("stub.data");
        // stub.data is changed only for the retry taps and restored in the finally block, so later
        // requests see the normal data again.
        System.setProperty("stub.data", empty.getPath());
        try {
            for (Fragment f : new Fragment[]{cate, trend}) {
                // Each retry tap shows a spinner, and the loop waits until the reload with empty
                // data has closed it.
                f.getView().findViewById(R.id.imgInternetNetwork).performClick();
                Dialog spinner = ShadowDialog.getLatestDialog();
                await(() -> !spinner.isShowing());
            }
        } finally {
            System.setProperty("stub.data", data);
        }
        idle();
        // No child views remain in the Categories list, while Trending shows its retry panel.
        assertEquals(0, rv.getChildCount());
        assertEquals(View.VISIBLE, trend.getView().findViewById(R.id.llInternetNetwork).getVisibility());
    }

    /** Server down: Latest says so, Categories and Trending show the retry panel; a tap loads again. */
    @Test
    public void serverDownShowsRetryPanelAndTapLoadsAgain() throws Exception {
        // The server is down before launch, so every page's first load fails.
        StubServer.up = false;
        openStatus();
        // Latest reports the failure only by a toast.
        await(() -> "Failed to load videos.".equals(ShadowToast.getTextOfLatestToast()));
        CateFent cate = page(1);
        TrgFrat trend = page(2);
        for (Fragment f : new Fragment[]{cate, trend}) {
            View panel = f.getView().findViewById(R.id.llInternetNetwork);
            RecyclerView rv = f.getView().findViewById(R.id.mRecyclerView);
            await(() -> panel.getVisibility() == View.VISIBLE);
            // The server is up only for this page's retry tap, and it goes down again afterwards,
            // so each page is checked recovering from a failed state on its own.
            StubServer.up = true;
            f.getView().findViewById(R.id.imgInternetNetwork).performClick();
            await(() -> rv.getAdapter().getItemCount() == 4);
            assertEquals(View.GONE, panel.getVisibility());
            assertEquals(View.VISIBLE, rv.getVisibility());
            StubServer.up = false;
        }
        StubServer.up = true;

        // no network at all: pull to refresh empties Categories and shows the panel
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connectivity.
        shadowOf(cm).setActiveNetworkInfo(null);
        cate.onRefresh();
        // The refresh clears the rows at once and shows the panel with a toast.
        assertEquals(0, ((RecyclerView) cate.getView().findViewById(R.id.mRecyclerView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, cate.getView().findViewById(R.id.llInternetNetwork).getVisibility());
        assertEquals("No Network Present!!", ShadowToast.getTextOfLatestToast());
    }
}
