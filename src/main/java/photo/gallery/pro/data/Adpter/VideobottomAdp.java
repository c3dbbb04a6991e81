/*
 * Binds a list of VideoModel items to thumbnail rows in a RecyclerView and lets the list be
 * narrowed by file name. usersList is what the adapter shows and counts. Filter_usersList keeps
 * the list given to the constructor and is what every filter pass searches; publishResults swaps
 * usersList for the result and refreshes. For paths ending in ".mp4", binding reads the duration
 * through MediaMetadataRetriever and the size from the file, formatting them with toFormattedTime
 * and getFileSize. Other paths get only a Glide thumbnail, with the detail views hidden.
 */
package photo.gallery.pro.data.Adpter;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import photo.gallery.pro.R;
import photo.gallery.pro.data.Model.VideoModel;

public class VideobottomAdp extends RecyclerView.Adapter<VideobottomAdp.MyViewHolder> implements Filterable {

    Context mContext;

    /**
     * Millisecond counts that toFormattedTime uses to split a duration; ONE_HOUR is 3,600,000,
     * which fits in an int.
     */
    public class MilliSeconds {
        public static final int ONE_HOUR = 1000 * 60 * 60;
        public static final int ONE_MINUTE = 1000 * 60;
        public static final int ONE_SECOND = 1000;
    }

