/*
 * Covers four rules the editing screens rest on. First, a shape tap shows the clear picture inside
 * the shape over the blurred one, and each further tap swaps them. Second, unpacking a sticker zip
 * writes nothing outside the target folder. Third, a sticker pack that cannot be fetched or read
 * reports failure to its listener. Fourth, each editing screen finishes when its intent carries no
 * image.
 */
package photo.gallery.pro.data;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import photo.gallery.pro.Common.AppUtils;
import photo.gallery.pro.R;
import photo.gallery.pro.data.DownloandSticker.DownloadEmoji;
import photo.gallery.pro.host.Host;
import photo.gallery.pro.host.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static photo.gallery.pro.data.EditJobsTest.idle;
import static photo.gallery.pro.data.EditJobsTest.row;

/** The rules the editing chain rests on: the shape toggle, the sticker unzip, the missing image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditRulesTest {

    /** Which picture the saved result shows inside the shape (the middle) and outside (a corner). */
    private static String[] inOut(Bitmap result) {
        String[] out = new String[2];
        // On the 480 x 300 checkerboard, x 236 and y 148 fall in squares 232-239 and 144-151, next
        // to the picture's centre at 240, 150. The point 4, 4 sits in the top-left square.
        int[][] points = {{236, 148}, {4, 4}}; // the middles of two checkerboard squares
        for (int i = 0; i < 2; i++) {
            int c = result.getPixel(points[i][0], points[i][1]);
            // The clear and blurred pixels must differ at each point, or the result there could
            // not tell which picture is drawn.
            assertNotEquals(SBAA.bitmapClear.getPixel(points[i][0], points[i][1]), SBAA.bitmapBlur.getPixel(points[i][0], points[i][1]));
            // An exact match names the picture. Anything else is reported as its hex colour, so a
            // failure shows what was drawn.
            out[i] = c == SBAA.bitmapClear.getPixel(points[i][0], points[i][1]) ? "clear"
                    : c == SBAA.bitmapBlur.getPixel(points[i][0], points[i][1]) ? "blurred" : Integer.toHexString(c);
        }
        return out;
    }

    @Test
    public void aShapeIsClearOnTheBlurredImageAndASecondTapSwapsThem() throws Exception {
        File photo = EditJobsTest.png(new File(Host.setUp(), "Pictures/photo.png"), 480, 300);
        SBAA sbaa = EditJobsTest.open(SBAA.class, photo.getPath());
        android.support.v7.widget.RecyclerView shapes = sbaa.findViewById(R.id.shapeRecyclerView);
        // Three taps on the same shape alternate the result: clear inside and blurred outside,
        // then the reverse, then back again.
        row(shapes, 0).findViewById(R.id.shapeItem).performClick();
        assertArrayEquals(new String[]{"clear", "blurred"}, inOut(SBAA.imageView.getResult()));
        row(shapes, 0).findViewById(R.id.shapeItem).performClick();
        assertArrayEquals(new String[]{"blurred", "clear"}, inOut(SBAA.imageView.getResult()));
        row(shapes, 0).findViewById(R.id.shapeItem).performClick();
        assertArrayEquals(new String[]{"clear", "blurred"}, inOut(SBAA.imageView.getResult()));
    }

    @Test
    public void theStickerUnzipSkipsEntriesOutsideItsFolder() throws Exception {
        File root = Host.setUp(), zip = new File(root, "pack.zip"), folder = new File(root, "emojis");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Two names climb out with "..": one goes straight to the root, and one passes through
            // sticker1 into a sibling emojis2 folder. The other two are a plain entry and a nested
            // entry.
            for (String name : new String[]{"sticker1/a.png", "../evil.png", "sticker1/../../emojis2/evil.png", "sticker1/sub/b.png"}) {
                out.putNextEntry(new ZipEntry(name));
                // Each entry's bytes are its own name, so reading a file back shows which entry
                // was written there.
                out.write(name.getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        // No download runs here; extractFolder is called directly on the zip built above.
        new DownloadEmoji(RuntimeEnvironment.getApplication(), false, 0, null).extractFolder(zip.getPath(), folder.getPath());
        assertEquals("sticker1/a.png", new String(java.nio.file.Files.readAllBytes(new File(folder, "sticker1/a.png").toPath()), "UTF-8"));
        assertTrue(new File(folder, "sticker1/sub/b.png").isFile());
        // Neither climbing entry may leave a file or folder outside emojis.
        assertFalse(new File(root, "evil.png").exists());
        assertFalse(new File(root, "emojis2").exists());
    }

    /** The sticker pack: a server that is down, and a downloaded zip that cannot be read, are failures, not completions. */
    @Test
    public void stickerPackFailuresReachTheListener() throws Exception {
        Host.setUp();
        StubServer.start();
        // A CopyOnWriteArrayList lets the await loop read entries the download task adds,
        // whichever thread runs that task.
        List<String> heard = new CopyOnWriteArrayList<>();
        DownloadEmoji.OnTaskStateListner listener = new DownloadEmoji.OnTaskStateListner() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onTaskRunning() {
            }

            @Override
            public void onTaskCompleted() {
                heard.add("completed");
            }

            @Override
            public void onTaskFail() {
                heard.add("failed");
            }
        };
        // With the stub server down, fetching pack 0 must end in onTaskFail rather than
        // onTaskCompleted.
        StubServer.up = false;
        new DownloadEmoji(RuntimeEnvironment.getApplication(), false, 0, listener).execute();
        EditJobsTest.await(() -> heard.size() == 1);
        StubServer.up = true;
        // The object is kept so extractZIP can be called on it again after its zip is overwritten.
        DownloadEmoji pack = new DownloadEmoji(RuntimeEnvironment.getApplication(), false, 1, listener);
        pack.execute();
        EditJobsTest.await(() -> heard.size() == 2);
        // Three bytes are not a readable zip, so unpacking pack 1 again must report failure.
        java.nio.file.Files.write(new File(AppUtils.Dir_commn_path + "emojis/" + AppUtils.Emoji_zipName[1]).toPath(), new byte[]{1, 2, 3});
        pack.extractZIP();
        EditJobsTest.await(() -> heard.size() == 3);
        assertEquals(Arrays.asList("failed", "completed", "failed"), heard);
    }

    @Test
    public void eachEditScreenClosesWithoutAnImage() {
        Host.setUp();
        for (Class<? extends Activity> screen : new Class[]{CAP.class, SBAA.class, STA.class, SSP.class}) {
            // A plain intent has no "image_uri" extra, and each screen must finish during setup
            // rather than show an empty editor.
            Activity activity = Robolectric.buildActivity(screen, new Intent()).setup().get();
            idle();
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
