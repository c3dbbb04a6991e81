/*
 * Loads a shuffled list of videos with a Volley POST and shows it in a one-column RecyclerView
 * whose adapter, FAF, is wrapped by FBNativeAdAdapter300. mArrayListModelVideo is the shared row
 * list, and each change to it is followed by notifyDataSetChanged on FAF. The fetch appends to it,
 * load-more duplicates it and swipe-to-refresh clears it before fetching again. Failures show
 * llInternetNetwork, whose image retries the fetch. A floating button appears once the list is
 * scrolled down and smooth-scrolls back to the top.
 */
package photo.gallery.pro.DAA;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import photo.gallery.pro.CommonUtils.EndlessRecyclerOnScrollListenerNewGrid;
import photo.gallery.pro.NEW.DatabaseHandler;
import photo.gallery.pro.NEW.PrefManager;
import photo.gallery.pro.NEW.Utility;
import photo.gallery.pro.R;
import photo.gallery.pro.model.ModelVideo;
import photo.gallery.pro.pbr.KProgressHUD;

public class TrgFrat extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private PrefManager prefManager;
    /**
     * Owned by this fragment and passed to FAF, so changes here are what the adapter shows once
     * notified.
     */
    private ArrayList<ModelVideo> mArrayListModelVideo = new ArrayList<>();
    RelativeLayout adBannerLayout;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    GridLayoutManager gridLayoutManager;
    private FloatingActionButton mFloatingActionButton;
    private FAF mTradingAdapter;
    private LinearLayout llInternetNetwork;
    private ImageView imgInternetNetwork;
    private KProgressHUD pDialog;
    private DatabaseHandler db;
    /**
     * Created on the first fetch and stopped in onDestroy.
     */
    private RequestQueue requestQueue;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fralest, container, false);
        setHasOptionsMenu(true);
        prefManager = new PrefManager(getActivity());
        db = new DatabaseHandler(getActivity());
        adBannerLayout = (RelativeLayout) v.findViewById(R.id.admob_banner);
        ShowBannerGoogle();
        mFloatingActionButton = (FloatingActionButton) v.findViewById(R.id.mFloatingActionButton);
        mFloatingActionButton = (FloatingActionButton) v.findViewById(R.id.mFloatingActionButton);
        imgInternetNetwork = (ImageView) v.findViewById(R.id.imgInternetNetwork);
        // Retry tap: getVideoOnline appends what it gets, so rows already shown stay.
        imgInternetNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVideoOnline();
            }
        });
        llInternetNetwork = (LinearLayout) v.findViewById(R.id.llInternetNetwork);
        // Hidden until onFirstVisibleItem reports position 3 or more.
        mFloatingActionButton.setVisibility(View.GONE);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posted so it runs after the layout is attached, turning off any refresh spinner on
        // start.
        mSwipeRefreshLayout.post(new StopRefreshRunnable());
        mRecyclerView = (RecyclerView) v.findViewById(R.id.mRecyclerView);
        mTradingAdapter = new FAF(getActivity(), mArrayListModelVideo);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 gives a single-column grid.
        gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListenerNewGrid(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Each load-more shuffles the whole list in place and then appends a copy of it,
                // so the size doubles: 10 videos become 20, then 40. Rows already on screen move
                // too.
                Collections.shuffle(mArrayListModelVideo, new Random(System.nanoTime()));
                mArrayListModelVideo.addAll(mArrayListModelVideo);
                mTradingAdapter.notifyDataSetChanged();
            }

            public void onFirstVisibleItem(int position) {
                // Position 3 is the threshold: a first visible item of 0 to 2 keeps the button
                // hidden.
                if (position >= 3) {
                    mFloatingActionButton.setVisibility(View.VISIBLE);
                } else {
                    mFloatingActionButton.setVisibility(View.GONE);
                }
            }
        });
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {

            @Override

            protected int getVerticalSnapPreference() {
                // SNAP_TO_START aligns the target item's top with the list's top. The button is
                // hidden each time the scroller asks for this preference during the scroll.
                mFloatingActionButton.setVisibility(View.GONE);
                return SNAP_TO_START;


            }

        };
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Target 0 sends the scroll to the first item.
                smoothScroller.setTargetPosition(0);
                gridLayoutManager.startSmoothScroll(smoothScroller);
            }
        });
        // The RecyclerView gets the ad wrapper built from the fb_native string, while data changes
        // are still signalled on mTradingAdapter.
        FBNativeAdAdapter300 fb =FBNativeAdAdapter300.Builder.with(getResources().getString(R.string.fb_native),mTradingAdapter).build();
        mRecyclerView.setAdapter(fb);
        // The first fetch runs as soon as the view is built.
        getVideoOnline();
        return v;


    }

    private void ShowBannerGoogle() {
    }


    private void getVideoOnline() {
         // A new cancellable HUD is made on each call and dismissed on every response and error
         // path below.
         pDialog = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setDimAmount(.5f);
        pDialog.setCancellable(true);
        pDialog.show();
        // POST with the form parameters from getParams. Volley calls both listeners on the main
        // thread, so they can touch views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://videofeed.example/status/api2.php",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            //converting response to json object
                            JSONObject obj = new JSONObject(response);
                            // success must be the string 1. optString gives an empty string when
                            // the key is missing, which takes the else branch and shows the
                            // network layout.
                            if (obj.optString("success").equals("1")) {
                                try {
                                    // Without a data key nothing is added and the layout is left
                                    // as it is, though the HUD is still dismissed.
                                    if (obj.has("data")) {
                                        JSONArray ar = new JSONArray();
                                        ArrayList<ModelVideo> videos = Utility.parseVideos((obj.has("data") ? obj.getJSONArray("data") : ar));
                                        // Seeding with nanoTime gives a different order on each
                                        // fetch.
                                        Collections.shuffle(videos, new Random(System.nanoTime()));
                                        // Appends rather than replaces; onRefresh clears the list
                                        // before calling this.
                                        mArrayListModelVideo.addAll(videos);
                                        mTradingAdapter.notifyDataSetChanged();
                                        mRecyclerView.setVisibility(View.VISIBLE);
                                        llInternetNetwork.setVisibility(View.GONE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    llInternetNetwork.setVisibility(View.VISIBLE);
                                }
                            } else {
                                llInternetNetwork.setVisibility(View.VISIBLE);
                            }
                            pDialog.dismiss();
                        } catch (Exception e) {
                            llInternetNetwork.setVisibility(View.VISIBLE);
                            pDialog.dismiss();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        llInternetNetwork.setVisibility(View.VISIBLE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                //creating parameters for the post request
                Map<String, String> params = new HashMap<>();
                //adding parameter to the request
                params.put("category_name", "Duet_Video");
                return params;
            }
        };
        // Each attempt may wait 60000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // One request queue serves every load of this fragment.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getContext());
        }
        requestQueue.add(stringRequest);

    }


    /**
     * Stores pos in the arguments under the key pos; VideoStatus passes 2.
     */
    public static TrgFrat newInstance(int pos) {
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        TrgFrat fragment = new TrgFrat();
        fragment.setArguments(args);
        return fragment;
    }


    class StopRefreshRunnable implements Runnable {
        @Override
        public void run() {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        // Both branches clear the list first, so a refresh never keeps old rows.
        if (isNetworkConnected()) {
            mArrayListModelVideo.clear();
            mTradingAdapter.notifyDataSetChanged();
            getVideoOnline();
            mSwipeRefreshLayout.setRefreshing(true);
        } else {
            mArrayListModelVideo.clear();
            mTradingAdapter.notifyDataSetChanged();
            mSwipeRefreshLayout.setRefreshing(false);
            llInternetNetwork.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), "No Network Present!!", Toast.LENGTH_SHORT).show();
        }
        // Runs after either branch, so the spinner always ends off; during a fetch the HUD shows
        // progress instead.
        mSwipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Stopping the queue halts its dispatch threads once the fragment is destroyed.
            requestQueue.stop();
        }
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // True when the system reports any active network; it does not check that the endpoint can
        // be reached.
        return cm.getActiveNetworkInfo() != null;
    }
}
