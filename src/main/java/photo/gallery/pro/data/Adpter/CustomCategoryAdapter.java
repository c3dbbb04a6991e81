/*
 * Lists shape categories from SBAA.categoryID. A tap switches the shared shape list in SBAA to
 * that category: it stores the new index, clears the chosen shape position, refreshes and scrolls
 * the shape list, then redraws this list. All of this state lives in static SBAA fields that
 * CustomShapeAdapter also reads.
 */
package photo.gallery.pro.data.Adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.bumptech.glide.Glide;

import photo.gallery.pro.R;
import photo.gallery.pro.data.SBAA;

public class CustomCategoryAdapter extends RecyclerView.Adapter<CustomCategoryAdapter.ItemHolder> {
    Context context;
    RecyclerView catRecView;


    public CustomCategoryAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.catRecView = recyclerView;
    }

    @SuppressLint("WrongConstant")
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ItemHolder(((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.shape_blur_category_item, viewGroup, false));
    }

    public void onBindViewHolder(ItemHolder itemHolder, final int i) {
        Glide.with(this.context)
                .load(SBAA.categoryID[i])
                .fitCenter()
                .into(itemHolder.categoryItem);
        itemHolder.categoryItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Position maps to category in reverse: position 0 selects category 1 and position
                // 1 selects category 0. The same 1 - i test at bind time decides which row shows
                // as selected.
                SBAA.categoryIndex = 1 - i;
                SBAA.imageView.lastCatIndex = SBAA.categoryIndex;
                // The shape adapter's item count reads SBAA.categoryIndex, so that list is
                // refreshed after the index changes.
                SBAA.shapeAdapter.notifyDataSetChanged();
                SBAA.shapeRecyclerView.scrollToPosition(SBAA.shapeID[SBAA.categoryIndex].length - 1);
                // No shape position equals -1, so no shape carries the hover mark in the newly
                // chosen category.
                SBAA.imageView.lastPosIndex = -1;
                CustomCategoryAdapter.this.notifyDataSetChanged();
            }
        });
        // The second Glide load into the same view replaces the first, so the current category
        // shows its selected icon.
        if (SBAA.imageView.lastCatIndex == 1 - i) {
            Glide.with(this.context)
                    .load(SBAA.selectedCategoryID[i])
                    .fitCenter()
                    .into(itemHolder.categoryItem);
        }
    }

    public int getItemCount() {
        return SBAA.categoryID.length;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        ImageButton categoryItem;

        public ItemHolder(View view) {
            super(view);
            this.categoryItem = (ImageButton) view.findViewById(R.id.categoryItem);
        }
    }
}
