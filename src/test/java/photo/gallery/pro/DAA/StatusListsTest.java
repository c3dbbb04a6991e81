package photo.gallery.pro.DAA;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import photo.gallery.pro.BVM.BNVN;
import photo.gallery.pro.R;
import photo.gallery.pro.data.DSA;
import photo.gallery.pro.host.Host;
import photo.gallery.pro.host.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatusListsTest {
    private DSA dsa;
    private View status;

    @Before
    public void openStatus() throws Exception {
        Host.setUp();
        Host.grantStorage();
        StubServer.start();
        dsa = Robolectric.buildActivity(DSA.class).setup().get();
        ((ViewPager) dsa.findViewById(R.id.viewpager)).setCurrentItem(2);
        idle();
        for (Fragment f : dsa.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoStatus) status = f.getView();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (cond.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void explore() throws Exception {
        ViewPager pager = status.findViewById(R.id.mViewPagerVideoStatus);
        BNVN nav = status.findViewById(R.id.navigationnavigation);
        RecyclerView rv = status.findViewById(R.id.rvLatest);
        await(() -> rv.getAdapter().getItemCount() >= 4);
        Thread.sleep(500); idle();
        System.out.println("EXPLORE latest count " + rv.getAdapter().getItemCount() + " h=" + rv.getHeight() + " children=" + rv.getChildCount());
        View item = nav.findViewById(R.id.navigation_popular);
        System.out.println("EXPLORE navitem " + item);
        nav.setSelectedItemId(R.id.navigation_popular);
        idle();
        System.out.println("EXPLORE pager " + pager.getCurrentItem());
    }
}
