/*
 * Binds a list of VideoModel entries as image thumbnails. Each row loads the file at the entry's
 * path with Glide, hides the duration frame that video rows use, and shows a check mark when the
 * entry is in the selected list. Both lists are the caller's own instances, so selection changes
 * the caller makes appear once the rows are bound again.
 */
package photo.gallery.pro.data.Adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import photo.gallery.pro.Common.Utils;
import photo.gallery.pro.R;
import photo.gallery.pro.data.Model.VideoModel;

public class ImageAdapter  extends RecyclerView.Adapter<ImageAdapter.MyViewHolder> {

    Context mContext;
    public ArrayList<VideoModel> usersList = new ArrayList<>();
    public ArrayList<VideoModel> selected_usersList = new ArrayList<>();
    private ArrayList<String> fileLists = new ArrayList<>();



    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_listitem;
        public FrameLayout frm_duartion;
        public ImageView img_thumb, img_checkd;

        public MyViewHolder(View view) {
            super(view);
            frm_duartion = view.findViewById(R.id.frm_duartion);
            ll_listitem = view.findViewById(R.id.ll_listitem);
            img_thumb = view.findViewById(R.id.img_thumb);
            img_checkd = view.findViewById(R.id.img_checkd);


        }
    }

    public ImageAdapter(Context mContext, ArrayList<VideoModel> usersList, ArrayList<VideoModel> selected_usersList) {
        this.mContext = mContext;
        this.usersList = usersList;
        // Both lists are stored by reference, not copied. contains() in onBindViewHolder relies on
        // VideoModel.equals, so the check mark depends on how that class defines equality.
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
        // The item_userlist layout includes a duration frame, and image rows always hide it.
        holder.frm_duartion.setVisibility(View.GONE);


        VideoModel image = usersList.get(position);
        // Glide receives a File built from the stored path, so a path that does not exist just
        // leaves the thumbnail empty.
        File file = new File(image.getPath());

        Glide.with(mContext)
                .load(file)
                .into(holder.img_thumb);


        if (selected_usersList.contains(usersList.get(position))) {
            holder.img_checkd.setVisibility(View.VISIBLE);

        } else {
            holder.img_checkd.setVisibility(View.GONE);

        }

    }

    /**
     * Walks root depth first, recursing into every subfolder, and appends the absolute path of
     * each file whose path contains .png, .jpg or .jpeg. The test is a case-sensitive substring
     * match, so IMG.PNG is not collected.
     */
    void findImages(File root, ArrayList<String> fileArraylist)
    {
        File[] files = root.listFiles();
        for (File singleFile : files)
        {
            if (singleFile.isDirectory())
            {
                findImages(singleFile, fileArraylist);
            }
            else
            {
                if (singleFile.getAbsolutePath().contains(".png") || singleFile.getAbsolutePath().contains(".jpg") || singleFile.getAbsolutePath().contains(".jpeg"))
                {
                    fileArraylist.add(singleFile.getAbsolutePath());
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per entry in the caller's list.
        return usersList.size();
    }


}
