package photo.gallery.pro.VDP;

import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

import photo.gallery.pro.data.Adpter.VideoAdapter;
import photo.gallery.pro.data.Adpter.VideobottomAdp;
import photo.gallery.pro.data.Model.VideoModel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The rules the video screens rest on: times, file sizes, the name filter, the surface's sizes. */
@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest {

    @Test
    public void timeShowsMinutesThenHours() {
        assertEquals("00:00", VideoAdapter.toFormattedTime(999));
        assertEquals("00:59", VideoAdapter.toFormattedTime(59999));
        assertEquals("01:00", VideoAdapter.toFormattedTime(60000));
        assertEquals("59:59", VideoAdapter.toFormattedTime(3599999));
        assertEquals("01:00:00", VideoAdapter.toFormattedTime(3600000));
    }

    @Test
    public void fileSizeChangesUnitAboveKibAndMib() throws Exception {
        VideobottomAdp adapter = new VideobottomAdp(RuntimeEnvironment.getApplication(), new ArrayList<VideoModel>());
        long[] lengths = {1024, 1025, 1536, 1048576, 1048577, 1572864};
        String[] shown = {"1024 B", "1 KB", "1.5 KB", "1024 KB", "1 MB", "1.5 MB"};
        File file = File.createTempFile("size", ".mp4");
        for (int i = 0; i < lengths.length; i++) {
            try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
                f.setLength(lengths[i]);
            }
            assertEquals(shown[i], adapter.getFileSize(file));
        }
        file.delete();
    }

    @Test
    public void filterMatchesFileNamesIgnoringCase() throws Exception {
        ArrayList<VideoModel> all = new ArrayList<>();
        for (String name : new String[]{"Beach.mp4", "City.mp4", "beach_night.mp4"}) {
            all.add(new VideoModel("/storage/Clips/" + name));
        }
        VideobottomAdp adapter = new VideobottomAdp(RuntimeEnvironment.getApplication(), all);
        assertEquals(Arrays.asList(all.get(0), all.get(2)), filter(adapter, "BEACH"));
        assertEquals(0, filter(adapter, "clips").size());
        assertEquals(all, filter(adapter, ""));
    }

    private static ArrayList<VideoModel> filter(VideobottomAdp adapter, String query) throws InterruptedException {
        final boolean[] done = {false};
        adapter.getFilter().filter(query, count -> done[0] = true);
        for (int i = 0; i < 250 && !done[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return adapter.usersList;
    }

    @Test
    public void surfaceSizePerModeAndZoomWithinBounds() {
        ResizeSurfaceView surface = new ResizeSurfaceView(RuntimeEnvironment.getApplication());
        String[] modes = {Constants.FIT_SCREEN, Constants.STRETCH_SCREEN, Constants.CROP_SCREEN, Constants.PERCENT_100};
        int[][] sizes = {{667, 500}, {1000, 500}, {1000, 750}, {400, 300}};
        for (int i = 0; i < modes.length; i++) {
            surface.adjustSize(1000, 500, 400, 300, modes[i]);
            ViewGroup.LayoutParams size = surface.getLayoutParams();
            assertEquals(modes[i], sizes[i][0], size.width);
            assertEquals(modes[i], sizes[i][1], size.height);
        }
        surface.saveMinMaxVideoSize(400, 300);
        for (int i = 0; i < 20; i++) surface.zoomVideo(1000, 500, 400, 300, Constants.PERCENT_100, Constants.ZOOM_OUT);
        assertEquals(30, surface.getZoomPercentage()); // 20% would be under a quarter
        for (int i = 0; i < 60; i++) surface.zoomVideo(1000, 500, 400, 300, Constants.PERCENT_100, Constants.ZOOM_IN);
        assertEquals(400, surface.getZoomPercentage());
        assertEquals(1200, surface.getLayoutParams().height);
    }
}
