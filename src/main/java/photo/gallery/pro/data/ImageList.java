/*
 * Shows the images of one folder, taken from the "path" extra, in a three-column grid. It asks the
 * media store for every image ordered by modification date, newest first, and keeps existing jpg,
 * png and jpeg files whose parent is exactly that folder. A tap hands the full path list and the
 * tapped index to ImagePagerActivity. On return, a preference flag written by the pager triggers a
 * reload, and the screen closes when the folder has become empty.
 */
package photo.gallery.pro.data;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import photo.gallery.pro.Common.AppUtils;
import photo.gallery.pro.Common.Utils;
import photo.gallery.pro.CommonUtils.DividerItemImagesDecoration;
import photo.gallery.pro.DAA.ImagePagerActivity;
import photo.gallery.pro.R;
import photo.gallery.pro.data.Adpter.ImageAdapter;
import photo.gallery.pro.data.Model.VideoModel;

/**
 * Grid of the images directly inside the "path" folder, newest first; a tap opens the pager.
 */
public class ImageList extends AppCompatActivity {
    String folderPath;
    /**
     * The adapter holds this same list, so loadImages refills it in place and then notifies the
     * adapter.
     */
    ArrayList<VideoModel> user_list = new ArrayList<>();
    ArrayList<VideoModel> multiselect_list = new ArrayList<>();
    ImageAdapter imageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_list);
        folderPath = getIntent().getStringExtra("path");
        // Without a folder there is nothing to list, so the activity closes before any view is set
        // up.
        if (folderPath == null) {
            finish();
            return;
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        TextView txtTitle = toolbar.findViewById(R.id.txtTitle);
        // The title is the last path segment: "/storage/emulated/0/DCIM/Camera" shows "Camera".
        txtTitle.setText(new File(folderPath).getName());
        toolbar.setNavigationIcon(R.drawable.ic_left_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.rvImages);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new DividerItemImagesDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        // ImageAdapter binds no taps, so the pager is opened from here.
        imageAdapter = new ImageAdapter(this, user_list, multiselect_list) {
            @Override
            public void onBindViewHolder(final MyViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition gives the current position at tap time and may be -1
                        // while the list changes; openPager rejects that.
                        openPager(holder.getAdapterPosition());
                    }
                });
            }
        };
        recyclerView.setAdapter(imageAdapter);
        loadImages();
    }

    /**
     * Same store query and file filter as MIFA, kept to the files directly in folderPath.
     */
    private void loadImages() {
        // Clearing first keeps a reload from onResume from listing each image twice.
        user_list.clear();
        // The absolute form is compared with getParent: for "/sdcard/Pics", "/sdcard/Pics/a.jpg"
        // matches but "/sdcard/Pics/sub/b.jpg" does not, and the case-sensitive suffix check skips
        // ".JPG".
        String folder = new File(folderPath).getAbsolutePath();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                File file = new File(path);
                // exists() drops rows still indexed for files that have been deleted.
                if (file.exists() && folder.equals(file.getParent())
                        && (path.endsWith(".jpg") || path.endsWith(".png") || path.endsWith(".jpeg"))) {
                    user_list.add(new VideoModel(path));
                }
            }
            cursor.close();
        }
        imageAdapter.notifyDataSetChanged();
    }

    private void openPager(int position) {
        if (position < 0 || position >= user_list.size()) {
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        for (VideoModel model : user_list) {
            paths.add(model.getPath());
        }
        // The two folders are compared as absolute paths; the pager gets tabtype 2 for the
        // saved-images folder and 1 for any other.
        boolean saved = new File(AppUtils.Dir_saved_path).getAbsolutePath().equals(new File(folderPath).getAbsolutePath());
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putStringArrayListExtra("imagepager", paths);
        intent.putExtra("currentPos", position);
        intent.putExtra("tabtype", saved ? 2 : 1);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The pager writes "YES" when it deleted an image.
        if ("YES".equals(Utils.getPref(this, "FLAG_REFRESH_PAGER", "NO"))) {
            Utils.setPref(this, "FLAG_REFRESH_PAGER", "NO");
            loadImages();
            // After the last image is deleted the grid would be empty, so the screen closes
            // instead.
            if (user_list.isEmpty()) {
                finish();
            }
        }
    }
}