    /**
     * Holds the row views found in item_bottom_videolist, so binding does not have to look them up
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView video_thumb;
        public TextView tv_resolution, tv_duration;
        public FrameLayout frm_bottom_detail;
        public LinearLayout ll_listitem;

        public MyViewHolder(View view) {
            super(view);

            tv_duration = view.findViewById(R.id.tv_duration);
            tv_resolution = view.findViewById(R.id.tv_resolution);

            ll_listitem = view.findViewById(R.id.ll_listitem);
            video_thumb = view.findViewById(R.id.video_thumb);
            frm_bottom_detail = view.findViewById(R.id.frm_bottom_detail);
        }
    }


    public ArrayList<VideoModel> usersList = new ArrayList<VideoModel>();
    public ArrayList<VideoModel> selected_usersList = new ArrayList<VideoModel>();
    public ArrayList<VideoModel> Filter_usersList = new ArrayList<VideoModel>();

    /**
     * usersList and Filter_usersList both start out as the same list object that is passed in, so
     * before any filtering the shown list and the full list are one.
     */
    public VideobottomAdp(Context mContext, ArrayList<VideoModel> usersList) {
        this.mContext = mContext;
        this.usersList = usersList;
        this.Filter_usersList = usersList;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Built on the filter's worker thread; usersList itself changes only in
                // publishResults, on the UI thread, right before the adapter is told.
                ArrayList<VideoModel> shown;

                // An empty query hands back the full list itself rather than a copy, so clearing
                // the search restores every item.
                if (charString.isEmpty()) {
                    shown = Filter_usersList;
                } else {
                    ArrayList<VideoModel> filteredList = new ArrayList<>();

                    // Only the last path segment is matched; for example, the query "Clip" keeps
                    // "/sd/DCIM/myclip.mp4" through the lower-case comparison.
                    for (VideoModel video : Filter_usersList) {
                        // match the file name, case-insensitively or as typed
                        String name = new File(video.getPath()).getName();
                        if (name.toLowerCase().contains(charString.toLowerCase()) || name.contains(charSequence)) {
                            filteredList.add(video);
                        }
                    }

                    shown = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shown;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The reference is replaced, not the contents, so Filter_usersList is left intact
                // for the next search.
                usersList = (ArrayList<VideoModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_videolist, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // position indexes the current, possibly filtered, usersList, not the full list.
        final VideoModel video = usersList.get(position);

        File file = new File(video.getPath());

        // The check is case-sensitive, so "a.MP4" falls to the else branch and shows no duration
        // or size.
        if (video.getPath().endsWith(".mp4")) {
            if (!video.getPath().isEmpty()) {
                String duration;
                String fileSize;
                // getVduaration handles its own errors, so this catch mainly sees getFileSize
                // throwing for a path that is not a regular file. Both texts then fall back,
                // duration to "0" and size to "00", even if the duration was already read.
                try {
                    duration = getVduaration(video.getPath());
                    fileSize = getFileSize(file);
                } catch (Exception e) {
                    Log.e("DR:", "onBindViewHolder: ", e.fillInStackTrace());
                    duration = "0";
                    fileSize = "00";
                }
                holder.tv_duration.setText(duration);
                holder.tv_resolution.setText(fileSize);
                Glide.with(mContext).load(Uri.fromFile(new File(video.getPath()))).asBitmap().into(holder.video_thumb);
                // The detail frame and its texts are set back to visible because a recycled holder
                // may have been hidden by the other branch.
                holder.frm_bottom_detail.setVisibility(View.VISIBLE);
                holder.tv_duration.setVisibility(View.VISIBLE);
                holder.tv_resolution.setVisibility(View.VISIBLE);
            }


        } else {
            // Items that are not mp4 hide all detail views; a recycled holder gets them back in
            // the mp4 branch.
            Glide.with(mContext).load(Uri.fromFile(new File(video.getPath()))).into(holder.video_thumb);
            holder.tv_duration.setVisibility(View.GONE);
            holder.tv_resolution.setVisibility(View.GONE);
            holder.frm_bottom_detail.setVisibility(View.GONE);
        }
    }

    /**
     * Reads width and height from the file's metadata and returns them as "W X H", for example
     * "1920 X 1080". If either value is missing, Integer.valueOf throws.
     */
    private String getVResolution(String myUri) {
        String vresoluton = "";
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(myUri);
        int height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        int width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        vresoluton = width + " X " + height;
        try { retriever.release(); } catch (java.io.IOException e) { }
        return vresoluton;
    }

    /**
     * At most two decimals, with trailing zeros dropped, so 1.50 shows as "1.5".
     */
    private static final DecimalFormat format = new DecimalFormat("#.##");

    private static final long MiB = 1024 * 1024;
    private static final long KiB = 1024;

    /**
     * The comparisons are strict: 1,048,576 bytes is not over MiB and gives "1024 KB", 1,572,864
     * bytes gives "1.5 MB", and 500 bytes gives "500 B". A directory or a missing path throws
     * IllegalArgumentException.
     */
    public String getFileSize(File file) {
        if (!file.isFile()) {
            throw new IllegalArgumentException("Expected a file");
        }
        final double length = file.length();
        if (length > MiB) {
            return format.format(length / MiB) + " MB";
        }
        if (length > KiB) {
            return format.format(length / KiB) + " KB";
        }
        return format.format(length) + " B";
    }

    /**
     * Any failure while opening the source or parsing the duration returns "00:00" instead of
     * throwing, and the retriever is released on both paths.
     */
    private String getVduaration(String myUri) {
        String formattedTime = "";
        Uri uri = Uri.parse(myUri);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mContext, uri);  // the URI of video file.
            // The value is milliseconds as text; a null value makes parseInt throw, which lands in
            // the catch.
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); //id of Duration time info is 9
            formattedTime = toFormattedTime(Integer.parseInt(duration));
        } catch (Exception e) {
            System.out.println(e.toString());
            formattedTime = "00:00";
        }
        try { retriever.release(); } catch (java.io.IOException e) { }
        return formattedTime;
    }

    /**
     * Hours appear only when nonzero: 3,725,000 ms splits into 1 h, 2 min and 5 s, giving
     * "01:02:05", while 65,000 ms gives "01:05". Leftover milliseconds are dropped, not rounded.
     */
    public static String toFormattedTime(int ms) {
        int hour = ms / MilliSeconds.ONE_HOUR;
        ms = ms - (hour * MilliSeconds.ONE_HOUR);

        int minutes = (ms / MilliSeconds.ONE_MINUTE);
        ms = ms - (minutes * MilliSeconds.ONE_MINUTE);

        int seconds = ms / MilliSeconds.ONE_SECOND;
        ms = ms - (seconds * MilliSeconds.ONE_SECOND);

        StringBuilder stringBuilder = new StringBuilder();
        if (hour > 0) {
            stringBuilder.append(String.format("%02d", hour)).append(":");
            stringBuilder.append(String.format("%02d", minutes)).append(":");
            stringBuilder.append(String.format("%02d", seconds));
        } else {
            stringBuilder.append(String.format("%02d", minutes)).append(":");
            stringBuilder.append(String.format("%02d", seconds));
        }
        return stringBuilder.toString();
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so the row count shrinks along with the search results.
        return usersList.size();
    }

}
