// Stand-in for a part of the Android host: what a device gives the app before it starts, for the
// runs and the tests. setUp() makes a storage folder the external storage, registers the media
// store (HostMediaStore, authority "media") and creates the manifest's PicassoProvider as Android
// would; the shadows HostScanner and HostMediaPlayer come from robolectric.properties. Storage
// permissions are granted only where a run or test asks (grantStorage). copySample() fills the
// storage with stubs/sample-storage (two image folders, one video folder).
package photo.gallery.pro.host;

import android.Manifest;
import android.app.Application;
import android.content.pm.ProviderInfo;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    public static final File SAMPLE = new File("stubs/sample-storage");
    // one folder for the whole JVM (the app keeps storage paths in static finals, AppUtils):
    // the build's host-storage (surefire's -Dhost.storage), emptied by each setUp
    private static File storage;

    private Host() {
    }

    /** Call first in every run and test; returns the (emptied) storage folder. */
    public static File setUp() {
        if (storage == null) {
            storage = new File(System.getProperty("host.storage", System.getProperty("java.io.tmpdir") + "/host-storage"));
        }
        storage.mkdirs();
        File[] old = storage.listFiles();
        for (File f : old == null ? new File[0] : old) delete(f);
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        HostMedia.reset();
        Robolectric.buildContentProvider(HostMediaStore.class).create("media");
        ProviderInfo picasso = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider("photo.gallery.pro.com.squareup.picasso", 0);
        Robolectric.buildContentProvider(PicassoProvider.class).create(picasso);
        return storage;
    }

    /** What the user grants when the app asks for storage. */
    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Copies stubs/sample-storage into the storage folder. Files get modification times one minute
     * apart in path order; the n-th video (from 0) lasts (n + 1) * 65 s at 640 x 360.
     */
    public static void copySample() {
        copy(SAMPLE, storage, new int[2]);
    }

    private static void copy(File from, File to, int[] n) {
        File[] files = from.listFiles();
        if (files == null) throw new IllegalStateException("no folder " + from.getAbsolutePath());
        Arrays.sort(files);
        to.mkdirs();
        for (File f : files) {
            File target = new File(to, f.getName());
            if (f.isDirectory()) {
                copy(f, target, n);
                continue;
            }
            try {
                Files.copy(f.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            String mime = HostMediaStore.mimeOf(target.getName());
            if (mime != null && mime.startsWith("video")) {
                HostMedia.addVideo(target, ++n[1] * 65000, 640, 360);
            }
            // Modification times are fixed, 1500000000000 ms plus one minute per file in path
            // order, where a file copied onto a device would carry the time of the copy.
            target.setLastModified(1500000000000L + 60000L * n[0]++);
        }
    }

    private static void delete(File f) {
        File[] files = f.listFiles();
        if (files != null) for (File c : files) delete(c);
        f.delete();
    }
}
