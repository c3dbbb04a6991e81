/*
 * Binds the caller's ModelVideo list, held by reference, into rows showing a Picasso thumbnail and
 * a title. When the title is empty, the last segment of the video path is shown instead. The
 * caller must notify this adapter after changing the list. A tap passes the holder's current
 * adapter position to the listener set with setOnClickListenerItem.
 */
package photo.gallery.pro.NEW;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import photo.gallery.pro.R;
import photo.gallery.pro.model.ModelVideo;

/**
 * Related videos under the video details: thumbnail and title; a tap reports the index into the
 * caller's list.
 */
public class AdaR extends RecyclerView.Adapter<AdaR.ViewHolder> {

    private Context mContext;
    private ArrayList<ModelVideo> modelVideoLists;
    private OnClickListenerItem onClickListenerItem;

    public AdaR(Context context, ArrayList<ModelVideo> list) {
        this.mContext = context;
        this.modelVideoLists = list;
    }

    public void setOnClickListenerItem(OnClickListenerItem onClickListenerItem) {
        this.onClickListenerItem = onClickListenerItem;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_related, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ModelVideo modelVideo = modelVideoLists.get(position);
        // A null entry binds nothing, so a recycled row keeps what it last showed.
        if (modelVideo == null) {
            return;
        }
        // Picasso is not asked to load an empty URL, so a recycled row keeps its previous image.
        if (!TextUtils.isEmpty(modelVideo.getThumbImage())) {
            Picasso.get().load(modelVideo.getThumbImage()).into(holder.imgThumbRelated);
        }
        String title = modelVideo.getTitle();
        if (TextUtils.isEmpty(title) && modelVideo.getVideoPath() != null) {
            // For /videos/clip.mp4 this gives clip.mp4; a path with no slash is used whole,
            // because lastIndexOf returns -1.
            title = modelVideo.getVideoPath().substring(modelVideo.getVideoPath().lastIndexOf('/') + 1);
        }
        holder.tvTitleRelated.setText(title);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time rather than taken from position, so the index stays right after
                // inserts or removals; NO_POSITION means the row is leaving the list.
                int pos = holder.getAdapterPosition();
                if (onClickListenerItem != null && pos != RecyclerView.NO_POSITION) {
                    onClickListenerItem.onClickedItem(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return modelVideoLists.size();
    }

    public interface OnClickListenerItem {
        void onClickedItem(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgThumbRelated;
        TextView tvTitleRelated;

        public ViewHolder(View itemView) {
            super(itemView);
            imgThumbRelated = itemView.findViewById(R.id.imgThumbRelated);
            tvTitleRelated = itemView.findViewById(R.id.tvTitleRelated);
        }
    }
}
