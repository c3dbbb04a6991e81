/*
 * Fills a RecyclerView from a list of ModelVideo entries: non-null entries become thumbnail tiles
 * with a title, and null entries become progress rows. getItemViewType chooses the row type,
 * onCreateViewHolder inflates list_item_letest_new or the progress layout, and onBindViewHolder
 * fills only tiles. A tile gets its Picasso thumbnail, a title cut from the video's file path, and
 * a tap that opens VDA with the entry. The caller keeps the same list instance and notifies the
 * adapter after changing it.
 */
package photo.gallery.pro.NEW;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import photo.gallery.pro.R;
import photo.gallery.pro.data.VDA;
import photo.gallery.pro.model.ModelVideo;

public class VideoListAdapterNew1 extends RecyclerView.Adapter<VideoListAdapterNew1.MainViewHolder> {

    /**
     * Read live by getItemCount and getItemViewType; null slots become progress rows.
     */
    private ArrayList<ModelVideo> modelVideoLists;
    private Context mContext;

    public VideoListAdapterNew1(Context context,
                                ArrayList<ModelVideo> list) {
        this.mContext = context;
        this.modelVideoLists = list;

    }

    @Override
    public VideoListAdapterNew1.MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Left null only for a view type other than the 0 and 1 that getItemViewType returns.
        MainViewHolder viewHolder = null;
        switch (viewType) {

            case 0:
                viewHolder = new ProgressViewHolder(LayoutInflater.from(mContext).inflate(R.layout.screen_progress, parent, false));
                break;
            case 1:
                // The tile holder looks up tvTitle in this layout, as well as imgThumbVideo and
                // layoutItemClicked.
                viewHolder = new ItemViewHeader(LayoutInflater.from(mContext).inflate(R.layout.list_item_letest_new, parent, false));
                break;
        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(MainViewHolder holder, int position) {

        // bind data according to its viewTypes; the progress item needs no binding
        if (holder.getItemViewType() == 1) {

            // Type 1 is assigned only to non-null entries, so modelVideo is never null here.
            final ModelVideo modelVideo = modelVideoLists.get(position);

            ItemViewHeader header = (ItemViewHeader) holder;
            // A new request for the same ImageView on every bind makes a recycled tile show the
            // current thumbnail.
            Picasso.get().load(modelVideo.getThumbImage())
                    .into(header.imgThumbVideo);
            try {
                // The title is the last path segment with underscores turned into spaces, so
                // "/sdcard/Movies/my_trip.mp4" becomes "my trip.mp4". A path with no '/' gives
                // lastIndexOf -1, so substring(0) keeps the whole path.
                String title = modelVideo.getVideoPath().substring(modelVideo.getVideoPath().lastIndexOf('/') + 1).replace("_", " ");
                header.tvTitle.setText(title);
                header.tvTitle.setVisibility(View.VISIBLE);
                header.tvTitle.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            }
            catch (Exception e)
            {
                // A null path, or any other failure, hides the title; a recycled holder shows it
                // again above.
                header.tvTitle.setVisibility(View.GONE);
            }

            // Replaced on every bind so the listener refers to the entry now bound, not an earlier
            // one in a recycled holder.
            header.layoutItemClicked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, VDA.class);
                    // Passes the ModelVideo object itself under the "video_id" key.
                    intent.putExtra("video_id", modelVideo);
                    mContext.startActivity(intent);


                }
            });


        }

    }

    @Override
    public int getItemCount() {
        // Includes null placeholders, so each of them takes a row.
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

    public class ItemViewHeader extends MainViewHolder {

        ImageView imgThumbVideo;
        private final int mWidth;
        private final int mHeight;
        LinearLayout layoutItemClicked;
        /**
         * Filled from the video path in onBindViewHolder, and hidden when that fails.
         */
        TextView tvTitle;


        public ItemViewHeader(View itemView) {
            super(itemView);

            imgThumbVideo = (ImageView) itemView.findViewById(R.id.imgThumbVideo);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            layoutItemClicked = (LinearLayout) itemView.findViewById(R.id.layoutItemClicked);


            // Width is half the screen width minus twice inline_padding. Height starts at half the
            // screen height minus the same amount and drops by a third of the height-width gap.
            // For 1080x1920 with 8px padding: 532 wide, 952 high, space 140, tile height 812.
            int mScreenWidth = itemView.getResources().getDisplayMetrics().widthPixels;
            int mScreenHeight = itemView.getResources().getDisplayMetrics().heightPixels;
            int mInlinePadding = itemView.getResources().getDimensionPixelSize(R.dimen.inline_padding) * 2;
            mWidth = (mScreenWidth - mInlinePadding) / 2;
            mHeight = (mScreenHeight - mInlinePadding) / 2;

            System.out.println("mHeight..................................." + mHeight + ":....." + mWidth);
            // On a wider-than-tall screen space is negative and the tile grows. At 1920x1080 with
            // 16px total padding: width 952, height 532, space -140, result 672.
            int space = (mHeight - mWidth) / 3;

            int resultHeight = mHeight - space;
            // The existing params are edited and then set back, so the new tile size is applied.
            ViewGroup.LayoutParams params = layoutItemClicked.getLayoutParams();
            params.height = resultHeight;
            params.width = mWidth;

            layoutItemClicked.setLayoutParams(params);


        }
    }

    /**
     * Shared base type that lets onCreateViewHolder return either holder.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {
        public MainViewHolder(View v) {
            super(v);
        }
    }

}
