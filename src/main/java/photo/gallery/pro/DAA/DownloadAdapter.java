/*
 * Binds a list of video models to RecyclerView rows, using null entries as progress rows (view
 * type 0) and non-null entries as video rows (view type 1). Video rows load their thumbnail with
 * Picasso and pass taps on the row and its delete image to an optional OnClickListenerItem by
 * position. The share image takes the file name from the video path and shares it only when
 * Utility.createFile finds that file. Each video row's size is set once, when its holder is built,
 * from the screen size.
 */
package photo.gallery.pro.DAA;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import photo.gallery.pro.NEW.Utility;
import photo.gallery.pro.R;
import photo.gallery.pro.model.ModelVideo;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.MainViewHolder> {

    private Context mContext;
    /**
     * The caller's list is held by reference, so the caller must notify this adapter after
     * changing it.
     */
    private ArrayList<ModelVideo> modelVideoLists;

    public DownloadAdapter(Context mContext, ArrayList<ModelVideo> modelVideoLists) {
        this.mContext = mContext;
        this.modelVideoLists = modelVideoLists;
    }

    /**
     * Optional; while it is null, taps on the row and on the delete image do nothing.
     */
    private OnClickListenerItem onClickListenerItem;

    public void setOnClickListenerItem(OnClickListenerItem onClickListenerItem) {
        this.onClickListenerItem = onClickListenerItem;
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, final int position) {

        // Progress rows need no binding, so only view type 1 is filled in.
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
                    if (onClickListenerItem != null) {
                        // Passes the position captured when the row was bound; if items move
                        // without a rebind, the callback receives that earlier position.
                        onClickListenerItem.onClickedItem(position);
                    }
                }
            });
            mholder.imgDeleteVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListenerItem != null) {
                        onClickListenerItem.onDeleteButtonClicked(position, mholder.imgDeleteVideo);
                    }
                }
            });
            mholder.imgShareWhatsappListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("modelVideo1...................." + modelVideo.toString());
                    System.out.println("modelVideo1...................." + modelVideo.getVideoID());
                    System.out.println("modelVideo1...................." + modelVideo.getVideoPath());

                    // Keeps the text after the last '/', e.g. "/a/b/clip.mp4" gives "clip.mp4"; a
                    // path with no '/' gives lastIndexOf -1, so the whole path is used.
                    String fileName = modelVideo.getVideoPath().substring(modelVideo.getVideoPath().lastIndexOf('/') + 1);

                    File dirFile = Utility.createFile(fileName);
                    // Sharing happens only when a file is returned and exists on disk; otherwise
                    // the tap does nothing.
                    if (dirFile != null && dirFile.exists()) {
                        // The cast requires the adapter to have been built with an Activity
                        // context, or it throws ClassCastException.
                        Utility.shareVideo((Activity) mContext, 6, fileName);
                    }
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

        // A null entry stands for a progress row, which is how a loading footer can be inserted
        // into the list.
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
                View v1 = LayoutInflater.from(mContext).inflate(R.layout.list_item_downloading, parent, false);
                ItemViewHeader viewItem = new ItemViewHeader(v1);
                return viewItem;

        }
        // getItemViewType only returns 0 or 1, so this line is not reached for views this adapter
        // creates.
        return null;
    }

    /**
     * Callbacks receive the adapter position, and the delete callback also gets the tapped image
     * view.
     */
    public interface OnClickListenerItem {
        public void onClickedItem(int pos);

        public void onDeleteButtonClicked(int pos, ImageView imageView);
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
        ImageView imgThumbVideo, imgDeleteVideo, imgShareWhatsappListItem;
        LinearLayout layoutItemClicked;
        private final int mHeight;
        private int mWidth;

        public ItemViewHeader(View itemView) {
            super(itemView);

            imgThumbVideo = (ImageView) itemView.findViewById(R.id.imgThumbVideo);
            imgShareWhatsappListItem = (ImageView) itemView.findViewById(R.id.imgShareWhatsappListItem);
            imgDeleteVideo = (ImageView) itemView.findViewById(R.id.imgDeleteVideo);
            layoutItemClicked = (LinearLayout) itemView.findViewById(R.id.layoutItemClicked);

            int screenWidth = itemView.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = itemView.getResources().getDisplayMetrics().heightPixels;
            int padding = itemView.getResources().getDimensionPixelSize(R.dimen.inline_padding);

            mWidth = screenWidth;
            // Each row's base height is a quarter of the screen height after removing padding at
            // both ends.
            mHeight = (screenHeight - 2 * padding) / 4;

            System.out.println("mHeight..................................." + mHeight + ":....." + mWidth);
            // Worked example: a 1080x1920 screen with 16 px padding gives mHeight (1920-32)/4 =
            // 472, then (472-1080)/3 = -202 after integer division toward zero, so rowHeight =
            // 472+202 = 674 and the width is 1080.
            int rowHeight = (mHeight - ((mHeight - mWidth) / 3));
            ViewGroup.LayoutParams layoutParams = layoutItemClicked.getLayoutParams();
            layoutParams.height = rowHeight;
            layoutParams.width = mWidth;
            layoutItemClicked.setLayoutParams(layoutParams);

        }
    }

}
