/*
 * Tests the rules behind the video screens. It covers the time and file-size text, the adapter's
 * name filter, the sizes ResizeSurfaceView takes per mode and zoom, and the touch gestures in
 * VPAA. play opens a sized, registered video through VideoList just as a user would, hands the
 * player a fake surface and waits until it plays. swipe then sends one finger's touch events to
 * the player's container and returns the on-screen info text, which the gesture tests compare with
 * the audio, brightness and position they expect.
 */
package photo.gallery.pro.VDP;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import photo.gallery.pro.R;
import photo.gallery.pro.data.Adpter.VideoAdapter;
import photo.gallery.pro.data.Adpter.VideobottomAdp;
import photo.gallery.pro.data.Model.VideoModel;
import photo.gallery.pro.data.VPAA;
import photo.gallery.pro.data.VideoList;
import photo.gallery.pro.host.Host;
import photo.gallery.pro.host.HostMedia;

import static photo.gallery.pro.DAA.ImageRulesTest.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the video screens rest on: times, file sizes, the name filter, the surface's sizes, the player's swipes. */
@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest {

    @Test
    public void timeShowsMinutesThenHours() {
        // Milliseconds are cut down to whole seconds, so 999 shows 00:00. Hours appear only from
        // 3600000 on.
        assertEquals("00:00", VideoAdapter.toFormattedTime(999));
        assertEquals("00:59", VideoAdapter.toFormattedTime(59999));
        assertEquals("01:00", VideoAdapter.toFormattedTime(60000));
        assertEquals("59:59", VideoAdapter.toFormattedTime(3599999));
        assertEquals("01:00:00", VideoAdapter.toFormattedTime(3600000));
    }

    @Test
    public void fileSizeChangesUnitAboveKibAndMib() throws Exception {
        VideobottomAdp adapter = new VideobottomAdp(RuntimeEnvironment.getApplication(), new ArrayList<VideoModel>());
        // The unit changes only strictly above 1024 and 1048576. So 1024 stays "1024 B" and
        // 1048576 stays "1024 KB", while 1025 shows "1 KB" and 1536 shows "1.5 KB".
        long[] lengths = {1024, 1025, 1536, 1048576, 1048577, 1572864};
        String[] shown = {"1024 B", "1 KB", "1.5 KB", "1024 KB", "1 MB", "1.5 MB"};
        File file = File.createTempFile("size", ".mp4");
        for (int i = 0; i < lengths.length; i++) {
            // setLength sets the same file to each exact size, with no content to write.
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
        // "BEACH" matches Beach.mp4 and beach_night.mp4 regardless of case. "clips" is only in the
        // directory, not the file name, so it matches nothing. An empty query keeps the whole
        // list.
        assertEquals(Arrays.asList(all.get(0), all.get(2)), filter(adapter, "BEACH"));
        assertEquals(0, filter(adapter, "clips").size());
        assertEquals(all, filter(adapter, ""));
    }

    /**
     * Filtering runs off the main thread and publishes its results on the main looper. The loop
     * idles that looper every 20 ms, for at most 250 rounds, until the completion callback sets
     * done, and then reads the published list.
     */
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
        // For a 1000x500 area and a 400x300 video: fit scales to the height (400 * 500 / 300 =
        // 666.7, shown as 667), stretch fills the area, crop scales to the width (300 * 1000 / 400
        // = 750), and 100% keeps the video's own size.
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
        // Zooming in stops at 400%, so the height becomes 300 * 4 = 1200.
        for (int i = 0; i < 60; i++) surface.zoomVideo(1000, 500, 400, 300, Constants.PERCENT_100, Constants.ZOOM_IN);
        assertEquals(400, surface.getZoomPercentage());
        assertEquals(1200, surface.getLayoutParams().height);
    }

    /** A 1:05 video playing in VPAA, as VideoList opens it. */
    private static VPAA play() throws Exception {
        // Host.setUp returns the storage root, and the video goes into its Clips folder.
        File video = new File(Host.setUp(), "Clips/Beach.mp4");
        video.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(video, "rw")) {
            f.setLength(2048);
        }
        // Registers the file as a 65000 ms video, the 1:05 the seek test shows.
        HostMedia.addVideo(video, 65000, 640, 360);
        VideoList list = Robolectric.buildActivity(VideoList.class, new Intent().putExtra("path", video.getParent())).setup().get();
        // Lets the list load its items before the first row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) list.findViewById(R.id.rv_video_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Starts VPAA from the intent that VideoList sent, so it gets the same extras.
        VPAA player = Robolectric.buildActivity(VPAA.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ResizeSurfaceView surface = player.findViewById(R.id.resizevideoSurface);
        // The fake holder never creates a surface by itself, so each callback is told directly
        // that the surface exists.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(surface.getHolder());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(player.isPlaying());
        return player;
    }

    /** One finger from (x0, y0) to (x1, y1), in fractions of the player's size; lifted or not. */
    private static String swipe(VPAA player, float x0, float y0, float x1, float y1, boolean lift) {
        View on = player.findViewById(R.id.frame_videoSurfaceViewContainer);
        float w = on.getWidth(), h = on.getHeight();
        // Every event uses the same time t, and the path is sent as one move a fifth of the way
        // along, then a move to the end point.
        long t = SystemClock.uptimeMillis();
        touch(on, MotionEvent.ACTION_DOWN, t, x0 * w, y0 * h);
        touch(on, MotionEvent.ACTION_MOVE, t, (x0 + (x1 - x0) / 5) * w, (y0 + (y1 - y0) / 5) * h);
        touch(on, MotionEvent.ACTION_MOVE, t, x1 * w, y1 * h);
        if (lift) {
            touch(on, MotionEvent.ACTION_UP, t, x1 * w, y1 * h);
        }
        // Read before any later idle, so it shows the text the gesture displays.
        return ((TextView) player.findViewById(R.id.vc_info)).getText().toString();
    }

    @Test
    public void swipesSetVolumeOnTheRightBrightnessOnTheLeftAndSeekOnLift() throws Exception {
        VPAA player = play();
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // The default music stream has 15 steps, which the percentages below rest on.
        assertEquals(15, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // Swiping up a quarter of the height on the right half raises the volume from 3 to 7, and
        // 7 * 100 / 15 = 46.7 shows as 46%.
        assertEquals("Volume 46%", swipe(player, 0.75f, 0.75f, 0.75f, 0.5f, true));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        Settings.System.putInt(player.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        // 51 of 255 is 20%. Swiping up a quarter of the height on the left half gives 45%, which
        // is set on the window as 0.45.
        assertEquals("Brightness 45%", swipe(player, 0.25f, 0.75f, 0.25f, 0.5f, true));
        assertEquals(0.45f, player.getWindow().getAttributes().screenBrightness, 0.001f);

        int position = player.getCurrentPosition();
        // A half-width swipe is worth 32500 ms, half of 65000. With the finger still down, the
        // time is only shown and the position does not move.
        assertEquals("00:32 / 01:05", swipe(player, 0.25f, 0.5f, 0.75f, 0.5f, false));
        assertEquals(position, player.getCurrentPosition(), 50); // the clock may move a frame
        View on = player.findViewById(R.id.frame_videoSurfaceViewContainer);
        // Lifting at the same end point applies the seek.
        touch(on, MotionEvent.ACTION_UP, SystemClock.uptimeMillis(), 0.75f * on.getWidth(), 0.5f * on.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(position + 32500, player.getCurrentPosition(), 50);
    }

    @Test
    public void lockedPlayerTakesNoSwipes() throws Exception {
        VPAA player = play();
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC), position = player.getCurrentPosition();
        player.findViewById(R.id.vc_lock).performClick();
        // While locked, both a volume swipe and a seek swipe show only "Locked", and neither
        // changes the volume or the position.
        assertEquals("Locked", swipe(player, 0.75f, 0.75f, 0.75f, 0.5f, true));
        assertEquals("Locked", swipe(player, 0.25f, 0.5f, 0.75f, 0.5f, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(position, player.getCurrentPosition(), 50);
    }
}
