/*
 * Checks the launcher screen and its two folder tabs against folders written into the host
 * storage. Each folder's files get a fixed modification time, and the minutes map keeps it so
 * dates can be compared. A launch grants storage, builds DSA and idles the main looper. rows then
 * binds every adapter position of a tab's list and collects the visible folder rows as "name
 * count" strings. The sort tests set the FRIST_TIME_VIDEO preference before launching and check
 * those strings' order with comparators on count, name or date.
 */
package photo.gallery.pro.data;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import photo.gallery.pro.Common.Utils;
import photo.gallery.pro.DAA.MIFA;
import photo.gallery.pro.DAA.MVAF;
import photo.gallery.pro.R;
import photo.gallery.pro.host.Host;
import photo.gallery.pro.host.HostMedia;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher DSA, its Images and Videos tabs (MIFA, MVAF), their sort orders and counts. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private File storage;
    private final Map<String, Long> minutes = new HashMap<>(); // folder name -> its files' date

    /** Images: Dogs 1 (oldest), Alps 3, Cars 2, Beach 2 (newest); videos: Trips 1, Movies 3, Clips 1 (newest). */
    @Before
    public void storage() throws Exception {
        storage = Host.setUp();
        folder("Dogs", 0, "d1.jpg");
        folder("Alps", 10, "a1.jpg", "a2.jpg", "a3.jpg");
        folder("Cars", 20, "c1.jpg", "c2.jpeg");
        folder("Beach", 30, "b1.png", "b2.png");
        folder("Trips", 5, "t1.mp4");
        folder("Movies", 15, "m1.mp4", "m2.mp4", "m3.mp4");
        folder("Clips", 25, "c1.mp4");
    }

    private void folder(String path, long min, String... names) throws Exception {
        File dir = new File(storage, path);
        dir.mkdirs();
        // Keyed by the last path part, so "Alps/Inner" is stored as "Inner", which is the name its
        // row shows.
        minutes.put(dir.getName(), min);
        for (String name : names) {
            File f = new File(dir, name);
            Files.write(f.toPath(), new byte[]{1});
            // All files in one folder share one time, the base plus min minutes: Dogs at 0, Alps
            // at 10 and so on up to Clips at 25.
            f.setLastModified(1500000000000L + min * 60000L);
            // Videos also go into the media stub with a duration and a size; images need only the
            // file.
            if (name.endsWith(".mp4") || name.endsWith(".mkv")) HostMedia.addVideo(f, 5000, 640, 360);
        }
    }

    private static <T> T idle(T t) {
        // Runs three passes because work run in one pass can post more, such as a load posting its
        // result.
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idle();
        return t;
    }

    private static DSA launch() {
        Host.grantStorage();
        return idle(Robolectric.buildActivity(DSA.class).setup().get());
    }

    /** "name count" of each folder row the tab shows, top to bottom (ad rows and hidden rows left out). */
    @SuppressWarnings("unchecked")
    private static List<String> rows(DSA dsa, Class<? extends Fragment> tab) {
        RecyclerView list = list(dsa, tab);
        RecyclerView.Adapter a = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) {
            // Rows are created and bound straight from the adapter, so positions off screen are
            // read too.
            RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            TextView name = h.itemView.findViewById(R.id.txt_more);
            if (name != null && h.itemView.findViewById(R.id.ll_listitem).getVisibility() == View.VISIBLE) {
                out.add(name.getText() + " " + ((TextView) h.itemView.findViewById(R.id.txt_counter)).getText());
            }
        }
        return out;
    }

    private static RecyclerView list(DSA dsa, Class<? extends Fragment> tab) {
        for (Fragment f : dsa.getSupportFragmentManager().getFragments()) {
            // Only a tab whose view exists has a list to read; any other tab falls through to the
            // error below.
            if (tab.isInstance(f) && f.getView() != null) return f.getView().findViewById(R.id.recycler_view);
        }
        throw new AssertionError("no " + tab.getSimpleName() + " tab");
    }

    private static List<String> sorted(List<String> rows) {
        List<String> copy = new ArrayList<>(rows);
        // Sorting the copy lets rows be compared when order is not the point; "Alps 3" sorts
        // before "Beach 2" by name.
        Collections.sort(copy);
        return copy;
    }

    private static final List<String> IMAGES = Arrays.asList("Alps 3", "Beach 2", "Cars 2", "Dogs 1");

    @Test
    public void launcherAsksForStorageThenListsImageAndVideoFolders() {
        // Storage is not granted here, so the launcher must ask for it and build no pager adapter
        // yet.
        DSA dsa = idle(Robolectric.buildActivity(DSA.class).setup().get());
        ShadowActivity.PermissionsRequest asked = shadowOf(dsa).getLastRequestedPermission();
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertNull(dsa.viewPager.getAdapter());

        Host.grantStorage();
        // The grant goes back through onRequestPermissionsResult, as the system would deliver it
        // after the user accepts.
        dsa.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(dsa);
        assertEquals(IMAGES, sorted(rows(dsa, MIFA.class)));
        assertEquals(Arrays.asList("Clips 1", "Movies 3", "Trips 1"), sorted(rows(dsa, MVAF.class)));
    }

    @Test
    public void sortChoiceFromTheMenuReordersBothTabs() {
        DSA dsa = launch();
        shadowOf(dsa).clickMenuItem(R.id.action_sort);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The position is looked up in SORT_LABELS by its label rather than written as a fixed
        // number.
        int nameZtoA = Arrays.asList(DSA.SORT_LABELS).indexOf("Name (Z to A)");
        dialog.getListView().performItemClick(null, nameZtoA, nameZtoA);
        idle(dsa);
        // Name Z to A puts Dogs before Cars, Beach and Alps, and the videos tab follows the same
        // choice: Trips, Movies, Clips.
        assertEquals(Arrays.asList("Dogs 1", "Cars 2", "Beach 2", "Alps 3"), rows(dsa, MIFA.class));
        assertEquals(Arrays.asList("Trips 1", "Movies 3", "Clips 1"), rows(dsa, MVAF.class));
    }

    @Test
    public void shareAppAndRateSendTheirIntents() {
        ShadowActivity dsa = shadowOf(idle(Robolectric.buildActivity(DSA.class).setup().get()));
        dsa.clickMenuItem(R.id.action_share_app);
        // The share menu starts a chooser for a result, and the send intent carrying the store
        // text is in its EXTRA_INTENT extra.
        Intent share = dsa.getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("play.google.com/store/apps/details?id=photo.gallery.pro"));

        dsa.clickMenuItem(R.id.action_rate);
        ShadowActivity.IntentForResult rate = dsa.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, rate.intent.getAction());
        // Rating opens the store page for the app's own package id.
        assertEquals("market://details?id=photo.gallery.pro", rate.intent.getDataString());
    }

    /** Each FRIST_TIME_VIDEO value: by count, name or date (the folder's files' date), up or down; ties in any order. */
    @Test
    public void eachSortValueOrdersFoldersByItsKeyAndDirection() {
        // Each comparator reads one key from a "name count" row: the count after the space, the
        // name before it, or that folder's minutes.
        Comparator<String> count = Comparator.comparing(r -> Integer.valueOf(r.split(" ")[1]));
        Comparator<String> name = Comparator.comparing(r -> r.split(" ")[0]);
        Comparator<String> date = Comparator.comparing(r -> minutes.get(r.split(" ")[0]));
        // Each preference value is paired with the order its rows must keep. "10010" and "10001"
        // order by count, up and down. "00110" and "00101" order by name, and "01010" and "01001"
        // by date, each up and down.
        Object[][] table = {{"10010", count}, {"10001", count.reversed()}, {"00110", name},
                {"00101", name.reversed()}, {"01010", date}, {"01001", date.reversed()}};
        for (Object[] c : table) {
            Utils.setPref(RuntimeEnvironment.getApplication(), "FRIST_TIME_VIDEO", (String) c[0]);
            DSA dsa = launch();
            List<String> shown = rows(dsa, MIFA.class);
            // Whatever the order, every image folder must still be listed with its count.
            assertEquals(c[0] + "", IMAGES, sorted(shown));
            for (int i = 1; i < shown.size(); i++) {
                // Only neighbours are compared, with <= 0, so tied rows such as Beach 2 and Cars 2
                // may come in either order.
                assertTrue(c[0] + ": " + shown, ((Comparator<String>) c[1]).compare(shown.get(i - 1), shown.get(i)) <= 0);
            }
            if (c[0].equals("01001")) { // MVAF sorts by the same rule
                // Date descending for videos puts Clips at 25 minutes first, then Movies at 15,
                // then Trips at 5.
                assertEquals(Arrays.asList("Clips 1", "Movies 3", "Trips 1"), rows(dsa, MVAF.class));
            }
        }
    }

    /** No media store on the device: each tab lists no folder in every sort order. */
    @Test
    public void withoutAMediaStoreEachSortListsNoFolder() {
        // Registering null for the media authority removes the media provider that the tabs'
        // queries would reach.
        ShadowContentResolver.registerProviderInternal("media", null);
        for (String sort : new String[]{"10010", "10001", "00110", "01010"}) {
            Utils.setPref(RuntimeEnvironment.getApplication(), "FRIST_TIME_VIDEO", sort);
            DSA dsa = launch();
            assertEquals(sort, Collections.emptyList(), rows(dsa, MIFA.class));
            assertEquals(sort, Collections.emptyList(), rows(dsa, MVAF.class));
        }
    }

    /** Folders deleted after the tabs listed them: their rows hide, and a row view reused for a folder shows again. */
    @Test
    public void foldersDeletedAfterListingHideTheirRows() throws Exception {
        DSA dsa = launch();
        // Paths are deleted deepest first, so each folder is already empty when its own delete
        // runs.
        Files.walk(storage.toPath()).sorted(Comparator.reverseOrder())
                .filter(p -> p.startsWith(new File(storage, "Dogs").toPath()) || p.startsWith(new File(storage, "Trips").toPath()))
                .forEach(p -> p.toFile().delete());
        // The tabs are not reloaded; the Dogs and Trips rows stay in the adapters and are bound
        // hidden.
        assertEquals(Arrays.asList("Alps 3", "Beach 2", "Cars 2"), sorted(rows(dsa, MIFA.class)));
        assertEquals(Arrays.asList("Clips 1", "Movies 3"), sorted(rows(dsa, MVAF.class)));
        for (Class<? extends Fragment> tab : Arrays.asList(MIFA.class, MVAF.class)) {
            RecyclerView list = list(dsa, tab);
            RecyclerView.Adapter a = list.getAdapter();
            // One holder is reused for every position of the same view type, from last to first.
            RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(0));
            for (int i = a.getItemCount() - 1; i >= 0; i--) {
                if (a.getItemViewType(i) == a.getItemViewType(0)) a.bindViewHolder(h, i); // ends on the first folder, after a gone one
            }
            // Binding a present folder must make the item layout visible again rather than keep
            // what the previous binding set.
            assertEquals(View.VISIBLE, h.itemView.findViewById(R.id.ll_listitem).getVisibility());
        }
    }

    /** A row counts the files of its tab's kind directly in its folder; a folder with none has no row. */
    @Test
    public void tabsCountOnlyTheirKindDirectlyInEachFolder() throws Exception {
        // A subfolder is listed on its own as "Inner 1" and does not add to Alps.
        folder("Alps/Inner", 40, "i1.jpg");
        // Beach gains a video and a text file. The images tab still counts 2, the videos tab lists
        // Beach with 1, and the text file counts nowhere.
        folder("Beach", 30, "clip.mp4", "notes.txt");
        // An .mkv file counts as a video, bringing Movies to 4.
        folder("Movies", 15, "m4.mkv");
        // A folder holding only a text file gets a row in neither tab.
        folder("Empty", 50, "readme.txt");
        DSA dsa = launch();
        assertEquals(Arrays.asList("Alps 3", "Beach 2", "Cars 2", "Dogs 1", "Inner 1"), sorted(rows(dsa, MIFA.class)));
        assertEquals(Arrays.asList("Beach 1", "Clips 1", "Movies 4", "Trips 1"), sorted(rows(dsa, MVAF.class)));
    }
}
