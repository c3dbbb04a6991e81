// Stand-in for a part of the Android device: what its media framework would read from a video
// file (duration, frame size, a frame). The runs' and tests' .mp4 files are placeholders with no
// real video, so each is described here once; addVideo tells Robolectric's ShadowMediaPlayer and
// ShadowMediaMetadataRetriever about it under its path, its file:// Uri and its content Uri, and
// HostMediaPlayer and HostMediaStore (DURATION, WIDTH, HEIGHT) read the same description.
package photo.gallery.pro.host;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class HostMedia {
    // {duration ms, width, height} by data source
    private static final Map<DataSource, int[]> videos = new HashMap<>();

    private HostMedia() {
    }

    public static void addVideo(File f, int durationMs, int width, int height) {
        int[] info = {durationMs, width, height};
        Bitmap frame = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF607D8B);
        Uri content = HostMediaStore.uriOf(f.getAbsolutePath());
        for (String source : new String[]{f.getAbsolutePath(), Uri.fromFile(f).toString(), String.valueOf(content)}) {
            DataSource ds = DataSource.toDataSource(source);
            videos.put(ds, info);
            ShadowMediaPlayer.addMediaInfo(ds, new ShadowMediaPlayer.MediaInfo(durationMs, 0));
            ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
            ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
            ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
            // getFrameAtTime() asks for time 1, getFrameAtTime(0) for the first frame
            ShadowMediaMetadataRetriever.addFrame(ds, 0, frame);
            ShadowMediaMetadataRetriever.addFrame(ds, 1, frame);
        }
    }

    /** {duration ms, width, height} of a described video (path or Uri text), or null. */
    static int[] info(String source) {
        return info(DataSource.toDataSource(source));
    }

    static int[] info(DataSource source) {
        return source == null ? null : videos.get(source);
    }

    static void reset() {
        videos.clear();
    }
}
