/*
 * Feeds a RecyclerView from a list of ModelVideo entries, showing each non-null entry as a
 * fixed-size thumbnail tile and each null entry as a progress row. getItemViewType picks the row
 * type from the list, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * only tiles. A tile loads its thumbnail through Picasso, and a tap on it opens VDA with the
 * tapped video. The list is stored by reference, so the caller's later changes to it show up once
 * the adapter is notified.
 */
package photo.gallery.pro.NEW;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import photo.gallery.pro.R;
import photo.gallery.pro.data.VDA;
import photo.gallery.pro.model.ModelVideo;

public class VideoListAdapterNew extends RecyclerView.Adapter<VideoListAdapterNew.MainViewHolder> {

    /**
     * Shared with the caller; getItemCount and getItemViewType read it live, so its size and its
     * null slots decide every row.
     */
    private ArrayList<ModelVideo> modelVideoLists;
    /**
     * Used both to inflate rows and to start VDA.
     */
    private Context mContext;

    public VideoListAdapterNew(Context context,
                               ArrayList<ModelVideo> list) {
        this.mContext = context;
        this.modelVideoLists = list;

    }

    @Override
    public VideoListAdapterNew.MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type other than 0 or 1, but getItemViewType only produces those
        // two.
        MainViewHolder viewHolder = null;
        switch (viewType) {

            case 0:
                viewHolder = new ProgressViewHolder(LayoutInflater.from(mContext).inflate(R.layout.screen_progress, parent, false));
                break;
            case 1:
                viewHolder = new ItemViewHeader(LayoutInflater.from(mContext).inflate(R.layout.list_item_letest, parent, false));
                break;
        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(MainViewHolder holder, int position) {

        // bind data according to its viewTypes; the progress item needs no binding
        if (holder.getItemViewType() == 1) {

            // Never null here, since type 1 is given only to non-null entries.
            final ModelVideo modelVideo = modelVideoLists.get(position);

            ItemViewHeader header = (ItemViewHeader) holder;
            // Each bind issues a fresh Picasso request for the holder's ImageView, so a recycled
            // tile shows the current entry's thumbnail.
            Picasso.get().load(modelVideo.getThumbImage())
                    .into(header.imgThumbVideo);

            // Set again on every bind so that a recycled tile's listener captures the current
            // modelVideo, not the entry it first showed.
            header.layoutItemClicked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    System.out.println("layoutItemClicked..............................." + modelVideo.getVideoID());

                    Intent intent = new Intent(mContext, VDA.class);
                    // The whole ModelVideo object goes under the key "video_id", not only the ID
                    // that is logged above.
                    intent.putExtra("video_id", modelVideo);
                    mContext.startActivity(intent);


                }
            });


        }

    }

    @Override
    public int getItemCount() {
        // Null placeholders count as rows, so a list with one video and one null yields two items.
        return modelVideoLists.size();
    }

    @Override
    public int getItemViewType(int position) {

        // a null entry in the list is shown as a progress bar (type 0)
        return modelVideoLists.get(position) != null ? 1 : 0;

    }


    // this class will contain reference to the views layout item containing progresbar
    public class ProgressViewHolder extends MainViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    /**
     * Tile holder that sizes its clickable layout once, when it is created, from the screen size.
     */
    public class ItemViewHeader extends MainViewHolder {

        ImageView imgThumbVideo;
        private final int mWidth;
        private final int mHeight;
        LinearLayout layoutItemClicked;


        public ItemViewHeader(View itemView) {
            super(itemView);

            imgThumbVideo = (ImageView) itemView.findViewById(R.id.imgThumbVideo);
            layoutItemClicked = (LinearLayout) itemView.findViewById(R.id.layoutItemClicked);


            // Width is half the screen width minus twice inline_padding, and height is half the
            // screen height minus the same amount, then cut by a third of the height-width gap.
            // With a 1080x1920 screen and 8px padding: mWidth = (1080-16)/2 = 532, mHeight =
            // (1920-16)/2 = 952, space = 140, height = 812.
            int mScreenWidth = itemView.getResources().getDisplayMetrics().widthPixels;
            int mScreenHeight = itemView.getResources().getDisplayMetrics().heightPixels;
            int mInlinePadding = itemView.getResources().getDimensionPixelSize(R.dimen.inline_padding) * 2;
            mWidth = (mScreenWidth - mInlinePadding) / 2;
            mHeight = (mScreenHeight - mInlinePadding) / 2;

            System.out.println("mHeight..................................." + mHeight + ":....." + mWidth);
            // In landscape mHeight is below mWidth, so space goes negative and the tile grows
            // taller than mHeight. A 1920x1080 screen with 16px total padding gives mWidth 952,
            // mHeight 532, space = -140 and height 672.
            int space = (mHeight - mWidth) / 3;

            int resultHeight = mHeight - space;
            // The layout's existing params are changed and then set back, so the view picks up the
            // new size.
            ViewGroup.LayoutParams params = layoutItemClicked.getLayoutParams();
            params.height = resultHeight;
            params.width = mWidth;

            layoutItemClicked.setLayoutParams(params);


        }
    }

    /**
     * Common base type, so that onCreateViewHolder can return either holder under the adapter's
     * single type parameter.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {
        public MainViewHolder(View v) {
            super(v);
        }
    }

}
