/*
 * Shows a shuffled list of videos, fetched over the network, in a RecyclerView and lets the user
 * reload it by swiping or by tapping a retry image. onCreateView builds the views and starts the
 * first load. getVideoOnline posts a Volley request, and its callbacks refill the shared list or
 * switch to the retry panel. The video list is the same instance the inner adapter was built with,
 * so every change is made in place and followed by notifyDataSetChanged on mVideoListAdapterNew.
 * The request queue is created lazily on the first load and stopped in onDestroy.
 */
package photo.gallery.pro.DAA;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import photo.gallery.pro.NEW.VideoListAdapterNew;
import photo.gallery.pro.NEW.DatabaseHandler;
import photo.gallery.pro.NEW.FBNativeAdAdapter400;
import photo.gallery.pro.NEW.PrefManager;
import photo.gallery.pro.NEW.Utility;
import photo.gallery.pro.R;
import photo.gallery.pro.model.ModelVideo;
import photo.gallery.pro.pbr.KProgressHUD;

/**
 * Fragment that loads a category's videos, shuffled, over the network into a one-column grid wrapped by
 * a native-ad adapter, and shows a retry panel when loading fails or no network is present.
 */
public class CateFent extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private DatabaseHandler db;

    private VideoListAdapterNew mVideoListAdapterNew;
    /**
     * mVideoListAdapterNew is constructed with this exact list, so it must only be cleared or
     * appended to, never reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<ModelVideo> mArrayListModelVideo = new ArrayList<>();
    GridLayoutManager gridLayoutManager;
    /**
     * A new dialog is created by every getVideoOnline call, and the callbacks dismiss whatever
     * this field holds when they run.
     */
    private KProgressHUD pDialog;
    private PrefManager prefManager;
    private FloatingActionButton mFloatingActionButton;
    private ImageView imgInternetNetwork;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout llInternetNetwork;
    /**
     * Stays null until the first load and is stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fracate,container,false);

        setHasOptionsMenu(true);
        prefManager = new PrefManager(getActivity());
        db = new DatabaseHandler(getActivity());

        mFloatingActionButton = (FloatingActionButton) root.findViewById(R.id.mFloatingActionButton);
        // The button is found only to be hidden; nothing else in this fragment uses it.
        mFloatingActionButton.setVisibility(View.GONE);

        imgInternetNetwork = (ImageView) root.findViewById(R.id.imgInternetNetwork);
        // The retry image starts a full reload, with a new progress dialog, rather than going
        // through onRefresh's connectivity check.
        imgInternetNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVideoOnline();
            }
        });
        llInternetNetwork = (LinearLayout) root.findViewById(R.id.llInternetNetwork);

        mSwipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posting the stopper to the layout's message queue makes it run after the view is
        // attached, so the swipe spinner starts in the stopped state.
        mSwipeRefreshLayout.post(new SwipeRefreshStopper());

        mRecyclerView = (RecyclerView) root.findViewById(R.id.mRecyclerView);

        mVideoListAdapterNew = new VideoListAdapterNew(getActivity(), mArrayListModelVideo);
        // A span count of 1 makes the grid a single column.
        gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        // The native-ad adapter wraps the video list adapter, so the RecyclerView gets the wrapper
        // and data changes are still signalled on mVideoListAdapterNew.
        FBNativeAdAdapter400 adapter = FBNativeAdAdapter400.Builder.with(getString(R.string.fb_native), mVideoListAdapterNew).build();
        mRecyclerView.setAdapter(adapter);
        // Runs on every view creation, so returning to the fragment reloads and reshuffles the
        // list.
        getVideoOnline();


        return root;
    }

    /**
     * Posts the category name to the API and fills the list from the "data" array. The dialog
     * closes on every response and on a network error. When "success" is not "1", or "data" is
     * absent, the list stays cleared and the views keep their previous visibility.
     */
    public void getVideoOnline() {
        pDialog = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.5f);
        pDialog.setCancellable(true);
        pDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/video/api1.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Clearing before parsing makes each response replace the list rather than append
                // to it, even when the response later fails.
                mArrayListModelVideo.clear();
                mVideoListAdapterNew.notifyDataSetChanged();

                try {
                    JSONObject json = new JSONObject(response);

                    // optString gives a default instead of throwing, so a missing "success" key
                    // counts as failure and skips straight to dismissing the dialog.
                    if (json.optString("success").equals("1")) {

                        try {


                            if (json.has("data")) {
                                JSONArray jsonArray = new JSONArray();
                                if (json.has("data")) {
                                    // getJSONArray throws JSONException when "data" is not an
                                    // array; the inner catch below then shows the retry panel.
                                    jsonArray = json.getJSONArray("data");
                                }
                                System.out.println("JSONArray......................1......." + jsonArray);
                                ArrayList<ModelVideo> listPage = Utility.parseVideos(jsonArray);
                                // Seeding from nanoTime gives a different order on each load, so
                                // the same data appears reshuffled after every refresh.
                                Collections.shuffle(listPage, new Random(System.nanoTime()));
                                System.out.println("listPage........................" + listPage.toString());

                                mArrayListModelVideo.addAll(listPage);
                                mVideoListAdapterNew.notifyDataSetChanged();
                                mRecyclerView.setVisibility(View.VISIBLE);
                                llInternetNetwork.setVisibility(View.GONE);

                            }

                        } catch (JSONException e) {
                            // This inner catch swallows the error, so control still reaches the
                            // dismiss call after the if block.
                            e.printStackTrace();

                            imgInternetNetwork.setVisibility(View.VISIBLE);
                            llInternetNetwork.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        }
                    }
                    // Reached after both a successful parse and a "success" value other than "1".
                    pDialog.dismiss();

                } catch (Exception e) {
                    // Reached when the body is not a JSON object, because the JSONObject
                    // constructor throws, or when any other exception escapes the parsing.
                    pDialog.dismiss();

                    mRecyclerView.setVisibility(View.GONE);
                    imgInternetNetwork.setVisibility(View.VISIBLE);
                    llInternetNetwork.setVisibility(View.VISIBLE);

                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley sends timeouts, connection failures and HTTP error statuses here after
                // the retry policy gives up.
                pDialog.dismiss();
                llInternetNetwork.setVisibility(View.VISIBLE);

                mRecyclerView.setVisibility(View.GONE);
                imgInternetNetwork.setVisibility(View.VISIBLE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // For a POST StringRequest, Volley sends these pairs as a form-encoded body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("category_name", "Full_Screen_Video_Status");
                return params;
            }

        };

        // Each attempt waits up to 60000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // One request queue serves every load of this fragment.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getContext());
        }
        requestQueue.add(stringRequest);


    }

    public static CateFent newInstance(int position) {

        // The position is kept in the fragment arguments under "pos", which survive fragment
        // recreation; the shown methods never read it back.
        Bundle bundle = new Bundle();
        bundle.putInt("pos", position);

        CateFent categoryFragment = new CateFent();

        categoryFragment.setArguments(bundle);
        return categoryFragment;
    }

    @Override
    public void onRefresh() {
        // The connected branch reloads without touching the views' visibility; only the response
        // callbacks change it.
        if (isNetworkConnected()) {
            mArrayListModelVideo.clear();
            mVideoListAdapterNew.notifyDataSetChanged();
            getVideoOnline();
            mSwipeRefreshLayout.setRefreshing(true);
        } else {
            // When offline, the list is emptied and the retry panel shown, but the RecyclerView
            // keeps its current visibility.
            mArrayListModelVideo.clear();
            mVideoListAdapterNew.notifyDataSetChanged();
            mSwipeRefreshLayout.setRefreshing(false);
            llInternetNetwork.setVisibility(View.VISIBLE);

            imgInternetNetwork.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), "No Network Present!!", Toast.LENGTH_SHORT).show();
        }
        // Both branches end here, so the swipe spinner stops as soon as onRefresh returns, even
        // right after being turned on, and only the progress dialog shows the load.
        mSwipeRefreshLayout.setRefreshing(false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Stopping the queue halts its dispatcher threads, so queued requests are not sent
            // after the fragment is destroyed.
            requestQueue.stop();
        }
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        // A non-null result only shows that an active network exists, not that it currently
        // reaches the server.
        return cm.getActiveNetworkInfo() != null; // Network is present
    }

    /**
     * Only used once, posted from onCreateView to reset the refresh indicator.
     */
    class SwipeRefreshStopper implements Runnable {

        @Override
        public void run() {
            mSwipeRefreshLayout.setRefreshing(false);
        }

    }
}
