/*
 * Scroll listener for a RecyclerView driven by a LinearLayoutManager that asks a subclass for the
 * next page when the list nears its end. On each scroll it reads the child count, item count and
 * first visible position, and passes the first position to onFirstVisibleItem. A loading flag
 * blocks further requests until the item count grows past the count recorded at the last request.
 * Pages are numbered from 1, so the first onLoadMore call receives 2.
 */
package photo.gallery.pro.CommonUtils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListenerNewGrid extends RecyclerView.OnScrollListener {
    public static String TAG = EndlessRecyclerOnScrollListenerNewGrid.class.getSimpleName();

    private LinearLayoutManager mLinearLayoutManager;
    private int current_page = 1;
    private boolean loading = true;
    private int previousTotal = 0;
    private int visibleThreshold = 1;


    /**
     * Hold the values from the latest onScrolled call.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;


    public EndlessRecyclerOnScrollListenerNewGrid(LinearLayoutManager mLinearLayoutManager) {
        this.mLinearLayoutManager = mLinearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);


        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        onFirstVisibleItem(firstVisibleItem);

        // With no children shown, the list was emptied, so the counters reset and the listener
        // waits for new items.
        if (visibleItemCount == 0) {
            previousTotal = 0;
            loading = true;
        }

        // Loading ends only when the total exceeds the recorded total by more than one. With
        // previousTotal 20, a total of 21 keeps waiting and 22 releases it.
        if (loading && (totalItemCount > previousTotal + 1)) {
            loading = false;
            previousTotal = totalItemCount;
        }
        // With total 40, visible 8 and first visible 31, 32 <= 32 holds, so the next page is
        // requested. Loading is set at once so further scrolls cannot request it again.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            current_page++;
            onLoadMore(current_page);

            loading = true;
        }
    }

    /** Receives the first visible position on every scroll (TrgFrat's scroll-to-top button). */
    public void onFirstVisibleItem(int position) {
    }

    public abstract void onLoadMore(int current_page);
}
