/*
 * Shows the latest videos from the video API in a two-column grid. It fetches page 1 on create and
 * each further page when EndlessRecyclerOnScrollListenerNewGrid calls onLoadMore. Every response
 * is appended to the one list the adapter shows. A later page first adds a null entry as its
 * loading row; the grid spans that row across both columns and onFinish removes it. A failure
 * shows a toast while the fragment is attached, and a body that cannot be parsed leaves the list
 * unchanged.
 */
package photo.gallery.pro.DAA;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONObject;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import photo.gallery.pro.CommonUtils.EndlessRecyclerOnScrollListenerNewGrid;
import photo.gallery.pro.NEW.PrefManager;
import photo.gallery.pro.NEW.Utility;
import photo.gallery.pro.NEW.VideoListAdapterNew1;
import photo.gallery.pro.R;
import photo.gallery.pro.model.ModelVideo;

/**
 * Latest videos from the video API, two per row; the next page loads as the list nears its end.
 */
public class LeFrag extends Fragment {

    /**
     * The adapter holds this list by reference; a null entry marks the loading row.
     */
    private ArrayList<ModelVideo> mArrayListModelVideo = new ArrayList<>();
    private VideoListAdapterNew1 mVideoListAdapterNew1;
    private RecyclerView mRecyclerView;
    private ProgressBar progressBar;
    private PrefManager prefManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_latest, container, false);
        prefManager = new PrefManager(getActivity());
        progressBar = v.findViewById(R.id.pbLatest);
        mRecyclerView = v.findViewById(R.id.rvLatest);
        // Cleared because the field outlives the view; a recreated view would otherwise show the
        // old pages again, with page 1 added after them.
        mArrayListModelVideo.clear();
        mVideoListAdapterNew1 = new VideoListAdapterNew1(getActivity(), mArrayListModelVideo);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        // The loading row (a null entry) spans both columns.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The bounds check guards positions past the list. With four videos and a null at
                // index 4, position 4 spans 2 columns and positions 0 to 3 span 1 each.
                return position < mArrayListModelVideo.size() && mArrayListModelVideo.get(position) == null ? 2 : 1;
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mVideoListAdapterNew1);
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListenerNewGrid(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Passes the listener's page number unchanged into the request path.
                getLatestVideos(current_page);
            }
        });
        getLatestVideos(1);
        return v;
    }

    /**
     * The body is Base64 of {"success":"true","data":[videos]}; an empty page ends the paging,
     * because the scroll listener waits for the list to grow.
     */
    private void getLatestVideos(int page) {
        // Page 1 uses the full-screen progress bar; later pages show the loading row at the end of
        // the list instead.
        if (page == 1) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            mArrayListModelVideo.add(null);
            mVideoListAdapterNew1.notifyItemInserted(mArrayListModelVideo.size() - 1);
        }
        RequestParams params = new RequestParams();
        // Each request sends the PrefManager key as the form field UniqueKey.
        params.put("UniqueKey", prefManager.getUniqueKey());
        // The page number goes into the path, so page 3 posts to getLatestVideos/3.
        Utility.post("getLatestVideos/" + page, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // The callback can arrive after the fragment is detached, when getActivity would
                // return null.
                if (isAdded()) {
                    Toast.makeText(getActivity(), "Failed to load videos.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    JSONObject rootObj = new JSONObject(Utility.getJsonStringFromBase64(s));
                    // Any body other than success "true" with a data array adds nothing.
                    if (rootObj.optString("success").equals("true") && rootObj.has("data")) {
                        mArrayListModelVideo.addAll(Utility.parseVideos(rootObj.getJSONArray("data")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the spinner and the loading row
                // are cleared even when the request fails.
                super.onFinish();
                // Drops the loading row of a later page.
                mArrayListModelVideo.remove(null);
                progressBar.setVisibility(View.GONE);
                // A full refresh, since rows may have been both removed and appended.
                mVideoListAdapterNew1.notifyDataSetChanged();
            }
        });
    }

    public static LeFrag newInstance(int pos) {
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        LeFrag fragment = new LeFrag();
        fragment.setArguments(args);
        return fragment;
    }
}
