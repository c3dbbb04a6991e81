// Stand-in for a part of the Android device: the media scanner behind MediaScannerConnection.
// scanFile indexes each file in the media-store stand-in (HostMediaStore; a missing file leaves
// the index) and calls the listener back on the main looper with the file's content Uri, or null
// when the file is no media file or no longer exists.
package photo.gallery.pro.host;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class HostScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   final MediaScannerConnection.OnScanCompletedListener callback) {
        // mimeTypes is ignored; the type always comes from the file's extension.
        Handler main = new Handler(Looper.getMainLooper());
        for (final String path : paths) {
            final Uri uri = HostMediaStore.scan(context, path);
            if (callback != null) main.post(() -> callback.onScanCompleted(path, uri));
        }
    }
}
