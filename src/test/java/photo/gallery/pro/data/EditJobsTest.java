/*
 * Runs each editing screen in turn under Robolectric with native graphics. Every screen starts
 * from a 480 x 300 checkerboard PNG, which the @Before method writes to the host storage. The
 * static helpers are shared with the other test classes. open builds a screen with the picture's
 * path in the "image_uri" extra, and follow builds the next screen from the intent the previous
 * one started. await alternates main-looper idling with real sleeps so that background work can
 * finish. Each test works one screen's controls and then checks that Done hands a usable image on
 * to the next screen.
 */
package photo.gallery.pro.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.ads.InterstitialAd;
import com.isseiaoki.simplecropview.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import photo.gallery.pro.Common.AppUtils;
import photo.gallery.pro.Common.DownloadData.DownloadingDialog;
import photo.gallery.pro.R;
import photo.gallery.pro.host.Host;
import photo.gallery.pro.host.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editing chain crop (CAP), shape blur (SBAA), stickers (STA), share (SSP). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditJobsTest {
    private File photo;

    /** A 480 x 300 photo in the storage, as the pager's edit hands it on. */
    @Before
    public void photo() throws Exception {
        Host.grantStorage();
        photo = png(new File(Host.setUp(), "Pictures/photo.png"), 480, 300);
    }

    /** A checkerboard PNG (8-pixel squares), so that blurred and clear pixels differ. */
    static File png(File file, int w, int h) throws Exception {
        int[] p = new int[w * h];
        // x is i % w and y is i / w, and the parity of x / 8 + y / 8 picks black or white. Pixel 8
        // (x 8, y 0) comes out white, and pixel 3848 (x 8, y 8) comes out black.
        for (int i = 0; i < p.length; i++) p[i] = ((i % w / 8 + i / w / 8) % 2 == 0) ? 0xFF000000 : 0xFFFFFFFF;
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect and the decoded pixels match
            // the array exactly.
            Bitmap.createBitmap(p, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Idles and waits (background tasks, downloads) until the condition holds, 20 s at most. */
    static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each round. A failing round fails the test once 20 s of
        // real time have passed; otherwise it advances the main looper and sleeps 20 ms so other
        // threads can progress.
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    static <T extends Activity> T open(Class<T> type, String path) {
        T activity = Robolectric.buildActivity(type, new Intent().putExtra("image_uri", path)).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen the activity started, with its intent, as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        // Waits instead of reading at once, because a screen may start the next one only after
        // background work such as saving the image.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, started).setup().get();
        idle();
        // A screen that finishes during setup has rejected its intent, so a bad image path passed
        // along fails here.
        assertFalse(next.isFinishing());
        return next;
    }

    static View row(RecyclerView list, int position) {
        // Idles first so the list has laid out its rows; a row that is not laid out has no view
        // holder to return.
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void assertSize(int w, int h, Bitmap bitmap) {
        assertEquals(w + "x" + h, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Test
    public void cropModesFrameTheImageAndDoneOpensShapeBlur() throws Exception {
        CAP cap = open(CAP.class, photo.getPath());
        CropImageView crop = cap.findViewById(R.id.cropimageview);
        // The crop view gets its image after loading, so its cropped bitmap is awaited before any
        // size is read.
        await(() -> crop.getCroppedBitmap() != null);
        // With no mode chosen, the frame is square at the shorter side, 300.
        assertSize(300, 300, crop.getCroppedBitmap());
        int[] buttons = {R.id.free_crop_btn, R.id.crop_11_btn, R.id.crop_43_btn, R.id.crop_169_btn, R.id.crop_34_btn, R.id.crop_916_btn};
        // Free crop keeps the whole picture. 4:3 gives 400 x 300, 16:9 gives 480 x 270 and 3:4
        // gives 225 x 300. 9:16 gives 300 * 9 / 16 = 168.75, rounded to 169.
        int[][] frames = {{480, 300}, {300, 300}, {400, 300}, {480, 270}, {225, 300}, {169, 300}};
        for (int i = 0; i < buttons.length; i++) {
            cap.findViewById(buttons[i]).performClick();
            assertSize(frames[i][0], frames[i][1], crop.getCroppedBitmap());
        }
        // 16:9 is chosen again so that the saved crop, 480 x 270, differs from the last mode
        // tried.
        cap.findViewById(R.id.crop_169_btn).performClick();
        cap.findViewById(R.id.imgSave).performClick();
        String png = follow(cap, SBAA.class).getIntent().getStringExtra("image_uri");
        assertTrue(png, png.endsWith(".png") && new File(png).isFile());
        // SBAA keeps the image it loaded in a static field, so its size can be read there after
        // follow.
        assertSize(480, 270, SBAA.bitmapClear);
    }

    @Test
    public void shapeTapsToggleCategoriesSwitchAndDoneOpensStickers() throws Exception {
        SBAA sbaa = open(SBAA.class, photo.getPath());
        ShapeBlurView view = SBAA.imageView;
        RecyclerView shapes = sbaa.findViewById(R.id.shapeRecyclerView);
        row(shapes, 1).findViewById(R.id.shapeItem).performClick();
        // The first tap on a shape turns it on. The paint takes shader1, and svgId comes from row
        // 0 of shapeViewID.
        assertTrue(view.hover && view.bool);
        assertEquals(view.shader1, view.paint.getShader());
        assertEquals(SBAA.shapeViewID[0][1], view.svgId);
        row(shapes, 1).findViewById(R.id.shapeItem).performClick();
        // A second tap on the same shape turns it off and swaps the paint to shader2.
        assertTrue(!view.bool && view.paint.getShader() == view.shader2);

        row(sbaa.findViewById(R.id.categoryRecyclerView), 0).findViewById(R.id.categoryItem).performClick();
        // Tapping category row 0 is expected to leave categoryIndex at 1, and shape ids are then
        // taken from shapeViewID[1].
        assertEquals(1, SBAA.categoryIndex);
        row(shapes, 1).findViewById(R.id.shapeItem).performClick();
        assertTrue(view.bool);
        assertEquals(SBAA.shapeViewID[1][1], view.svgId);

        sbaa.findViewById(R.id.imgSave).performClick();
        STA sta = follow(sbaa, STA.class);
        // No crop happened on this route, so the sticker screen receives the whole 480 x 300
        // picture.
        assertSize(480, 300, ((BitmapDrawable) ((ImageView) sta.findViewById(R.id.stickerImage)).getDrawable()).getBitmap());
    }

    @Test
    public void stickerPackDownloadsAndATapPutsAStickerOnTheImage() throws Exception {
        StubServer.start();
        STA sta = open(STA.class, photo.getPath());
        RecyclerView stickers = sta.findViewById(R.id.stickerList);
        row(sta.findViewById(R.id.stickerPackList), 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows while the pack is fetched and unpacked, and it must be gone once the
        // list is filled.
        assertTrue(dialog instanceof DownloadingDialog && dialog.isShowing());
        // The stub's pack gives four stickers, and the list fills only after the zip is unpacked
        // under the emojis folder.
        await(() -> stickers.getAdapter().getItemCount() == 4);
        assertTrue(new File(AppUtils.Dir_commn_path + "emojis/sticker1/sticker1.png").isFile());
        assertFalse(dialog.isShowing());

        ViewGroup container = sta.findViewById(R.id.stickerContainer);
        row(stickers, 2).performClick();
        await(() -> container.getChildCount() == 2);
        sta.findViewById(R.id.imgSave).performClick();
        String saved = follow(sta, SSP.class).getIntent().getStringExtra("image_uri");
        // The result is written under the saved folder, not over the picture that was opened.
        assertTrue(saved.startsWith(AppUtils.Dir_saved_path));
        Bitmap result = BitmapFactory.decodeFile(saved); // the third sticker (0x5078FF; Glide keeps it in RGB_565) in the middle
        int c = result.getPixel(result.getWidth() / 2, result.getHeight() / 2);
        // The sum of the three channel differences must stay under 30. For example, 0x52, 0x7A,
        // 0xFC passes with 2 + 2 + 3 = 7.
        assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - 0x50) + Math.abs(Color.green(c) - 0x78) + Math.abs(Color.blue(c) - 0xFF) < 30);
    }

    @Test
    public void shareSendsToAnInstalledAppElseToastsAndLoadsAnAdAndHomeGoesBack() throws Exception {
        android.content.pm.PackageInfo whatsapp = new android.content.pm.PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        SSP ssp = open(SSP.class, photo.getPath());
        shadowOf(ssp.getPackageManager()).installPackage(whatsapp);
        ssp.findViewById(R.id.share_whatup).performClick();
        // For an installed app, sharing starts a chooser that wraps a send intent aimed at that
        // package, with the picture as its stream.
        Intent chooser = shadowOf(ssp).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals(photo.getPath(), ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        // A one-element array lets the anonymous subclass count calls, which a local int could not
        // do.
        int[] loads = {0};
        // Replaces the screen's ad before the tap so its loadAd calls are counted, while super
        // still does the library's own loading.
        ssp.interstitialAd = new InterstitialAd(ssp, "test") {
            @Override
            public void loadAd() {
                loads[0]++;
                super.loadAd();
            }
        };
        ssp.findViewById(R.id.share_facebook).performClick();
        idle();
        assertEquals("This Application Is Not Install", ShadowToast.getTextOfLatestToast());
        assertEquals(1, loads[0]);
        // With the app missing, no intent is started; only the toast and one ad load happen.
        assertEquals(null, shadowOf(ssp).getNextStartedActivity());

        ssp.findViewById(R.id.imgSave).performClick();
        Intent home = shadowOf(ssp).getNextStartedActivity();
        assertEquals(DSA.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP returns to the existing launcher instead of stacking a new one, and the share
        // screen finishes itself.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(ssp.isFinishing());
    }
}
