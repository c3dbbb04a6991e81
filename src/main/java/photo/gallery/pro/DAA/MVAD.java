/*
 * Shows one row per video folder. The row gives the folder name, how many video files sit directly
 * in it, and four thumbnails from those files. Each bind lists the folder from disk with
 * findVideos into the shared fileLists, then fills the row from that list. Folders with no
 * matching files have their row hidden. A null entry in usersList gets a progress row instead.
 * Tapping a row starts VideoList with the folder path as the "path" extra.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import photo.gallery.pro.R;
import photo.gallery.pro.data.Model.MainVideoModel;
import photo.gallery.pro.data.VideoList;

public class MVAD extends RecyclerView.Adapter<MVAD.MainViewHolder> {
    /**
     * Used for null entries in usersList, which show the progress layout and get nothing bound.
     */
    private static final int TYPE_LOADING = 0;
    private static final int TYPE_HEADER = 1;

    public ArrayList<MainVideoModel> usersList = new ArrayList<>();
    public ArrayList<MainVideoModel> selected_usersList = new ArrayList<>();

    private Context mContext;
    /**
     * One scratch list reused by every bind: it is cleared, filled by findVideos, and read before
     * the next bind replaces it.
     */
    private ArrayList<String> fileLists = new ArrayList<>();

    /**
     * Stores the caller's list objects, so entries the caller later adds or removes are what
     * getItemCount and binding see.
     */
    public MVAD(Context mContext, ArrayList<MainVideoModel> usersList, ArrayList<MainVideoModel> selected_usersList) {
        this.mContext = mContext;
        this.usersList = usersList;
        this.selected_usersList = selected_usersList;
    }

    /**
     * Only directly in the folder (a subfolder is a row of its own), the extensions MVAF counts;
     * an unreadable path or a non-directory has no files.
     */
    void findVideos(File root, ArrayList<String> fileList) {
        // listFiles returns null for a non-directory or an unreadable path, and that case adds
        // nothing.
        File[] files = root.listFiles();
        if (files == null) {
            return;
        }
        for (File singleFile : files) {
            if (!singleFile.isDirectory()) {
                // Matches when the absolute path contains one of these strings anywhere, not only
                // at the end, so "clip.mp4.part" is counted too.
                if (singleFile.getAbsolutePath().contains(".mp4") || singleFile.getAbsolutePath().contains(".3gp") || singleFile.getAbsolutePath().contains(".avi")
                        || singleFile.getAbsolutePath().contains(".mkv") || singleFile.getAbsolutePath().contains(".flv")) {
                    fileList.add(singleFile.getAbsolutePath());
                }
            }
        }
    }


    @Override
    public void onBindViewHolder(final MainViewHolder mainViewHolder, final int position) {
        // Only folder rows are bound; progress rows keep their inflated state.
        int viewType = mainViewHolder.getItemViewType();
        if (viewType == TYPE_HEADER) {
            ItemViewHeader holder = (ItemViewHeader) mainViewHolder;
            // The position is captured at bind time, but the path is read from usersList when the
            // tap happens.
            holder.ll_listitem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, VideoList.class);
                    intent.putExtra("path", usersList.get(position).getPath());
                    mContext.startActivity(intent);
                }
            });
            MainVideoModel folder = usersList.get(position);
            File file = new File(folder.getPath());
            // Shows only the last path segment, e.g. "Camera" for "/sdcard/DCIM/Camera".
            holder.txt_more.setText(file.getName());
            fileLists.clear();
            // Lists the folder's own files on each bind, on the UI thread.
            findVideos(file, fileLists);
            // The count covers only files directly in the folder that findVideos matched, not the
            // number stored in the model.
            holder.txt_counter.setText(fileLists.size() + "");
            // A recycled row may have been hidden for an empty folder.
            holder.ll_listitem.setVisibility(View.VISIBLE);
            if (fileLists == null) {
                holder.ll_listitem.setVisibility(View.GONE);

            } else if (fileLists.size() >= 4) {
                // Four or more files: the first four fill the four thumbnails in order.
                Glide.with(mContext)
                        .load(fileLists.get(0))
                        .asBitmap()
                        .placeholder(R.drawable.ic_add)
                        .into(holder.img_thumb1);
                Glide.with(mContext)
                        .load(fileLists.get(1))
                        .asBitmap()
                        .placeholder(R.drawable.ic_add)
                        .into(holder.img_thumb2);
                Glide.with(mContext)
                        .load(fileLists.get(2))
                        .asBitmap()
                        .placeholder(R.drawable.ic_add)
                        .into(holder.img_thumb3);
                Glide.with(mContext)
                        .load(fileLists.get(3))
                        .asBitmap()
                        .placeholder(R.drawable.ic_add)
                        .into(holder.img_thumb4);
            } else if (fileLists.size() >= 3) {
                // Three files: thumbnails get files 0, 1 and 2, and the fourth repeats file 2.
                Glide.with(mContext)
                        .load(fileLists.get(0))
                        .asBitmap()
                        .placeholder(R.drawable.ic_add)
                        .into(holder.img_thumb1);
                Glide.with(mContext)
                        .load(fileLists.get(1))
                        .asBitmap()
                        .placeholder(R.drawable.ic_add)
                        .into(holder.img_thumb2);
                Glide.with(mContext)
                        .load(fileLists.get(2))
                        .asBitmap()
                        .placeholder(R.drawable.ic_add)
                        .into(holder.img_thumb3);
                Glide.with(mContext)
                        .load(fileLists.get(2))
                        .asBitmap()
                        .placeholder(R.drawable.ic_add)
                        .into(holder.img_thumb4);

            } else if (fileLists.size() >= 2) {
                // Two files: thumbnails get files 0, 1, 1 and 1.
                Glide.with(mContext)
                        .load(fileLists.get(0))
                        .asBitmap()
                        .placeholder(R.drawable.ic_add)
                        .into(holder.img_thumb1);
                Glide.with(mContext)
                        .load(fileLists.get(1))
                        .asBitmap()
                        .placeholder(R.drawable.ic_add)
                        .into(holder.img_thumb2);
                Glide.with(mContext)
                        .load(fileLists.get(1))
                        .asBitmap()
                        .placeholder(R.drawable.ic_add)
                        .into(holder.img_thumb3);
                Glide.with(mContext)
                        .load(fileLists.get(1))
                        .asBitmap()
                        .placeholder(R.drawable.ic_add)
                        .into(holder.img_thumb4);

            } else if (fileLists.size() >= 1) {
                // One file: all four thumbnails show file 0.
                Glide.with(mContext)
                        .load(fileLists.get(0))
                        .asBitmap()
                        .placeholder(R.drawable.ic_add)
                        .into(holder.img_thumb1);
                Glide.with(mContext)
                        .load(fileLists.get(0))
                        .asBitmap()
                        .placeholder(R.drawable.ic_add)
                        .into(holder.img_thumb2);
                Glide.with(mContext)
                        .load(fileLists.get(0))
                        .asBitmap()
                        .placeholder(R.drawable.ic_add)
                        .into(holder.img_thumb3);
                Glide.with(mContext)
                        .load(fileLists.get(0))
                        .asBitmap()
                        .placeholder(R.drawable.ic_add)
                        .into(holder.img_thumb4);

            } else if (fileLists.size() == 0) {
                // Made visible again above when the view is reused for a folder with videos.
                holder.ll_listitem.setVisibility(View.GONE);

            }


        }

    }

    @Override
    public int getItemCount() {
        return usersList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries act as loading placeholders; any other entry is a folder row.
        return (usersList.get(position) != null ? TYPE_HEADER : TYPE_LOADING);
    }


    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // getItemViewType produces only these two values, so each call returns one of these
        // holders.
        switch (viewType) {
            case TYPE_LOADING:
                View v1 = LayoutInflater.from(mContext).inflate(R.layout.screen_progress, viewGroup, false);
                return new ProgressViewHolder(v1);
            case TYPE_HEADER:
                View v = LayoutInflater.from(mContext).inflate(R.layout.item_main_video, viewGroup, false);
                return new ItemViewHeader(v);

        }
        return null;
    }


    /**
     * Common holder type so both row kinds fit the single adapter type parameter.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {
        public MainViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the progress bar from the screen_progress layout used for null entries.
     */
    public class ProgressViewHolder extends MainViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    /**
     * Caches the folder row's views once per inflated row, so binding does not search the layout
     * again.
     */
    public class ItemViewHeader extends MainViewHolder {
        public TextView txt_more, txt_counter;
        public ImageView img_thumb1, img_thumb2, img_thumb3, img_thumb4;
        public LinearLayout ll_listitem;

        public ItemViewHeader(View itemView) {
            super(itemView);
            txt_more = (TextView) itemView.findViewById(R.id.txt_more);
            txt_counter = (TextView) itemView.findViewById(R.id.txt_counter);
            img_thumb1 = (ImageView) itemView.findViewById(R.id.img_thumb1);
            img_thumb2 = (ImageView) itemView.findViewById(R.id.img_thumb2);
            img_thumb3 = (ImageView) itemView.findViewById(R.id.img_thumb3);
            img_thumb4 = (ImageView) itemView.findViewById(R.id.img_thumb4);
            ll_listitem = (LinearLayout) itemView.findViewById(R.id.ll_listitem);
        }
    }


}
