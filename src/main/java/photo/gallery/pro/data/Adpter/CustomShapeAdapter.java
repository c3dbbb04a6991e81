/*
 * Lists the shape buttons of the current SBAA category and drives the blur editor view held in
 * SBAA.imageView. Tapping a new shape loads its mask, resets rotation and the mask canvas, and
 * shows the blurred bitmap. Tapping the shape already chosen toggles between the blurred and clear
 * bitmaps with their matching shaders. The item count and every array index come from
 * SBAA.categoryIndex, which CustomCategoryAdapter sets before refreshing this list.
 */
package photo.gallery.pro.data.Adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.bumptech.glide.Glide;

import photo.gallery.pro.R;
import photo.gallery.pro.data.SBAA;

public class CustomShapeAdapter extends RecyclerView.Adapter<CustomShapeAdapter.ItemHolder> {
    Context context;
    RecyclerView mRecyclerView;

    public CustomShapeAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.mRecyclerView = recyclerView;
    }

    @SuppressLint("WrongConstant")
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ItemHolder(((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.shape_blur_shape_item, viewGroup, false));
    }

    public void onBindViewHolder(ItemHolder itemHolder, final int i) {
        Glide.with(this.context)
                .load(SBAA.shapeButtonID[SBAA.categoryIndex][i])
                .fitCenter()
                .into(itemHolder.shapeItem);
        itemHolder.shapeItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SBAA.imageView.setImageResource(SBAA.shapeID[SBAA.categoryIndex][i]);
                if (!SBAA.imageView.hover) {
                    SBAA.imageView.hover = true;
                }
                // A tap counts as a new shape when either the category or the position differs
                // from the last pair stored on the view.
                if (SBAA.imageView.lastCatIndex != SBAA.categoryIndex || SBAA.imageView.lastPosIndex != i) {
                    SBAA.imageView.paint.setShader(SBAA.imageView.shader1);
                    SBAA.imageView.setImageBitmap(SBAA.bitmapBlur);
                    SBAA.imageView.bool = true;
                    SBAA.imageView.lastCatIndex = SBAA.categoryIndex;
                    SBAA.imageView.lastPosIndex = i;
                    // Rebinding moves the hover mark to the position that was just stored.
                    CustomShapeAdapter.this.notifyDataSetChanged();
                    SBAA.imageView.resetLast();
                    SBAA.imageView.mask = BitmapFactory.decodeResource(CustomShapeAdapter.this.context.getResources(), SBAA.shapeID[SBAA.categoryIndex][i]);
                    // The resource is decoded a second time and copied as a mutable ALPHA_8
                    // bitmap. spot therefore holds only alpha, can be drawn into, and stays
                    // separate from mask.
                    SBAA.imageView.spot = BitmapFactory.decodeResource(CustomShapeAdapter.this.context.getResources(), SBAA.shapeID[SBAA.categoryIndex][i]).copy(Bitmap.Config.ALPHA_8, true);
                    SBAA.imageView.svgId = SBAA.shapeViewID[SBAA.categoryIndex][i];
                    SBAA.imageView.wMask = SBAA.imageView.mask.getWidth();
                    SBAA.imageView.mRotationDegree = 0.0f;
                    // The mask canvas is rebuilt over maskContainer for the new shape before the
                    // redraw.
                    SBAA.imageView.canvasMask = new Canvas(SBAA.imageView.maskContainer);
                    SBAA.imageView.invalidate();
                } else if (SBAA.imageView.bool) {
                    SBAA.imageView.paint.setShader(SBAA.imageView.shader2);
                    SBAA.imageView.setImageBitmap(SBAA.bitmapClear);
                    SBAA.imageView.bool = false;
                    SBAA.imageView.invalidate();
                } else {
                    SBAA.imageView.paint.setShader(SBAA.imageView.shader1);
                    SBAA.imageView.setImageBitmap(SBAA.bitmapBlur);
                    SBAA.imageView.bool = true;
                    SBAA.imageView.invalidate();
                }
            }
        });
        // Once any shape has been tapped, the row at the last tapped position shows the hover
        // drawable instead of its button image.
        if (SBAA.imageView.hover && SBAA.imageView.lastPosIndex == i) {
            this.context.getResources();
            itemHolder.shapeItem.setImageDrawable(this.context.getResources().getDrawable(R.drawable.hover1));
        }
    }

    public int getItemCount() {
        // The count follows the current category, so it changes whenever SBAA.categoryIndex
        // changes.
        return SBAA.shapeID[SBAA.categoryIndex].length;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        ImageButton shapeItem;

        public ItemHolder(View view) {
            super(view);
            this.shapeItem = (ImageButton) view.findViewById(R.id.shapeItem);
        }
    }
}
