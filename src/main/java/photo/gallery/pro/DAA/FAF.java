/*
 * Binds a list of video models to RecyclerView rows: null entries become progress rows and
 * non-null entries become thumbnail rows. Tapping a thumbnail row starts the VDA activity with the
 * tapped model. Each row is sized once, in its holder constructor, from the screen size, with a
 * base height of half the screen instead of a quarter.
 */
package photo.gallery.pro.DAA;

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

public class FAF extends RecyclerView.Adapter<FAF.MainViewHolder> {

    private Context mContext;
    /**
     * Held by reference, so changes made by the caller show only after the caller notifies this
     * adapter.
     */
    private ArrayList<ModelVideo> modelVideoLists;

    public FAF(Context mContext, ArrayList<ModelVideo> modelVideoLists) {
        this.mContext = mContext;
        this.modelVideoLists = modelVideoLists;
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, final int position) {

        int viewType = holder.getItemViewType();
        if (viewType == 1) {
            final ModelVideo modelVideo = modelVideoLists.get(position);
            final ItemViewHeader mholder = (ItemViewHeader) holder;
            Picasso.get()
                    .load(modelVideo.getThumbImage())
                    .into(mholder.imgThumbVideo);

            mholder.layoutItemClicked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    System.out.println("layoutItemClicked..............................." + modelVideo.getVideoID());
                    Intent intent = new Intent(mContext, VDA.class);
                    // The whole model, not just its id, is put in the intent under the "video_id"
                    // key.
                    intent.putExtra("video_id", modelVideo);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return modelVideoLists.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Null entries mark progress rows, which get the screen_progress layout and no binding.
        return modelVideoLists.get(position) != null ? 1 : 0;
    }


    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                View vProgress = LayoutInflater.from(mContext).inflate(R.layout.screen_progress, parent, false);
                ProgressViewHolder viewProgress = new ProgressViewHolder(vProgress);
                return viewProgress;

            case 1:
                View v1 = LayoutInflater.from(mContext).inflate(R.layout.list_item_trading, parent, false);
                ItemViewHeader viewItem = new ItemViewHeader(v1);
                return viewItem;

        }
        // Only view types 0 and 1 are ever produced, so this null return is not reached for views
        // this adapter creates.
        return null;
    }


    public class MainViewHolder extends RecyclerView.ViewHolder {

        public MainViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ProgressViewHolder extends MainViewHolder {

        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    public class ItemViewHeader extends MainViewHolder {
        ImageView imgThumbVideo;
        LinearLayout layoutItemClicked;
        private final int mHeight;
        private final int mWidth;

        public ItemViewHeader(View itemView) {
            super(itemView);

            imgThumbVideo = (ImageView) itemView.findViewById(R.id.imgThumbVideo);
            layoutItemClicked = (LinearLayout) itemView.findViewById(R.id.layoutItemClicked);

            int screenWidth = itemView.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = itemView.getResources().getDisplayMetrics().heightPixels;
            int padding = itemView.getResources().getDimensionPixelSize(R.dimen.inline_padding);

            mWidth = screenWidth;
            // The base height is half the screen height after removing padding at both ends.
            mHeight = (screenHeight - 2 * padding) / 2;

            System.out.println("mHeight..................................." + mHeight + ":....." + mWidth);
            // Worked example: a 1080x1920 screen with 16 px padding gives mHeight (1920-32)/2 =
            // 944, then (944-1080)/3 = -45 after integer division, so rowHeight = 944+45 = 989,
            // with width 1080.
            int rowHeight = (mHeight - ((mHeight - mWidth) / 3));
            ViewGroup.LayoutParams layoutParams = layoutItemClicked.getLayoutParams();
            layoutParams.height = rowHeight;
            layoutParams.width = mWidth;
            layoutItemClicked.setLayoutParams(layoutParams);

        }
    }

}
