/*
 * Tests two helpers that the status lists use. The first test checks that a UTF-8 JSON body
 * survives a Base64 round trip and that parseVideos maps each key onto ModelVideo, leaving empty
 * strings and a zero size where keys are missing. The second test drives
 * EndlessRecyclerOnScrollListenerNewGrid through fake item counts, visible positions and child
 * counts held in a shared array. It records each page that onLoadMore asks for, to show one
 * request per growth of the list.
 */
package photo.gallery.pro.NEW;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import photo.gallery.pro.CommonUtils.EndlessRecyclerOnScrollListenerNewGrid;
import photo.gallery.pro.model.ModelVideo;

import static org.junit.Assert.assertEquals;

/** The rules the status lists rest on: the video parsers and the endless-scroll trigger. */
@RunWith(RobolectricTestRunner.class)
public class StatusRulesTest {

    @Test
    public void parseVideosReadsEachKeyAndMissingKeysAreEmpty() throws Exception {
        // "Café" is non-ASCII, which checks that the decode keeps UTF-8. The second, empty object
        // checks the defaults for missing keys.
        String body = "{\"success\":\"true\",\"data\":[{\"videoID\":\"7\",\"title\":\"Café\",\"thumbImage\":\"t.png\","
                + "\"thumbImage8\":\"t8.png\",\"videoPath\":\"v.mp4\",\"tags\":\"love,sad\",\"likes\":\"12\",\"fileSize\":4096},{}]}";
        // DEFAULT wraps the encoded text with line breaks, so the decode must also accept wrapped
        // input.
        String base64 = android.util.Base64.encodeToString(body.getBytes("UTF-8"), android.util.Base64.DEFAULT);
        String json = Utility.getJsonStringFromBase64(base64);
        assertEquals(body, json);

        List<ModelVideo> list = Utility.parseVideos(new org.json.JSONObject(json).getJSONArray("data"));
        ModelVideo full = list.get(0);
        assertEquals(Arrays.asList("7", "Café", "t.png", "t8.png", "v.mp4", "love,sad", "12"), Arrays.asList(full.getVideoID(),
                full.getTitle(), full.getThumbImage(), full.getThumbImage8(), full.getVideoPath(), full.getTags(), full.getLikes()));
        // fileSize is a JSON number, not a string, and still reads as 4096.
        assertEquals(4096, full.getFileSize());
        ModelVideo empty = list.get(1);
        assertEquals(Arrays.asList("", "", "", ""), Arrays.asList(empty.getVideoID(), empty.getTitle(), empty.getVideoPath(), empty.getLikes()));
        assertEquals(0, empty.getFileSize());
        // An empty array parses to an empty list.
        assertEquals(0, Utility.parseVideos(new JSONArray()).size());
    }

    /** items, first visible position and children shown, as the list reports them. */
    private final int[] list = new int[3];
    /**
     * Every page number handed to onLoadMore, in order.
     */
    private final List<Integer> pages = new ArrayList<>();

    /**
     * Sets the fake counts read by the overridden layout manager and RecyclerView, then reports a
     * downward scroll of 10 pixels.
     */
    private void scroll(EndlessRecyclerOnScrollListenerNewGrid l, RecyclerView rv, int items, int first, int shown) {
        list[0] = items;
        list[1] = first;
        list[2] = shown;
        l.onScrolled(rv, 0, 10);
    }

    @Test
    public void endlessTriggerAsksEachNextPageOnceTheListHasGrown() {
        // Both overrides read from list, so each scroll call can set exactly what the listener
        // sees.
        LinearLayoutManager lm = new LinearLayoutManager(RuntimeEnvironment.getApplication()) {
            @Override
            public int getItemCount() {
                return list[0];
            }

            @Override
            public int findFirstVisibleItemPosition() {
                return list[1];
            }
        };
        RecyclerView rv = new RecyclerView(RuntimeEnvironment.getApplication()) {
            @Override
            public int getChildCount() {
                return list[2];
            }
        };
        EndlessRecyclerOnScrollListenerNewGrid l = new EndlessRecyclerOnScrollListenerNewGrid(lm) {
            @Override
            public void onLoadMore(int page) {
                pages.add(page);
            }
        };
        // The first report sets the baseline of 10 items. Here 10 - 4 = 6 is above 0 + 1, so
        // nothing is asked.
        scroll(l, rv, 10, 0, 4);
        scroll(l, rv, 10, 4, 4);   // 10 - 4 > 4 + 1: not yet
        assertEquals(Arrays.asList(), pages);
        scroll(l, rv, 10, 5, 4);   // 10 - 4 <= 5 + 1: the end is near
        // The count is still 10, so reaching the end again asks nothing more.
        scroll(l, rv, 10, 6, 4);
        scroll(l, rv, 11, 6, 4);   // a loading row only: still waiting
        assertEquals(Arrays.asList(2), pages);
        // The list has grown to 20, and 20 - 4 = 16 <= 15 + 1, so page 3 is asked at once. The
        // next report, with the same count, adds nothing.
        scroll(l, rv, 20, 15, 4);
        scroll(l, rv, 20, 16, 4);
        assertEquals(Arrays.asList(2, 3), pages);
        scroll(l, rv, 0, -1, 0);   // emptied: waits for fresh items, then asks again
        scroll(l, rv, 1, 0, 1);
        // A single item after emptying is not taken as fresh items, so nothing is asked.
        assertEquals(2, pages.size());
        scroll(l, rv, 4, 0, 4);
        // Four items count as fresh, and 4 - 4 = 0 <= 0 + 1, so a third request is made.
        assertEquals(3, pages.size());
    }
}
