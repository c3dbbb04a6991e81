/*
 * Tests the video details screen VDA (playback, related list, share after download, orientation
 * sensor), the Downloads page inside DSA, and DownloadIntentService, against StubServer and a
 * local server that stalls partway through a file. setUp resets static state left by earlier
 * tests, parses the stub's videos.json into the videos list and registers each video URL as
 * playable. await and the loops that poll notifications advance both the wall clock and the looper
 * clock, because downloads run on real threads while the UI runs on the paused looper. The stalled
 * server is held by the release latch, and tearDown opens that latch.
 */
package photo.gallery.pro.NEW;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import photo.gallery.pro.R;
import photo.gallery.pro.data.DSA;
import photo.gallery.pro.data.VDA;
import photo.gallery.pro.data.VPAA;
import photo.gallery.pro.host.Host;
import photo.gallery.pro.host.StubServer;
import photo.gallery.pro.model.ModelVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video details screen (VDA), the Downloads page and the download service. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    private Application app;
    private ArrayList<ModelVideo> videos;
    /**
     * Set only by tests that need a slow source; tearDown stops it if present.
     */
    private HttpServer stalled;
    /**
     * Shared by every handler of the stalled server; one countDown releases all waiting requests.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        Host.grantStorage();
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        Downloader.mDb = null; // a new process: the first screen's database is kept
        DSA.FBGoogleAds = 0; // and the first VDA takes the same ad path, whichever test ran before
        // Tests pick videos by their position in videos.json.
        videos = Utility.parseVideos(new JSONArray(new String(Files.readAllBytes(new File(StubServer.dataDir(), "videos.json").toPath()), "UTF-8")));
        for (ModelVideo v : videos) playable(v.getVideoPath());
    }

    @After
    public void tearDown() {
        // The latch is opened before the server stops, so no handler thread stays blocked in
        // await.
        release.countDown();
        if (stalled != null) stalled.stop(0);
    }

    /** The device can play the stream (VDA's player reports an error otherwise and closes). */
    static void playable(String url) {
        // MediaInfo(60000, 0) gives the stream a 60 s duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** A slow server: 8 KB of a 64 KB file, then nothing until release, then the rest. */
    static HttpServer stalledServer(CountDownLatch release) throws Exception {
        // Port 0 lets the system choose a free port, which callers read back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The full 65536-byte length is declared up front, so the client expects more data
            // while only 8192 bytes have been sent.
            ex.sendResponseHeaders(200, 65536);
            OutputStream out = ex.getResponseBody();
            // 8192 of 65536 is 12.5 %, which the tests see as progress 12.
            out.write(new byte[8192]);
            out.flush();
            try {
                release.await();
                out.write(new byte[65536 - 8192]);
            } catch (InterruptedException | java.io.IOException ignored) {
            }
            ex.close();
        });
        // A cached pool gives each request its own thread, so one blocked handler does not hold up
        // other requests.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times, or about 10 s of both wall time and looper time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idleFor(20); // the clock moves too: Picasso's dispatcher batches its results for 200 ms
        }
        assertTrue(condition.getAsBoolean());
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Notification notification(int id) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when no notification with that id is posted; the tests rely on this after
        // cancel and finish.
        return shadowOf(nm).getNotification(id);
    }

    private VDA open(ModelVideo video) {
        return Robolectric.buildActivity(VDA.class, new Intent(app, VDA.class).putExtra("video_id", video)).setup().get();
    }

    private static String titles(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition only returns laid-out rows, so callers first wait
            // for the last position to be non-null.
            out.append(i == 0 ? "" : ",").append(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvTitleRelated)).getText());
        }
        return out.toString();
    }

    @Test
    public void videoDetailsPlaysListsRelatedAndSharesAfterDownload() throws Exception {
        // Index 3 holds the video with id "4", whose download the checks below follow.
        ModelVideo laugh = videos.get(3);
        VDA vda = open(laugh);
        RecyclerView related = vda.findViewById(R.id.recyclerViewRelated);
        ImageView thumb = vda.findViewById(R.id.imageViewThumbDetails);
        // Waits for both related rows to be laid out and the thumbnail to be loaded.
        await(() -> related.getAdapter().getItemCount() == 2 && related.findViewHolderForAdapterPosition(1) != null && thumb.getDrawable() != null);
        assertTrue(((com.devbrackets.android.exomedia.ui.widget.VideoView) vda.findViewById(R.id.video_view)).isPlaying());
        assertEquals("Duet Dance,Duet Smile", titles(related));

        // WhatsApp is not installed: refused, nothing downloads
        vda.findViewById(R.id.imgWhtasAppAction).performClick();
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
        assertFalse(Downloader.isDownloadRunning("4"));

        // installed: the tap downloads the video, then shares it to WhatsApp
        shadowOf(app.getPackageManager()).installPackage(pkg("com.whatsapp"));
        idleFor(2000);
        // The like count is read before the tap; a finished download must raise it by exactly one.
        int likes = StubServer.likes.getOrDefault("4", 0);
        vda.findViewById(R.id.imgWhtasAppAction).performClick();
        assertTrue(Downloader.isDownloadRunning("4"));
        await(() -> !Downloader.isDownloadRunning("4") && StubServer.likes.getOrDefault("4", 0) == likes + 1);
        // The file must hold all 65536 bytes and be registered in the favourites table.
        File file = Utility.createFile("video4.mp4");
        assertEquals(65536, file.length());
        assertEquals("4", new DatabaseHandler(app).getAllFav().get(0).getVideoID());
        assertEquals("Download complete", shadowOf(notification(4)).getContentText());
        assertEquals("photo.gallery.pro.ANDROID", notification(4).getChannelId());
        assertEquals(View.GONE, vda.findViewById(R.id.imgDownloadVideoDetails1).getVisibility());
        assertEquals(View.VISIBLE, vda.findViewById(R.id.fab_menu).getVisibility());
        // The share starts only after the download completes, so the test waits for the activity.
        await(() -> shadowOf(vda).peekNextStartedActivity() != null);
        Intent share = shadowOf(vda).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // a related video shows that one, with its own related videos
        related.findViewHolderForAdapterPosition(0).itemView.performClick();
        await(() -> related.getAdapter().getItemCount() == 2 && related.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Duet Laugh,Duet Smile", titles(related));
        // This video has not been downloaded, so the download button shows again.
        assertEquals(View.VISIBLE, vda.findViewById(R.id.imgDownloadVideoDetails1).getVisibility());
    }

    /** Leaving the video details stops the orientation sensor it listens to. */
    @Test
    public void leavingVideoDetailsStopsItsOrientationSensor() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // A registered accelerometer gives VDA a sensor to listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<VDA> vda = Robolectric.buildActivity(VDA.class, new Intent(app, VDA.class).putExtra("video_id", videos.get(3))).setup();
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        vda.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void cancelStopsTheDownloadAndDeletesThePart() throws Exception {
        stalled = stalledServer(release);
        // Its file size matches the 65536 bytes the stalled server declares.
        ModelVideo slow = new ModelVideo.Builder().withVideoID("77").withTitle("Slow").withFileSize(65536)
                .withVideoPath("http://127.0.0.1:" + stalled.getAddress().getPort() + "/files/slow.mp4").build();
        playable(slow.getVideoPath());
        VDA vda = open(slow);
        vda.findViewById(R.id.imgDownloadVideoDetails1).performClick();
        File part = Utility.createFile("slow.mp4");
        CircleProgressBar circle = vda.findViewById(R.id.line_progress);
        // The progress field is read by reflection; 8192 / 65536 gives 12 after truncation, the
        // same value the notification shows.
        await(() -> part.length() == 8192 && (int) ReflectionHelpers.getField(circle, "progress") == 12);
        assertEquals(View.VISIBLE, vda.findViewById(R.id.layoutProgress).getVisibility());
        assertEquals(12, shadowOf(notification(77)).getProgress());

        vda.findViewById(R.id.imgCancelDownload).performClick();
        // Advances the looper clock past 1 s, so work posted with a delay after the cancel can
        // run.
        idleFor(1100);
        await(() -> !part.exists() && notification(77) == null);
        assertFalse(Downloader.isDownloadRunning("77"));
        assertEquals(View.GONE, vda.findViewById(R.id.layoutProgress).getVisibility());
        assertEquals(View.VISIBLE, vda.findViewById(R.id.imgDownloadVideoDetails1).getVisibility());
        // A cancelled download must not add a favourite.
        assertTrue(new DatabaseHandler(app).getAllFav().isEmpty());
    }

    @Test
    public void downloadsPageOpensSharesAndDeletesDownloadedVideos() throws Exception {
        DatabaseHandler db = new DatabaseHandler(app);
        for (ModelVideo v : new ModelVideo[]{videos.get(0), videos.get(6)}) {
            // The file name is the URL's last path segment, as the download would save it.
            String name = v.getVideoPath().substring(v.getVideoPath().lastIndexOf('/') + 1);
            Files.write(Utility.createFile(name).toPath(), new byte[100]);
            db.addToFav(v);
        }
        DSA dsa = Robolectric.buildActivity(DSA.class).setup().get();
        ((TabLayout) dsa.findViewById(R.id.tabs)).getTabAt(2).select();
        idleFor(100);
        dsa.findViewById(R.id.navigation_download).performClick();
        idleFor(100);
        RecyclerView list = dsa.findViewById(R.id.rvFav);
        await(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(dsa).getNextStartedActivity();
        assertEquals(VDA.class.getName(), open.getComponent().getClassName());
        // Row 0 is id "7", the video added last, even though it was written second.
        assertEquals("7", ((ModelVideo) open.getSerializableExtra("video_id")).getVideoID());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgShareWhatsappListItem).performClick();
        // The share goes through a chooser whose EXTRA_INTENT holds the actual share intent.
        Intent share = shadowOf(dsa).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(Utility.createFile("video7.mp4")), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Delete removes both the file and the database row, leaving only id "1".
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgDeleteVideo).performClick();
        idleFor(100);
        assertFalse(Utility.createFile("video7.mp4").exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("1", db.getAllFav().get(0).getVideoID());
        assertEquals(1, db.getAllFav().size());
    }

    @Test
    public void serviceDownloadsAndItsNotificationPlaysTheFile() throws Exception {
        // startAction only queues the start intent; the test takes it from the shadow and runs the
        // service by hand, using startId 1.
        DownloadIntentService.startAction(app, videos.get(1), 0);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DownloadIntentService.class, started).create().startCommand(0, 1);
        // Notification ids follow the numeric video id, as with 77, 78 and 80 elsewhere.
        assertEquals("Download in progress", shadowOf(notification(2)).getContentText());
        await(() -> "Download complete".contentEquals(shadowOf(notification(2)).getContentText()));
        File file = Utility.createFile("video2.mp4");
        assertEquals(65536, file.length());

        // Sending the content intent must open VPAA on the file and remove the notification.
        notification(2).contentIntent.send();
        idleFor(100);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VPAA.class.getName(), play.getComponent().getClassName());
        assertEquals(Uri.fromFile(file), play.getData());
        assertNull(notification(2));
    }

    private ModelVideo slow(String id) {
        // The id is part of the path, so each test writes its own partial file.
        return new ModelVideo.Builder().withVideoID(id).withTitle("Slow").withFileSize(65536)
                .withVideoPath("http://127.0.0.1:" + stalled.getAddress().getPort() + "/files/slow" + id + ".mp4").build();
    }

    private ServiceController<DownloadIntentService> startService(ModelVideo video) {
        DownloadIntentService.startAction(app, video, 0);
        // startCommand(0, 1) passes flags 0 and startId 1.
        return Robolectric.buildService(DownloadIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /** A stalled download when the service ends stops when data comes again; a restart without intent does nothing. */
    @Test
    public void serviceEndStopsItsStalledDownload() throws Exception {
        stalled = stalledServer(release);
        ServiceController<DownloadIntentService> service = startService(slow("78"));
        File part = Utility.createFile("slow78.mp4");
        await(() -> part.length() == 8192);
        // The service is destroyed while the download waits on the stalled server.
        service.destroy();
        idleFor(1100);
        assertNull(notification(78));

        // The rest of the file arriving later must not bring the notification back or leave the
        // partial file behind.
        release.countDown(); // the rest of the file comes
        Thread.sleep(500);
        idleFor(100);
        assertNull(notification(78));
        assertFalse(part.exists());
        // A restart with a null intent returns START_NOT_STICKY, so the system would not restart
        // the service again.
        assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(DownloadIntentService.class).create().get().onStartCommand(null, 0, 2));
    }

    /** A server that stops sending: the service's download fails after its 20 s read timeout. */
    @Test
    public void serviceGivesUpOnAStalledServer() throws Exception {
        stalled = stalledServer(release);
        startService(slow("80"));
        // Polls for up to 600 × 50 ms, about 30 s, which is longer than the 20 s read timeout.
        for (int i = 0; i < 600 && (notification(80) == null || !"Failed Download".contentEquals(shadowOf(notification(80)).getContentText())); i++) {
            Thread.sleep(50);
            idleFor(50);
        }
        assertEquals("Failed Download", shadowOf(notification(80)).getContentText());
        // A failed download leaves no partial file.
        assertFalse(Utility.createFile("slow80.mp4").exists());
    }

    private static android.content.pm.PackageInfo pkg(String name) {
        // Only packageName is set.
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        return info;
    }
}
