/*
 * Tests ImagePagerActivity.copyFile, checks that ImagePagerActivity and ImageList finish when
 * started without their extras, and tests pinch zoom and one-finger panning on the pager's current
 * image. touch builds a multi-pointer MotionEvent from view-relative points and dispatches it
 * through the activity, as the system would deliver it. pinch chains these events into a
 * two-finger spread or squeeze. shown measures what is on screen by mapping the drawable's bounds
 * through the view's image matrix. The zoom test compares those bounds against a fitted width
 * computed from the view and drawable sizes.
 */
package photo.gallery.pro.DAA;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import photo.gallery.pro.R;
import photo.gallery.pro.data.ImageList;
import photo.gallery.pro.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the image screens rest on, and the pager's pinch zoom. (getFilesize's thresholds are
 * VideobottomAdp.getFileSize's, tested in VideoRulesTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class ImageRulesTest {

    /** Into the folder under the same name, over an older copy; false for a missing source and without the folder. */
    @Test
    public void copyFileCopiesIntoTheFolderUnderItsName() throws Exception {
        File storage = Host.setUp();
        File image = new File(storage, "Camera/a.jpg"), saved = new File(storage, "Saved");
        image.getParentFile().mkdirs();
        saved.mkdirs();
        Files.write(image.toPath(), "new".getBytes(StandardCharsets.UTF_8));
        // The target already holds different content, so the later check proves copyFile
        // overwrites an existing file instead of keeping it.
        Files.write(new File(saved, "a.jpg").toPath(), "older copy".getBytes(StandardCharsets.UTF_8));

        assertTrue(ImagePagerActivity.copyFile(image.getPath(), saved.getPath()));
        assertEquals("new", new String(Files.readAllBytes(new File(saved, "a.jpg").toPath()), StandardCharsets.UTF_8));

        // A missing source must return false and must leave no empty file behind in the target
        // folder.
        assertFalse(ImagePagerActivity.copyFile(new File(storage, "Camera/gone.jpg").getPath(), saved.getPath()));
        assertFalse(new File(saved, "gone.jpg").exists());

        // The target folder does not exist, and copyFile must report false instead of creating it.
        assertFalse(ImagePagerActivity.copyFile(image.getPath(), new File(storage, "NoSuchFolder").getPath()));
    }

    @Test
    public void withoutTheImageExtrasTheScreensClose() {
        Host.setUp();
        // An empty Intent carries no extras; setup() runs create, start and resume, and
        // isFinishing() then shows that the activity called finish() during them.
        assertTrue(Robolectric.buildActivity(ImagePagerActivity.class, new Intent()).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(ImageList.class, new Intent()).setup().get().isFinishing());
    }

    /** Sends one touch event with a finger at each (x, y) of the view, to the screen as a user would. */
    public static void touch(View view, int action, long time, float... xy) {
        int[] at = new int[2];
        // The activity dispatches in window coordinates, so the view's window offset is added to
        // every point in xy.
        view.getLocationInWindow(at);
        // xy holds x,y pairs, so the pointer count is half its length; an odd trailing value is
        // ignored.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            // Ids run 0..n-1 in array order, so each pointer's index equals its id.
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = at[0] + xy[2 * i];
            points[i].y = at[1] + xy[2 * i + 1];
            points[i].pressure = 1;
            points[i].size = 1;
        }
        // Arguments after the coords are metaState 0, buttonState 0, x/y precision 1, deviceId 0,
        // edgeFlags 0, source 0 and flags 0; downTime is time and eventTime is time + 1.
        MotionEvent event = MotionEvent.obtain(time, time + 1, action, ids.length, ids, points, 0, 0, 1, 1, 0, 0, 0, 0);
        ((Activity) view.getContext()).dispatchTouchEvent(event);
        // The event goes back to the pool only after dispatch has finished with it.
        event.recycle();
    }

    /** Two fingers around the view's centre, spreading from one span to the other (or pinching in). */
    private static void pinch(ImageView view, float from, float to) {
        // Every event of the gesture shares one timestamp.
        long t = SystemClock.uptimeMillis();
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, t, cx - from / 2, cy);
        // The pointer index 1 is shifted into the action bits, so this reports the second finger
        // going down.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, t, cx - from / 2, cy, cx + from / 2, cy);
        for (int step = 1; step <= 4; step++) {
            // The span moves in four equal steps; for 150 to 300 these are 187.5, 225, 262.5 and
            // 300.
            float span = from + (to - from) * step / 4;
            touch(view, MotionEvent.ACTION_MOVE, t, cx - span / 2, cy, cx + span / 2, cy);
        }
        // The second finger lifts first with both still reported, and then ACTION_UP ends the
        // gesture with the remaining finger.
        touch(view, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, t, cx - to / 2, cy, cx + to / 2, cy);
        touch(view, MotionEvent.ACTION_UP, t, cx - to / 2, cy);
    }

    /** Where the view shows its image now. */
    private static RectF shown(ImageView view) {
        Drawable d = view.getDrawable();
        // The rect starts at the drawable's intrinsic size, and the image matrix maps it to its
        // scaled and translated place in the view, so width() is the displayed width.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        view.getImageMatrix().mapRect(rect);
        return rect;
    }

    @Test
    public void pinchZoomsUpToFiveTimesTheFittedImageAndPanStaysInside() throws Exception {
        File storage = Host.setUp();
        Host.grantStorage();
        Host.copySample();
        ImageList list = Robolectric.buildActivity(ImageList.class, new Intent().putExtra("path", new File(storage, "Camera").getPath())).setup().get();
        // Running the main looper lets the list load the Camera folder before a row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) list.findViewById(R.id.rvImages)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // The intent the row click started is reused, so the pager opens with exactly the extras
        // ImageList sent.
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ViewPager pages = pager.findViewById(R.id.pager);
        ImageView image = null;
        // Polls for up to 250 × 20 ms. ViewPager lays pages side by side and scrolls, so the child
        // whose left equals scrollX is the page on screen.
        for (int i = 0; i < 250 && (image == null || image.getDrawable() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < pages.getChildCount(); c++) {
                if (pages.getChildAt(c).getLeft() == pages.getScrollX()) {
                    image = pages.getChildAt(c).findViewById(R.id.imageView);
                }
            }
        }
        Drawable d = image.getDrawable();
        // Fit-inside scale is the smaller of the two axis ratios; for a 480×800 view and a
        // 1000×500 image it is min(0.48, 1.6) = 0.48, so fitted is 480.
        float fitted = Math.min(image.getWidth() / (float) d.getIntrinsicWidth(), image.getHeight() / (float) d.getIntrinsicHeight()) * d.getIntrinsicWidth();

        // each pinch zooms by 1.4 to 1.6: the detector starts past its slop and stops below its least span
        for (int i = 0; i < 6; i++) {
            // Six pinches of at least 1.4 reach about 7.5×, well past 5, so the assertion checks
            // the cap and not one exact pinch.
            pinch(image, 150, 300);
        }
        assertEquals(5 * fitted, shown(image).width(), 0.5f);

        // one finger drags the zoomed image, its edge stops at the view's edge, the page stays
        long t = SystemClock.uptimeMillis();
        float left = shown(image).left;
        touch(image, MotionEvent.ACTION_DOWN, t, 40, 100);
        touch(image, MotionEvent.ACTION_MOVE, t, 70, 100);
        // A 30 px drag must move the image by exactly 30 px while it still has room to move.
        assertEquals(left + 30, shown(image).left, 0.5f);
        // Jumping to x = 1000 would push the left edge past the view's left, so the clamp must
        // hold it at 0.
        touch(image, MotionEvent.ACTION_MOVE, t, 1000, 100);
        touch(image, MotionEvent.ACTION_UP, t, 1000, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shown(image).left, 0.5f);
        // Position 1 is still current, so the drag panned the image and did not turn the page.
        assertEquals(1, pages.getCurrentItem());

        for (int i = 0; i < 6; i++) {
            // Six squeezes shrink the image by more than 7.5×, so the width must stop at the
            // fitted size.
            pinch(image, 300, 150);
        }
        assertEquals(fitted, shown(image).width(), 0.5f);
    }
}
