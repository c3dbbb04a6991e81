package photo.gallery.pro.DAA;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import photo.gallery.pro.data.ImageList;
import photo.gallery.pro.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the image screens rest on. (getFilesize's thresholds are VideobottomAdp.getFileSize's,
 * tested in VideoRulesTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class ImageRulesTest {

    /** Into the folder under the same name, over an older copy; nothing (but true) for a missing source; false without the folder. */
    @Test
    public void copyFileCopiesIntoTheFolderUnderItsName() throws Exception {
        File storage = Host.setUp();
        File image = new File(storage, "Camera/a.jpg"), saved = new File(storage, "Saved");
        image.getParentFile().mkdirs();
        saved.mkdirs();
        Files.write(image.toPath(), "new".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(saved, "a.jpg").toPath(), "older copy".getBytes(StandardCharsets.UTF_8));

        assertTrue(ImagePagerActivity.copyFile(image.getPath(), saved.getPath()));
        assertEquals("new", new String(Files.readAllBytes(new File(saved, "a.jpg").toPath()), StandardCharsets.UTF_8));

        assertTrue(ImagePagerActivity.copyFile(new File(storage, "Camera/gone.jpg").getPath(), saved.getPath()));
        assertFalse(new File(saved, "gone.jpg").exists());

        assertFalse(ImagePagerActivity.copyFile(image.getPath(), new File(storage, "NoSuchFolder").getPath()));
    }

    @Test
    public void withoutTheImageExtrasTheScreensClose() {
        Host.setUp();
        assertTrue(Robolectric.buildActivity(ImagePagerActivity.class, new Intent()).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(ImageList.class, new Intent()).setup().get().isFinishing());
    }
}
