/*
 * Reads, in onCreate, the video store rows whose path starts with the folder, keeps only existing
 * files whose parent is exactly that folder, and stores them in the static user_list. Two grids
 * read that list: the full grid, and a search grid that becomes the only visible one while the
 * trimmed query is non-empty. A tap in either grid is turned into an index into user_list and
 * passed to playVideo, which sends only that index to the player. The index stays meaningful only
 * while user_list keeps its contents, and the next loadVideos from any instance replaces them.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import photo.gallery.pro.CommonUtils.DividerItemImagesDecoration;
import photo.gallery.pro.R;
import photo.gallery.pro.VDP.Constants;
import photo.gallery.pro.data.Adpter.VideoAdapter;
import photo.gallery.pro.data.Adpter.VideobottomAdp;
import photo.gallery.pro.data.Model.VideoModel;

/**
 * Grid of the videos directly inside the "path" folder, newest first. The list is static because
 * VPAA plays from it by index; a typed query shows the matching videos in a second list.
 */
public class VideoList extends AppCompatActivity {
    /**
     * Static, so every VideoList instance shares it; loadVideos clears it first.
     */
    static ArrayList<VideoModel> user_list = new ArrayList<>();
    /**
     * Handed to VideoAdapter; nothing in this class adds to it.
     */
    ArrayList<VideoModel> multiselect_list = new ArrayList<>();
    String folderPath;
    VideoAdapter videoAdapter;
    VideobottomAdp searchAdapter;
    RecyclerView rvVideos, rvSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        folderPath = getIntent().getStringExtra("path");
        // Without a folder the screen closes before any view is set up.
        if (folderPath == null) {
            finish();
            return;
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        TextView txtTitle = toolbar.findViewById(R.id.txtTitle);
        txtTitle.setText(new File(folderPath).getName());
        toolbar.setNavigationIcon(R.drawable.ic_left_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Filled before the adapters are built so that they start with the full list.
        loadVideos();

        rvVideos = findViewById(R.id.rv_video_list);
        rvVideos.setLayoutManager(new GridLayoutManager(this, 3));
        rvVideos.addItemDecoration(new DividerItemImagesDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        // Neither adapter binds taps, so the player is opened from here.
        videoAdapter = new VideoAdapter(this, user_list, multiselect_list) {
            @Override
            public void onBindViewHolder(final MyViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time rather than bind time, so it matches
                        // the row's current place; it can be NO_POSITION (-1), which playVideo
                        // rejects.
                        playVideo(holder.getAdapterPosition());
                    }
                });
            }
        };
        rvVideos.setAdapter(videoAdapter);

        rvSearch = findViewById(R.id.rv_video_search);
        rvSearch.setLayoutManager(new GridLayoutManager(this, 3));
        rvSearch.addItemDecoration(new DividerItemImagesDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        // Starts on the same list; the filter puts the matching subset into its usersList.
        searchAdapter = new VideobottomAdp(this, user_list) {
            @Override
            public void onBindViewHolder(final MyViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getAdapterPosition();
                        // Guards against NO_POSITION and against a filter result that has changed
                        // since the row was bound.
                        if (pos >= 0 && pos < usersList.size()) {
                            // indexOf maps the filtered entry back to its index in the full list;
                            // -1 when it is absent, which playVideo ignores.
                            playVideo(user_list.indexOf(usersList.get(pos)));
                        }
                    }
                });
            }
        };
        rvSearch.setAdapter(searchAdapter);

        EditText edtSearch = findViewById(R.id.edt_search_video);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString().trim();
                // Filter.filter does its work on a worker thread and posts the results back, so
                // the search grid updates a moment later.
                searchAdapter.getFilter().filter(query);
                // An empty query hides the search grid and shows the full one again.
                rvSearch.setVisibility(query.isEmpty() ? View.GONE : View.VISIBLE);
                rvVideos.setVisibility(query.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * The video store's rows under folderPath (the same DATA query as MVAF), newest first, kept to
     * the existing files directly in that folder.
     */
    private void loadVideos() {
        user_list.clear();
        // Absolute path, so it compares as a string with File.getParent below.
        String folder = new File(folderPath).getAbsolutePath();
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, MediaStore.Video.Media.DATA + " LIKE ?",
                new String[]{folder + "%"}, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                File file = new File(path);
                // exists() drops store rows whose file has since been deleted.
                if (file.exists() && folder.equals(file.getParent())) {
                    user_list.add(new VideoModel(path));
                }
            }
            cursor.close();
        }
    }

    private void playVideo(int index) {
        // Rejects -1 from indexOf and NO_POSITION, as well as stale indexes.
        if (index < 0 || index >= user_list.size()) {
            return;
        }
        Bundle bundle = new Bundle();
        // The index travels inside a nested bundle stored under VIDEO_INFO.
        bundle.putInt(Constants.VIDEO_INDEX, index);
        Intent intent = new Intent(this, VPAA.class);
        intent.putExtra(Constants.VIDEO_INFO, bundle);
        startActivity(intent);
    }
}
