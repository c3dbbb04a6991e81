/*
 * Lists the videos stored in DatabaseHandler, newest first, and shows an empty-state text when
 * there are none. A tap opens VDA with the ModelVideo as the video_id extra. Delete removes the
 * file at the place Utility.createFile gives for the path's last segment, then removes the
 * database row, then reloads. The list is read again from the database on each create, resume and
 * selection of the page, so videos downloaded elsewhere appear here.
 */
package photo.gallery.pro.DAA;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import photo.gallery.pro.NEW.DatabaseHandler;
import photo.gallery.pro.NEW.Utility;
import photo.gallery.pro.R;
import photo.gallery.pro.data.VDA;
import photo.gallery.pro.model.ModelVideo;

/**
 * Downloaded videos recorded in DatabaseHandler: open one, delete it, or share it (the adapter's
 * own button).
 */
public class FragmentFav extends Fragment {

    /**
     * The adapter holds this same list, so loadDownloads refills it in place rather than replacing
     * it.
     */
    private ArrayList<ModelVideo> mArrayListModelVideo = new ArrayList<>();
    private DownloadAdapter mDownloadAdapter;
    private TextView tvNoDownloads;
    private DatabaseHandler db;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_fav, container, false);
        db = new DatabaseHandler(getActivity());
        tvNoDownloads = v.findViewById(R.id.tvNoDownloads);
        RecyclerView recyclerView = v.findViewById(R.id.rvFav);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mDownloadAdapter = new DownloadAdapter(getActivity(), mArrayListModelVideo);
        mDownloadAdapter.setOnClickListenerItem(new DownloadAdapter.OnClickListenerItem() {
            @Override
            public void onClickedItem(int pos) {
                Intent intent = new Intent(getActivity(), VDA.class);
                // pos indexes mArrayListModelVideo, which the adapter shows directly.
                intent.putExtra("video_id", mArrayListModelVideo.get(pos));
                startActivity(intent);
            }

            @Override
            public void onDeleteButtonClicked(int pos, ImageView imageView) {
                ModelVideo modelVideo = mArrayListModelVideo.get(pos);
                String path = modelVideo.getVideoPath();
                // Only the file name is kept from the stored path, so /a/b/clip.mp4 gives
                // clip.mp4; a null path skips deleting the file.
                File file = path == null ? null : Utility.createFile(path.substring(path.lastIndexOf('/') + 1));
                if (file != null && file.exists()) {
                    file.delete();
                }
                // The row is removed even when no file was found, so the entry leaves the list
                // either way.
                db.removeFav(modelVideo.getVideoID());
                loadDownloads();
            }
        });
        recyclerView.setAdapter(mDownloadAdapter);
        loadDownloads();
        return v;
    }

    private void loadDownloads() {
        // setUserVisibleHint can run before onCreateView, while db and the adapter are still null.
        if (db == null || mDownloadAdapter == null) {
            return;
        }
        mArrayListModelVideo.clear();
        mArrayListModelVideo.addAll(db.getAllFav());
        mDownloadAdapter.notifyDataSetChanged();
        // The empty text shows only when the database returned no rows.
        tvNoDownloads.setVisibility(mArrayListModelVideo.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadDownloads();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Downloads finished while another page showed appear when this page is selected.
        if (isVisibleToUser) {
            loadDownloads();
        }
    }

    public static FragmentFav newInstance(int pos) {
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        FragmentFav fragment = new FragmentFav();
        fragment.setArguments(args);
        return fragment;
    }
}
