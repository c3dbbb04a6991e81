/*
 * Robolectric tests that drive the launcher activity through the Images tab. They find folder rows
 * by title, tap them, and build the next activity by hand from each recorded started intent,
 * because Robolectric records started activities without launching them. Every test starts from
 * the storage, permission and stub server set up in storage(). Background work is waited for with
 * await, which keeps draining the main looper until a condition holds or five seconds pass.
 */
package photo.gallery.pro.DAA;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import photo.gallery.pro.Common.AppUtils;
import photo.gallery.pro.R;
import photo.gallery.pro.data.CAP;
import photo.gallery.pro.data.DSA;
import photo.gallery.pro.data.ImageList;
import photo.gallery.pro.host.Host;
import photo.gallery.pro.host.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Image folders, a folder's images and the pager, and DSA's more-apps dialog, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ImageJobsTest {
    /**
     * Root of the sample storage; the expected paths in the assertions are built from it.
     */
    private File storage;
    private DSA dsa;

    /** The sample storage: Camera (IMG_0001.jpg, IMG_0002.jpg, IMG_0003.png, newest last), Screenshots (2 images). */
    @Before
    public void storage() throws Exception {
        storage = Host.setUp();
        Host.grantStorage();
        Host.copySample();
        StubServer.start();
    }

    private void launch() {
        // setup() runs the activity through create, start and resume.
        dsa = Robolectric.buildActivity(DSA.class).setup().get();
        idle();
    }

    static void idle() {
        // Runs the tasks queued on the main looper, since posted work does not run on its own in
        // these tests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // Idles before each check so results posted by worker threads are delivered; the sleep
        // gives those threads time to run.
        for (idle(); !cond.getAsBoolean(); idle()) {
            // Fails once 5000 ms have passed without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private RecyclerView folders() {
        for (Fragment f : dsa.getSupportFragmentManager().getFragments()) {
            // Takes the first MIFA fragment whose view has been created.
            if (f instanceof MIFA && f.getView() != null) return f.getView().findViewById(R.id.recycler_view);
        }
        throw new AssertionError("no Images tab");
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, which is
        // why callers scroll and idle first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Scrolls the Images tab to the folder's row, taps it and opens the ImageList it starts. */
    private ActivityController<ImageList> openFolder(String name) {
        RecyclerView rows = folders();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Scrolling and idling binds row i before it is read.
            rows.scrollToPosition(i);
            idle();
            View row = row(rows, i);
            // Rows without txt_more, such as the ad row, are skipped.
            if (row.findViewById(R.id.txt_more) != null && text(row, R.id.txt_more).equals(name)) {
                row.findViewById(R.id.ll_listitem).performClick();
                // The tap only records an intent, so ImageList is built from that intent here.
                ActivityController<ImageList> list = Robolectric.buildActivity(ImageList.class, shadowOf(dsa).getNextStartedActivity()).setup();
                idle();
                return list;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the image in the folder's grid and opens the pager it starts. */
    private ImagePagerActivity openImage(ActivityController<ImageList> list, int position, String[] shown, int tabtype) {
        RecyclerView grid = list.get().findViewById(R.id.rvImages);
        row(grid, position).performClick();
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        // Checks the pager's image list by file name and in order.
        assertArrayEquals(shown, intent.getStringArrayListExtra("imagepager").stream().map(p -> new File(p).getName()).toArray());
        assertEquals(position, intent.getIntExtra("currentPos", -1));
        assertEquals(tabtype, intent.getIntExtra("tabtype", -1));
        // Pauses and stops the list as a real launch of the pager would, so the delete test can
        // restart it later.
        list.pause().stop();
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        idle();
        return pager;
    }

    private static Intent started(ImagePagerActivity pager, int id) {
        pager.findViewById(id).performClick();
        return shadowOf(pager).getNextStartedActivity();
    }

    @Test
    public void imagesTabListsFoldersWithCountsThumbnailsAndAnAdRow() throws Exception {
        launch();
        RecyclerView rows = folders();
        // Waits for three rows and for the second row's thumbnail to have been loaded through
        // Glide.
        await(() -> rows.getAdapter().getItemCount() == 3
                && ((ImageView) row(rows, 1).findViewById(R.id.img_thumb4)).getDrawable() instanceof GlideBitmapDrawable);
        // Camera holds three images and Screenshots two.
        String[][] shown = {{"Camera", "3"}, {"Screenshots", "2"}};
        for (int i = 0; i < 2; i++) {
            assertEquals(shown[i][0], text(row(rows, i), R.id.txt_more));
            assertEquals(shown[i][1], text(row(rows, i), R.id.txt_counter));
        }
        rows.scrollToPosition(2);
        idle();
        // The third row has no txt_more.
        assertNull(row(rows, 2).findViewById(R.id.txt_more)); // the native ad row after the folders

        ActivityController<ImageList> list = openFolder("Screenshots");
        assertEquals(new File(storage, "Screenshots").getPath(), list.getIntent().getStringExtra("path"));
        assertEquals(2, ((RecyclerView) list.get().findViewById(R.id.rvImages)).getAdapter().getItemCount());
    }

    @Test
    public void savedImageDeletedInThePagerLeavesTheList() throws Exception {
        new File(AppUtils.Dir_saved_path).mkdirs();
        for (String name : new String[]{"Camera/IMG_0001.jpg", "Screenshots/Screenshot_01.png"}) {
            File from = new File(storage, name), to = new File(AppUtils.Dir_saved_path, from.getName());
            Files.copy(from.toPath(), to.toPath());
            // The copies are given times 600000 ms (ten minutes) after their sources, which places
            // the screenshot first in the Saved order.
            to.setLastModified(from.lastModified() + 600000L);
        }
        launch();
        ActivityController<ImageList> list = openFolder("Saved");
        // tabtype 2 is sent for Saved and 1 for Camera; the delete button is visible only in the
        // Saved case.
        ImagePagerActivity pager = openImage(list, 0, new String[]{"Screenshot_01.png", "IMG_0001.jpg"}, 2);
        assertEquals(View.VISIBLE, pager.findViewById(R.id.ll_delete).getVisibility());

        pager.findViewById(R.id.ll_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(AppUtils.Dir_saved_path, "Screenshot_01.png").exists());
        // the page shown now is the other image: the actions work on it
        assertEquals(new File(AppUtils.Dir_saved_path, "IMG_0001.jpg").getPath(),
                new File(started(pager, R.id.ll_editor).getStringExtra("image_uri")).getPath());

        pager.onBackPressed();
        assertTrue(pager.isFinishing());
        // Restart and resume make ImageList read the folder again, after which one image remains.
        list.restart().resume();
        idle();
        RecyclerView grid = list.get().findViewById(R.id.rvImages);
        assertEquals(1, grid.getAdapter().getItemCount());
        openImage(list, 0, new String[]{"IMG_0001.jpg"}, 2);
    }

    @Test
    public void pagerSwipesShowsInfoSavesSharesAndEdits() throws Exception {
        launch();
        // Camera's images are listed newest first.
        ImagePagerActivity pager = openImage(openFolder("Camera"), 0, new String[]{"IMG_0003.png", "IMG_0002.jpg", "IMG_0001.jpg"}, 1);
        ViewPager pages = pager.findViewById(R.id.pager);
        assertEquals(0, pages.getCurrentItem());
        assertEquals("View Images", text(pager.findViewById(R.id.toolbar), R.id.txtTitle));
        assertEquals(View.GONE, pager.findViewById(R.id.ll_delete).getVisibility());
        // Moves to the second page, IMG_0002.jpg, which the following actions work on.
        pages.setCurrentItem(1);
        idle();

        pager.findViewById(R.id.imgSave).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("IMG_0002.jpg", text(info.getWindow().getDecorView(), R.id.txt_name));
        // The expected strings match the sample file: 645 bytes, 24 pixels high and 32 wide.
        assertEquals("645 B", text(info.getWindow().getDecorView(), R.id.txt_size));
        assertEquals("24(H) X32(W)", text(info.getWindow().getDecorView(), R.id.txt_resolution));
        info.findViewById(R.id.txt_done).performClick();

        File image = new File(storage, "Camera/IMG_0002.jpg");
        File copy = new File(AppUtils.Dir_saved_path, image.getName());
        // The save must produce a byte-for-byte copy in the Saved folder.
        pager.findViewById(R.id.ll_save).performClick();
        await(() -> "Successfully Saved.".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(copy.toPath()));

        // Sharing starts a chooser, so the send intent is wrapped in EXTRA_INTENT.
        Intent share = started(pager, R.id.ll_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(image), share.getParcelableExtra(Intent.EXTRA_STREAM));
        Intent status = started(pager, R.id.ll_status);
        assertEquals("com.whatsapp", status.getPackage());
        assertEquals(Uri.fromFile(image), status.getParcelableExtra(Intent.EXTRA_STREAM));
        Intent edit = started(pager, R.id.ll_editor);
        assertEquals(CAP.class.getName(), edit.getComponent().getClassName());
        assertEquals(image.getPath(), edit.getStringExtra("image_uri"));
    }

    /** The shown image removed by another app: info and save say so, nothing is saved. */
    @Test
    public void imageRemovedWhileShownIsNeitherDescribedNorSaved() throws Exception {
        launch();
        ImagePagerActivity pager = openImage(openFolder("Camera"), 0, new String[]{"IMG_0003.png", "IMG_0002.jpg", "IMG_0001.jpg"}, 1);
        // Deleting the file after the pager has opened stands in for removal by another app.
        assertTrue(new File(storage, "Camera/IMG_0003.png").delete());
        pager.findViewById(R.id.imgSave).performClick();
        assertEquals("Image not found.", ShadowToast.getTextOfLatestToast());
        pager.findViewById(R.id.ll_save).performClick();
        // Save reports its result later, hence the wait.
        await(() -> "Image not saved.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(AppUtils.Dir_saved_path, "IMG_0003.png").exists());
    }

    @Test
    public void moreAppsListsTheServersAppsAndOpensTheStore() throws Exception {
        launch();
        // The menu item opens a dialog that is filled from the stub server.
        shadowOf(dsa).clickMenuItem(R.id.action_more_apps);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView apps = dialog.findViewById(R.id.rvMoreApps);
        // Waits for both the adapter count and the laid-out children, so that row(apps, 1) is not
        // null.
        await(() -> apps.getAdapter().getItemCount() == 3 && apps.getChildCount() == 3);
        assertEquals(View.GONE, dialog.findViewById(R.id.pbMoreApps).getVisibility());
        assertEquals("Video Maker", text(row(apps, 1), R.id.tvTitle));

        row(apps, 1).performClick();
        Intent store = shadowOf(dsa).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is built from the tapped app's id.
        assertEquals("market://details?id=example.video.maker", store.getDataString());
    }
}
