/*
 * Binds VideoModel entries as video rows. Glide decodes a still bitmap from each file for the
 * thumbnail, MediaMetadataRetriever reads the duration, and toFormattedTime turns it into mm:ss or
 * hh:mm:ss text. A check mark shows when the entry is in the caller's selected list. The duration
 * is read synchronously during each bind, which RecyclerView runs on the UI thread.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import photo.gallery.pro.Common.Utils;
import photo.gallery.pro.R;
import photo.gallery.pro.data.Model.VideoModel;

public class VideoAdapter  extends RecyclerView.Adapter<VideoAdapter.MyViewHolder> {

    Context mContext;
    public ArrayList<VideoModel> usersList = new ArrayList<>();
    public ArrayList<VideoModel> selected_usersList = new ArrayList<>();
    private ArrayList<String> fileLists = new ArrayList<>();

    /**
     * Millisecond counts for one hour, one minute and one second, used by toFormattedTime. They
     * are compile-time constants, so this inner class may declare them static.
     */
    public class MilliSeconds {
        public static final int ONE_HOUR = 3600000;
        public static final int ONE_MINUTE = 60000;
        public static final int ONE_SECOND = 1000;


    }
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_listitem;
        public FrameLayout frm_duartion;
        public ImageView img_thumb, img_checkd;
        public TextView txt_duation;

        public MyViewHolder(View view) {
            super(view);
            frm_duartion = view.findViewById(R.id.frm_duartion);
            ll_listitem = view.findViewById(R.id.ll_listitem);
            img_thumb = view.findViewById(R.id.img_thumb);
            txt_duation = view.findViewById(R.id.txt_duation);
            img_checkd = view.findViewById(R.id.img_checkd);


        }
    }

    public VideoAdapter(Context mContext, ArrayList<VideoModel> usersList, ArrayList<VideoModel> selected_usersList) {
        this.mContext = mContext;
        // Both lists are held by reference. The check mark below relies on contains(), which uses
        // VideoModel.equals.
        this.usersList = usersList;
        this.selected_usersList = selected_usersList;


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_userlist, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        int deviceWidth = Utils.getDeviceWidth(mContext);

        VideoModel video = usersList.get(position);
        File file = new File(video.getPath());

        Glide.with(mContext)
                .load(file)
                .asBitmap()
                .into(holder.img_thumb);

        // "0" appears only if getVduaration itself throws. Read failures inside it already return
        // "00:00".
        String time = "0";
        try {
            time =   getVduaration(video.getPath());

        }catch (Exception e){
            Log.e("DR:", "onBindViewHolder: ",e.fillInStackTrace());
        }

        holder.txt_duation.setVisibility(View.VISIBLE);
        holder.txt_duation.setText(time);

        // Visibility is set in both branches, so a recycled row never keeps a stale check mark.
        if (selected_usersList.contains(usersList.get(position))) {
            holder.img_checkd.setVisibility(View.VISIBLE);

        } else {
            holder.img_checkd.setVisibility(View.GONE);

        }

    }

    /**
     * Divides out whole hours, then minutes, then seconds, and drops any leftover milliseconds.
     * For example, 3,725,400 ms gives 1 h, 2 min, 5 s and "01:02:05", while 65,000 ms gives
     * "01:05" with no hour field.
     */
    public static String toFormattedTime(int milliSeconds) {
        int minute, second;
        int hour = milliSeconds / MilliSeconds.ONE_HOUR;
        milliSeconds = milliSeconds - (hour * MilliSeconds.ONE_HOUR);
        minute = milliSeconds / MilliSeconds.ONE_MINUTE;
        milliSeconds = milliSeconds - (minute * MilliSeconds.ONE_MINUTE);
        second = milliSeconds / MilliSeconds.ONE_SECOND;

        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            return String.format("%02d:%02d", minute, second);
        }

    }

    // reads the video's duration and formats it for display
    private String getVduaration(String uri) {
        // This value is returned unchanged when the source cannot be opened, when the duration key
        // is missing (extractMetadata returns null, and parseInt throws), or when the value is not
        // an integer.
        String timeInString = "00:00";
        Uri uri1 = Uri.parse(uri);
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {

                // The plain file path is parsed as a Uri, so it has no scheme.
                mmr.setDataSource(mContext, uri1);
                String time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // The metadata string is whole milliseconds, which toFormattedTime expects.
                timeInString = toFormattedTime(Integer.parseInt(time));
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        // release declares IOException, so it has its own try. It runs after both the success path
        // and the failure path, freeing the retriever on every call.
        try { mmr.release(); } catch (java.io.IOException e) { }


        return timeInString;
    }
    @Override
    public int getItemCount() {
        // One row per video entry in the caller's list.
        return usersList.size();
    }


}
