/*
 * Checks a folder's video list and the player it opens. Before each test, a "Clips" folder is
 * filled with files of fixed sizes, times and media-stub durations. openFolder builds VideoList
 * with the folder path in the "path" extra. A tap then starts VPAA with a "video_info" bundle
 * holding the tapped index, which played reads back. The player tests build VPAA from that started
 * intent and call the surface callbacks by hand, then idle the main looper so the player can
 * prepare and play.
 */
package photo.gallery.pro.data;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import photo.gallery.pro.R;
import photo.gallery.pro.VDP.ResizeSurfaceView;
import photo.gallery.pro.VDP.utility;
import photo.gallery.pro.host.Host;
import photo.gallery.pro.host.HostMedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A folder's videos (VideoList) and the player (VPAA), as MVAD opens them. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    /**
     * Indexed newest first, which is the list order the tests expect.
     */
    private File[] videos;

    /** A folder "Clips" with three videos, newest first: Beach 0:05, City 1:05, beach_night 2:05. */
    @Before
    public void folder() throws Exception {
        File dir = new File(Host.setUp(), "Clips");
        dir.mkdirs();
        String[] names = {"Beach.mp4", "City.mp4", "beach_night.mp4"};
        videos = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            videos[i] = new File(dir, names[i]);
            try (RandomAccessFile f = new RandomAccessFile(videos[i], "rw")) {
                // Sizes are 2, 4 and 6 KB, so beach_night's row shows "6 KB".
                f.setLength(2048L * (i + 1));
            }
            // Each file is one minute older than the one before, which gives the newest-first
            // order.
            videos[i].setLastModified(1500000000000L - 60000L * i);
            // Durations are 5000, 65000 and 125000 ms, shown as 00:05, 01:05 and 02:05.
            HostMedia.addVideo(videos[i], 5000 + 60000 * i, 640, 360);
        }
    }

    private VideoList openFolder() {
        Intent intent = new Intent().putExtra("path", videos[0].getParent());
        VideoList list = Robolectric.buildActivity(VideoList.class, intent).setup().get();
        // The longer idle lets the folder scan finish and the list fill.
        idle(100);
        return list;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int played(VideoList list) {
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(VPAA.class.getName(), started.getComponent().getClassName());
        // The player gets the tapped video's position in the folder list under "video_index".
        return started.getBundleExtra("video_info").getInt("video_index");
    }

    @Test
    public void folderShowsSearchesAndPlaysItsVideos() throws Exception {
        VideoList list = openFolder();
        RecyclerView grid = list.findViewById(R.id.rv_video_list);
        assertEquals(3, grid.getAdapter().getItemCount());
        String[] durations = {"00:05", "01:05", "02:05"};
        for (int i = 0; i < 3; i++) assertEquals(durations[i], text(row(grid, i), R.id.txt_duation));

        row(grid, 1).performClick();
        assertEquals(1, played(list));

        ((EditText) list.findViewById(R.id.edt_search_video)).setText("BEACH");
        RecyclerView found = list.findViewById(R.id.rv_video_search);
        // The search matches without regard to case: "BEACH" finds Beach.mp4 and beach_night.mp4
        // but not City.mp4. The loop polls at most 100 rounds of real and simulated 20 ms while
        // the results arrive.
        for (int i = 0; i < 100 && found.getAdapter().getItemCount() != 2; i++) {
            Thread.sleep(20);
            idle(20);
        }
        idle(100);
        assertEquals(2, found.getAdapter().getItemCount());
        // While search results show, the folder grid is hidden.
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals("02:05", text(row(found, 1), R.id.tv_duration));
        assertEquals("6 KB", text(row(found, 1), R.id.tv_resolution));
        row(found, 1).performClick();
        // Search row 1 plays index 2, its position in the whole folder rather than in the results.
        assertEquals(2, played(list));
    }

    /** A search row view reused from another kind of video shows duration and size again. */
    @Test
    public void searchRowReusedFromAnotherKindShowsItsDetails() throws Exception {
        // An older .mkv joins the matches, so the search list holds a row of a second kind at
        // position 2.
        File party = new File(videos[0].getParentFile(), "beach_party.mkv");
        java.nio.file.Files.write(party.toPath(), new byte[100]);
        party.setLastModified(1400000000000L);
        HostMedia.addVideo(party, 5000, 640, 360);
        VideoList list = openFolder();
        RecyclerView found = list.findViewById(R.id.rv_video_search);
        RecyclerView.Adapter a = found.getAdapter();
        ((EditText) list.findViewById(R.id.edt_search_video)).setText("beach");
        idle(100);
        assertEquals(3, a.getItemCount()); // Beach.mp4, beach_night.mp4, beach_party.mkv

        // The same holder is first bound to the .mkv row, where duration is hidden, and then
        // reused for Beach.mp4.
        RecyclerView.ViewHolder h = a.createViewHolder(found, a.getItemViewType(2));
        a.bindViewHolder(h, 2);
        assertEquals(View.GONE, h.itemView.findViewById(R.id.tv_duration).getVisibility());
        a.bindViewHolder(h, 0);
        assertEquals(View.VISIBLE, h.itemView.findViewById(R.id.tv_duration).getVisibility());
        assertEquals(View.VISIBLE, h.itemView.findViewById(R.id.tv_resolution).getVisibility());
        assertEquals("00:05", text(h.itemView, R.id.tv_duration));
    }

    /** A video the device cannot open: the player says so and hides its spinner, and back leaves. */
    @Test
    public void unplayableVideoIsReportedAndBackLeaves() throws Exception {
        // This file is not registered with the media stub, so the device cannot open it, and its
        // later date puts it first in the list.
        File broken = new File(videos[0].getParentFile(), "broken.mp4");
        java.nio.file.Files.write(broken.toPath(), new byte[100]);
        broken.setLastModified(1600000000000L);
        VideoList list = openFolder();
        row((RecyclerView) list.findViewById(R.id.rv_video_list), 0).performClick();
        VPAA player = Robolectric.buildActivity(VPAA.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ResizeSurfaceView surface = player.findViewById(R.id.resizevideoSurface);
        // The fake surface does not call back by itself, so each registered callback is told the
        // surface now exists.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(surface.getHolder());
        idle(100);
        assertEquals("Can't play this video", ShadowToast.getTextOfLatestToast());
        // The loading spinner must not stay on after the failure.
        assertEquals(View.GONE, player.findViewById(R.id.progress_loading).getVisibility());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void playerPlaysNextRepeatsResizesZoomsAndLocks() {
        VideoList list = openFolder();
        row((RecyclerView) list.findViewById(R.id.rv_video_list), 1).performClick();
        VPAA player = Robolectric.buildActivity(VPAA.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ResizeSurfaceView surface = player.findViewById(R.id.resizevideoSurface);
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(holder);
        idle(100);
        assertPlaying(player, 1);

        // Next moves from City.mp4 to the folder's next video, beach_night.
        player.findViewById(R.id.vc_next).performClick();
        idle(100);
        assertPlaying(player, 2);

        player.findViewById(R.id.vc_repeat).performClick();
        // With repeat on, idling past beach_night's 125 s length must restart the same video near
        // its start instead of moving on or stopping.
        idle(125000 + 1000);
        assertPlaying(player, 2);
        assertTrue(player.mediaPlayer.getCurrentPosition() < 2000);

        // A 640 x 360 video fitted into a 320-wide surface keeps its ratio, giving 320 x 180.
        ViewGroup.LayoutParams size = surface.getLayoutParams();
        assertEquals(320, size.width); // Fit, from the video's size change
        assertEquals(180, size.height);
        // Stretch fills 320 x 470. Crop keeps the 16:9 ratio at full height: 470 * 640 / 360 =
        // 835.6, rounded to 836.
        int[][] modes = {{320, 470}, {836, 470}}; // Stretch, Crop
        for (int[] mode : modes) {
            player.findViewById(R.id.vc_screen_size).performClick();
            assertEquals(mode[0], surface.getLayoutParams().width);
            assertEquals(mode[1], surface.getLayoutParams().height);
        }
        player.findViewById(R.id.vc_zoom_in).performClick();
        assertEquals("141%", text(player.getWindow().getDecorView(), R.id.vc_info));

        // While locked, back does not leave the player; after unlocking it does.
        player.findViewById(R.id.vc_lock).performClick();
        player.onBackPressed();
        assertFalse(player.isFinishing());
        player.findViewById(R.id.vc_unlock).performClick();
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    private void assertPlaying(VPAA player, int index) {
        assertTrue(player.mediaPlayer.isPlaying());
        // The data source must be the content uri for that file, and the title must be its file
        // name.
        assertEquals(DataSource.toDataSource(utility.getVideoContentUri(player, videos[index]).toString()),
                shadowOf(player.mediaPlayer).getDataSource());
        assertEquals(videos[index].getName(), ((TextView) player.findViewById(R.id.vc_title)).getText().toString());
    }
}
