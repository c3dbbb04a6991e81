// Stand-in for a part of the Android device: the video decoder's frame size. Robolectric's
// ShadowMediaPlayer always reports a 0 x 0 video; this extension of it reports the size that
// HostMedia.addVideo gave the data source and, as a device does once a video is prepared, calls
// the OnVideoSizeChangedListener (on the main looper).
package photo.gallery.pro.host;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {
    @RealObject
    private MediaPlayer real;
    private MediaPlayer.OnVideoSizeChangedListener sizeListener;

    @Implementation
    protected void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        sizeListener = listener;
    }

    @Override
    @Implementation
    protected void prepare() {
        super.prepare();
        final int[] info = HostMedia.info(getDataSource());
        final MediaPlayer.OnVideoSizeChangedListener listener = sizeListener;
        // Only prepare() reports the size; prepareAsync() never calls the size listener here,
        // unlike a device.
        if (info != null && listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onVideoSizeChanged(real, info[1], info[2]));
        }
    }

    @Override
    @Implementation
    protected int getVideoWidth() {
        int[] info = HostMedia.info(getDataSource());
        return info == null ? super.getVideoWidth() : info[1];
    }

    @Override
    @Implementation
    protected int getVideoHeight() {
        int[] info = HostMedia.info(getDataSource());
        return info == null ? super.getVideoHeight() : info[2];
    }
}
