/*
 * Tests the download screen's rules against a local stub HTTP server and Robolectric's emulated
 * package manager, notification manager and toasts. setUp resets the host, grants storage,
 * restarts the stub server and clears Downloader's static database, so each test starts from the
 * same state. The share test opens VDA on a video whose file already exists, then checks each
 * action code and share button. The progress test runs two downloads against a server built around
 * a latch that is released only in finally. The Base64 test swaps the stub on port 80 for a server
 * that returns a bad body, then restores the stub.
 */
package photo.gallery.pro.NEW;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.service.notification.StatusBarNotification;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotification;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import photo.gallery.pro.R;
import photo.gallery.pro.data.VDA;
import photo.gallery.pro.host.Host;
import photo.gallery.pro.host.HostMedia;
import photo.gallery.pro.host.StubServer;
import photo.gallery.pro.model.ModelVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photo.gallery.pro.NEW.DownloadJobsTest.await;
import static photo.gallery.pro.NEW.DownloadJobsTest.idleFor;
import static photo.gallery.pro.NEW.DownloadJobsTest.notification;
import static photo.gallery.pro.NEW.DownloadJobsTest.playable;

/** The rules under the downloads: share action codes, installed apps, notification ids, progress, bad bodies. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
    /**
     * Indexed by action code 0 to 6. A null entry means the action needs no app, so the check
     * passes. A named entry must fail while nothing is installed, and must toast that name.
     */
    private static final String[] APPS = {null, "WhatsApp", "Instagram", "Facebook", "Hike", "Messenger", null};
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        Host.grantStorage();
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Downloader.mDb is static and outlives a single test, so it is cleared here to keep a
        // handler from an earlier test out of this one.
        Downloader.mDb = null;
    }

    private static ModelVideo video(String id, String path, long size) {
        return new ModelVideo.Builder().withVideoID(id).withTitle(id).withVideoPath(path).withFileSize(size).build();
    }

    /**
     * Registers the video's path as playable first, then builds VDA with the video in the
     * "video_id" extra and runs it through setup.
     */
    private VDA open(ModelVideo video) {
        playable(video.getVideoPath());
        return Robolectric.buildActivity(VDA.class, new Intent(app, VDA.class).putExtra("video_id", video)).setup().get();
    }

    @Test
    public void actionCodesNeedTheirAppAndShareToIt() throws Exception {
        ModelVideo v = video("3", "http://videofeed.example/files/video3.mp4", 65536);
        File file = Utility.createFile("video3.mp4");
        Files.write(file.toPath(), new byte[10]); // already downloaded
        HostMedia.addVideo(file, 60000, 640, 360);
        VDA vda = open(v);
        for (int action = 0; action <= 6; action++) {
            // No package is installed yet, so only the null-named codes pass. Each failing code
            // leaves its own toast, which is checked right away before the next code replaces it.
            assertEquals(APPS[action] == null, Utility.checkIfAppInstallForAction(vda, action));
            if (APPS[action] != null) assertEquals(APPS[action] + " is not installed", ShadowToast.getTextOfLatestToast());
        }
        // packages and buttons are paired by index, so fab1 shares to com.bsb.hike. The last pair,
        // null with imgShareAction, expects a generic share through a chooser.
        String[] packages = {"com.whatsapp", "com.instagram.android", "com.facebook.katana", "com.facebook.orca", "com.bsb.hike", null};
        int[] buttons = {R.id.imgWhtasAppAction, R.id.imgInstragramAction, R.id.imgFacebookAction, R.id.imgMessengerAction, R.id.fab1, R.id.imgShareAction};
        // Every named package is installed before any click, so each button's app check passes and
        // the click starts a share.
        for (String p : packages) {
            if (p != null) {
                PackageInfo info = new PackageInfo();
                info.packageName = p;
                shadowOf(app.getPackageManager()).installPackage(info);
            }
        }
        for (int i = 0; i < buttons.length; i++) {
            idleFor(2000); // the repeat-tap guard
            vda.findViewById(buttons[i]).performClick();
            Intent share = shadowOf(vda).getNextStartedActivity();
            // The generic share is wrapped in a chooser. Its inner intent is unwrapped so the
            // package and stream checks below apply to it.
            if (packages[i] == null) {
                assertEquals(Intent.ACTION_CHOOSER, share.getAction());
                share = share.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            assertEquals(packages[i], share.getPackage());
            // The stream is the local file, so every share sends the copy already on disk.
            assertEquals(android.net.Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        // The file was already on disk, so none of the clicks leaves a download running for id 3.
        assertFalse(Downloader.isDownloadRunning("3"));
    }

    /** Known size: rising percentages in the notification and to the listener; unknown: the bar is cleared once. */
    @Test
    public void notificationIdsAndProgressWithAKnownAndAnUnknownSize() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        HttpServer server = DownloadJobsTest.stalledServer(release);
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
            List<Integer> known = new ArrayList<>(), unknown = new ArrayList<>();
            DatabaseHandler db = new DatabaseHandler(app);
            // A numeric video id of 81 is expected to become the notification id, as checked
            // below.
            Downloader.startAction(video("81", url + "known.mp4", 65536), 0, db);
            Downloader.getDownloadingTask("81").setOnProgressDownloadInterface(recorder(known));
            long before = System.currentTimeMillis();
            // The id "clip" is not a number. Its notification id is read from the clock, so the
            // time is taken just before and just after the call to bracket it.
            Downloader.startAction(video("clip", url + "unknown.mp4", 0), 0, db);
            long after = System.currentTimeMillis();
            Downloader.getDownloadingTask("clip").setOnProgressDownloadInterface(recorder(unknown));
            File part = Utility.createFile("unknown.mp4");
            // 12 is the known download at 8192 of 65536 bytes: 8192 * 100 / 65536 = 12.5,
            // truncated. The unknown download is waited for by its part file reaching the same
            // 8192 bytes.
            await(() -> !known.isEmpty() && known.get(known.size() - 1) == 12 && part.length() == 8192);
            // Lets notification updates still posted to the main looper run before they are read.
            idleFor(100);
            // Strictly rising, so no percentage was reported twice.
            for (int i = 1; i < known.size(); i++) assertTrue(known.get(i) > known.get(i - 1));
            int clockId = 0; // not a number: the clock at the start, as an int
            for (StatusBarNotification n : ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
                if (n.getId() != 81) clockId = n.getId();
            }
            // Both bracket times are cast the same way as the id, so the id can be checked to fall
            // between them.
            assertTrue((int) before <= clockId && clockId <= (int) after);
            ShadowNotification k = shadowOf(notification(81)), u = shadowOf(notification(clockId));
            assertEquals(12, k.getProgress());
            assertEquals(100, k.getMax());
            // With no size, the notification carries no max, so it shows no determinate bar.
            assertEquals(0, u.getMax());
            assertEquals("unknown.mp4", u.getContentTitle());
            // A download of unknown size reports no percentages to its listener.
            assertTrue(unknown.isEmpty());
        } finally {
            // Both tasks are cancelled and the latch is released before the server stops, whether
            // or not the asserts passed.
            Downloader.cancelTask("81");
            Downloader.cancelTask("clip");
            release.countDown();
            server.stop(0);
        }
    }

    /**
     * Appends every reported percentage to out. onFinish is ignored, because only progress is
     * checked.
     */
    private static OnProgressDownloadInterface recorder(List<Integer> out) {
        return new OnProgressDownloadInterface() {
            @Override
            public void onProgress(int per) {
                out.add(per);
            }

            @Override
            public void onFinish() {
            }
        };
    }

    /** The video API answers with a body that is not Base64: the related list stays empty, with the failure toast. */
    @Test
    public void aBadBase64BodyShowsTheFailureToast() throws Exception {
        new URL("http://127.0.0.1/stub/stop").openStream().close(); // the stub server gives up port 80
        HttpServer bad = null;
        // Binding port 80 may fail for a while after the stub lets it go. It is retried every 100
        // ms, and the BindException is rethrown on the 51st failure, when i reaches 50.
        for (int i = 0; bad == null; i++) {
            try {
                bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            } catch (java.net.BindException e) {
                if (i == 50) throw e;
                Thread.sleep(100);
            }
        }
        // Every path answers 200 with the same body, so the video API gets text that cannot be
        // Base64-decoded.
        bad.createContext("/", ex -> {
            byte[] body = "{not base64}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        bad.start();
        try {
            VDA vda = open(video("1", "http://videofeed.example/files/video1.mp4", 65536));
            await(() -> "Failed To load Related videos.".equals(ShadowToast.getTextOfLatestToast()));
            // After the failure, the related list has no items and its progress bar is hidden.
            assertEquals(0, ((android.support.v7.widget.RecyclerView) vda.findViewById(R.id.recyclerViewRelated)).getAdapter().getItemCount());
            assertEquals(android.view.View.GONE, vda.findViewById(R.id.progressBarRelated).getVisibility());
        } finally {
            bad.stop(0);
            // Restarts the stub on port 80 for the tests that follow.
            StubServer.start();
        }
    }
}
