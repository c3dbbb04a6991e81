package photo.gallery.pro.DAA;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import photo.gallery.pro.R;
import photo.gallery.pro.host.Host;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageExploreTest {
    @Test
    public void explore() throws Exception {
        File st = Host.setUp();
        Host.grantStorage();
        Host.copySample();
        File saved = new File(st, "Saved"); saved.mkdirs();
        ArrayList<String> paths = new ArrayList<>();
        for (String n : new String[]{"IMG_0001.jpg", "IMG_0002.jpg", "IMG_0003.png"}) {
            Files.copy(new File(st, "Camera/" + n).toPath(), new File(saved, n).toPath());
            paths.add(new File(saved, n).getAbsolutePath());
        }
        Intent in = new Intent().putStringArrayListExtra("imagepager", paths).putExtra("currentPos", 0).putExtra("tabtype", 2);
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, in).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        pager.findViewById(R.id.ll_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager vp = pager.findViewById(R.id.pager);
        System.out.println("EXPLORE dlg " + d + " showing " + d.isShowing() + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " list " + pager.imageList + java.util.Arrays.toString(saved.list()) + new File(paths.get(0)).exists() + paths + " canWrite " + new File(paths.get(0)).getParentFile().canWrite());
        System.out.println("EXPLORE after delete " + vp.getCurrentItem() + " " + pager.imagePath + " " + pager.imagePos + " exists " + new File(paths.get(0)).exists());
        vp.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        pager.findViewById(R.id.ll_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("EXPLORE after delete2 " + vp.getCurrentItem() + " " + pager.imagePath + " " + pager.imagePos);
        pager.findViewById(R.id.imgSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("EXPLORE info " + ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_name)).getText());
    }
}
