/*
 * Adds fixed spacing around each item in a RecyclerView, using one inset value given at
 * construction.
 */
package photo.gallery.pro.CommonUtils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemImagesDecoration extends RecyclerView.ItemDecoration {
    private int mInsets;

    public DividerItemImagesDecoration(int insets) {
        mInsets = insets;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // With an inset of 10, each item gets 5 on the left, 10 on top, 5 on the right and none
        // below. Two items side by side are therefore 10 apart, the same as the top gap.
        outRect.set(mInsets / 2, mInsets, mInsets / 2, 0);
    }
}
