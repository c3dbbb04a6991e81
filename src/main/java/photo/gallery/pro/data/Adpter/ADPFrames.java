/*
 * Shows a grid of frame images that Glide loads from a list of strings. When a cell is tapped, the
 * adapter loads that frame again as a full Bitmap and passes it, along with the stored context, to
 * STA.addSticker. The list changes only through addAll, which replaces every row and then
 * refreshes the whole view.
 */
package photo.gallery.pro.data.Adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.List;

import photo.gallery.pro.R;
import photo.gallery.pro.data.STA;

public class ADPFrames extends RecyclerView.Adapter<ADPFrames.MyView> {
    private Context mContext;
    /**
     * The adapter keeps its own list. addAll copies elements into it, so later changes to the
     * caller's list do not appear until addAll is called again.
     */
    private List<String> list = new ArrayList();
    public ADPFrames(Context context) {
        this.mContext = context;
    }

    public ADPFrames.MyView onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ADPFrames.MyView(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.frames_item, viewGroup, false));
    }

    public void onBindViewHolder(final ADPFrames.MyView myView, final int i) {
        int height = myView.img.getMaxHeight() / 2;
        Glide.with(ADPFrames.this.mContext)
                .load(this.list.get(i))
                .placeholder(R.color.white)
                .into(myView.img);
        myView.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The tap decodes the frame as a Bitmap, separately from the thumbnail load above.
                // The sticker is added only inside onResourceReady, which Glide calls when that
                // load succeeds.
                Glide.with(mContext)
                        .load(ADPFrames.this.list.get(i))
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                                  @Override
                                  public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                      STA.addSticker(bitmap, ADPFrames.this.mContext);

                                  }
                              }
                        );
            }
        });
    }

    public int getItemCount() {
        return this.list.size();
    }

    /**
     * The list is cleared before copying, so a repeated call replaces the rows instead of
     * appending to them. An empty list leaves the grid with no items.
     */
    public void addAll(ArrayList<String> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public class MyView extends RecyclerView.ViewHolder {
        public ImageView img;

        public MyView(View view) {
            super(view);
            this.img = (ImageView) view.findViewById(R.id.img);
        }
    }
}
