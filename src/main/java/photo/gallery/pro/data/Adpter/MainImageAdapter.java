/*
 * Shows one row per folder: the folder name, the number of images directly inside it, and up to
 * four thumbnails. Tapping a row opens the ImageList screen with the folder path. Each bind scans
 * the folder with findImages into the shared fileLists, sets the counter from that list, then
 * picks a thumbnail branch by its size. Folders with no images are hidden.
 */
package photo.gallery.pro.data.Adpter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import photo.gallery.pro.R;
import photo.gallery.pro.data.ImageList;
import photo.gallery.pro.data.Model.MainVideoModel;

public class MainImageAdapter  extends RecyclerView.Adapter<MainImageAdapter.MyViewHolder> {

    Context mContext;
    public ArrayList<MainVideoModel> usersList = new ArrayList<>();
    public ArrayList<MainVideoModel> selected_usersList = new ArrayList<>();
    /**
     * Scratch list reused by every bind. Its contents describe only the row bound most recently,
     * so it is meaningful only within a single onBindViewHolder call.
     */
    private ArrayList<String> fileLists = new ArrayList<>();



    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_listitem;
        public ImageView img_thumb1,img_thumb2,img_thumb3,img_thumb4;
        public TextView txt_more, txt_counter;

        public MyViewHolder(View view) {
            super(view);
            txt_more = view.findViewById(R.id.txt_more);
            txt_counter = view.findViewById(R.id.txt_counter);
            img_thumb1 = view.findViewById(R.id.img_thumb1);
            img_thumb2 = view.findViewById(R.id.img_thumb2);
            img_thumb3 = view.findViewById(R.id.img_thumb3);
            img_thumb4 = view.findViewById(R.id.img_thumb4);
            ll_listitem = view.findViewById(R.id.ll_listitem);


        }
    }

    public MainImageAdapter(Context mContext, ArrayList<MainVideoModel> usersList, ArrayList<MainVideoModel> selected_usersList) {
        this.mContext = mContext;
        this.usersList = usersList;
        this.selected_usersList = selected_usersList;


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_video, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // usersList is the caller's list, held by reference.
        MainVideoModel folder = usersList.get(position);
        File file = new File(folder.getPath());
        // The title is the last path segment; for example, /sdcard/DCIM/Camera gives Camera.
        holder.txt_more.setText(file.getName());

        // fileLists is a single shared field, so it is cleared and refilled on every bind; the
        // folder's files are listed on the main thread each time.
        fileLists.clear();
        findImages(file, fileLists);

        // The counter is the number of matching files directly in the folder, turned into text by
        // concatenating with "".
        holder.txt_counter.setText(fileLists.size() + "");
        // A recycled row may have been hidden for an empty folder.
        holder.ll_listitem.setVisibility(View.VISIBLE);

        // The tap reads the path from usersList at that moment, using the position captured when
        // this row was bound, and sends it under the "path" extra.
        holder.ll_listitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(mContext, ImageList.class);
                i.putExtra("path", usersList.get(position).getPath());
                mContext.startActivity(i);
            }
        });


        if (fileLists == null){

            holder.ll_listitem.setVisibility(View.GONE);

        }else
        if (fileLists.size() >= 4) {

            // Four or more images: only the first four are shown. For example, a folder with 10
            // images shows images 0 to 3 while the counter reads 10.
            Glide.with(mContext)
                    .load(fileLists.get(0))
                    .placeholder(R.drawable.ic_add)
                    .into(holder.img_thumb1);

            Glide.with(mContext)
                    .load(fileLists.get(1))
                    .placeholder(R.drawable.ic_add)
                    .into(holder.img_thumb2);

            Glide.with(mContext)
                    .load(fileLists.get(2))
                    .placeholder(R.drawable.ic_add)
                    .into(holder.img_thumb3);

            Glide.with(mContext)
                    .load(fileLists.get(3))
                    .placeholder(R.drawable.ic_add)
                    .into(holder.img_thumb4);

        } else if (fileLists.size() >= 3) {

            // Each branch fills all four slots, so a recycled row never keeps another folder's
            // thumbnails.
            Glide.with(mContext)
                    .load(fileLists.get(0))
                    .placeholder(R.drawable.ic_add)
                    .into(holder.img_thumb1);

            Glide.with(mContext)
                    .load(fileLists.get(1))
                    .placeholder(R.drawable.ic_add)
                    .into(holder.img_thumb2);

            Glide.with(mContext)
                    .load(fileLists.get(2))
                    .placeholder(R.drawable.ic_add)
                    .into(holder.img_thumb3);

            // Exactly three images: the fourth slot repeats image 2.
            Glide.with(mContext)
                    .load(fileLists.get(2))
                    .placeholder(R.drawable.ic_add)
                    .into(holder.img_thumb4);

        } else if (fileLists.size() >= 2) {


            Glide.with(mContext)
                    .load(fileLists.get(0))
                    .placeholder(R.drawable.ic_add)
                    .into(holder.img_thumb1);

            Glide.with(mContext)
                    .load(fileLists.get(1))
                    .placeholder(R.drawable.ic_add)
                    .into(holder.img_thumb2);

            // Exactly two images: slot 1 shows image 0, and slots 2, 3 and 4 all show image 1.
            Glide.with(mContext)
                    .load(fileLists.get(1))
                    .placeholder(R.drawable.ic_add)
                    .into(holder.img_thumb3);

            Glide.with(mContext)
                    .load(fileLists.get(1))
                    .placeholder(R.drawable.ic_add)
                    .into(holder.img_thumb4);

        } else if (fileLists.size() == 1) {


            Glide.with(mContext)
                    .load(fileLists.get(0))
                    .placeholder(R.drawable.ic_add)
                    .into(holder.img_thumb1);

            // A single image fills all four slots.
            Glide.with(mContext)
                    .load(fileLists.get(0))
                    .placeholder(R.drawable.ic_add)
                    .into(holder.img_thumb2);

            Glide.with(mContext)
                    .load(fileLists.get(0))
                    .placeholder(R.drawable.ic_add)
                    .into(holder.img_thumb3);

            Glide.with(mContext)
                    .load(fileLists.get(0))
                    .placeholder(R.drawable.ic_add)
                    .into(holder.img_thumb4);

        }
        else if (fileLists.size() == 0) {

            // Made visible again above when the view is reused for a folder with images.
            holder.ll_listitem.setVisibility(View.GONE);
        }



    }

    /**
     * ImageAdapter.findImages' image search, but only directly in the folder (a subfolder is a row
     * of its own): substring extension test; an unreadable path or a non-directory has no files.
     */
    void findImages(File root, ArrayList<String> fileArraylist)
    {
        File[] files = root.listFiles();
        if (files == null)
        {
            return;
        }
        for (File singleFile : files)
        {
            if (!singleFile.isDirectory())
            {
                // The substring test is case-sensitive, so a file named IMG.JPG is neither counted
                // nor shown.
                if (singleFile.getAbsolutePath().contains(".png") || singleFile.getAbsolutePath().contains(".jpg") || singleFile.getAbsolutePath().contains(".jpeg"))
                {
                    fileArraylist.add(singleFile.getAbsolutePath());
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Hidden rows for empty folders still count here, because there is one row for every
        // folder entry.
        return usersList.size();
    }


}
