/*
 * Launcher activity that puts an Images, Videos and Status tab into a ViewPager, but only once the
 * storage permission is granted, either directly in onCreate or later in the permission callback.
 * The options menu opens a sort dialog, sharing, rating, a privacy link and a More Apps dialog.
 * The sort dialog and onResume both refresh the folder tabs by recreating their fragment views,
 * after writing or clearing shared preference flags that the tabs and other screens read. The More
 * Apps dialog fills its grid from a JSON list fetched with Volley.
 */
package photo.gallery.pro.data;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import photo.gallery.pro.Common.AppUtils;
import photo.gallery.pro.Common.Debug;
import photo.gallery.pro.Common.Utils;
import photo.gallery.pro.CommonUtils.BeanMoreApp;
import photo.gallery.pro.DAA.MIFA;
import photo.gallery.pro.DAA.MVAF;
import photo.gallery.pro.DAA.MoreAppsAdapter;
import photo.gallery.pro.DAA.VideoStatus;
import photo.gallery.pro.R;

/**
 * Launcher: Images, Videos and Status tabs, shown once the storage permission is granted.
 */
public class DSA extends AppCompatActivity {
    private static final String TAG = "DSA";
    /**
     * Ad counters bumped by VDA on every open; the parity of FBGoogleAds picks the ad network.
     */
    public static int FBGoogleAds = 0;
    public static int FBGoogleAdsControla = 0;

    /**
     * Values of "FRIST_TIME_VIDEO" as MIFA and MVAF read them; the labels below follow them in
     * order. The first digits pick the key (count, name, date), the last three the direction.
     */
    static final String[] SORT_VALUES = {"10010", "10001", "00110", "00101", "01010", "01001"};
    /**
     * The sort dialog maps the chosen label index straight into SORT_VALUES, so both arrays must
     * keep the same length and the same order.
     */
    static final String[] SORT_LABELS = {"Count (fewest first)", "Count (most first)",
            "Name (A to Z)", "Name (Z to A)", "Date (oldest first)", "Date (newest first)"};

    ViewPager viewPager;
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dsa);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        // When the permission still has to be asked, the tabs wait for onRequestPermissionsResult.
        if (AppUtils.checkPermission(this)) {
            setupTabs();
        }
    }

    private void setupTabs() {
        // setupTabs can be reached from onCreate and from the permission callback; this guard
        // makes a second call return without replacing the existing adapter and its fragments.
        if (viewPager.getAdapter() != null) {
            return;
        }
        // The adapter goes on the activity's own fragment manager, so refreshTabs later finds the
        // tab fragments in getSupportFragmentManager().getFragments().
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == AppUtils.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            // An empty result array, which Android reports when the request is interrupted, counts
            // as a denial, so the tabs stay unset and only the toast appears.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupTabs();
            } else {
                Toast.makeText(this, "Storage permission is needed to show your photos and videos.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ImagePagerActivity raises these after a delete or a save into Saved/: both change the
        // image folders and their counts.
        if (Utils.getPref(this, "FLAG_REFRESH_MAIN", 0) == 1 || Utils.getPref(this, "FLAG_REFRESH_SAVE", 0) == 1) {
            // Both flags are cleared before the refresh, so one change in another screen causes
            // exactly one reload here.
            Utils.setPref(this, "FLAG_REFRESH_MAIN", 0);
            Utils.setPref(this, "FLAG_REFRESH_SAVE", 0);
            // Only image folders changed, so the Videos tab keeps its current view.
            refreshTabs(false);
        }
    }

    /**
     * Recreates the views of the folder tabs (as their own refresh does), so they load again.
     */
    private void refreshTabs(boolean videosToo) {
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        // Null entries and fragments whose view is not created or already destroyed are skipped;
        // only fragments on screen need their views rebuilt.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f != null && f.getView() != null && (f instanceof MIFA || (videosToo && f instanceof MVAF))) {
                // Detaching and attaching the same fragment in one transaction destroys and
                // recreates its view, so onCreateView runs again while the fragment instance stays
                // in the pager.
                tr.detach(f).attach(f);
            }
        }
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved, where a plain commit would throw IllegalStateException.
        tr.commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sort:
                showSortDialog();
                return true;
            case R.id.action_share_app:
                AppUtils.shareAppUrl(this);
                return true;
            case R.id.action_rate:
                AppUtils.openMarketLink(this);
                return true;
            case R.id.action_more_apps:
                showMoreAppsDialog();
                return true;
            case R.id.action_privacy:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.Privacy_policy_url)));
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showSortDialog() {
        // With no stored value the default "10001" is SORT_VALUES[1], and checked also starts at
        // 1, so an unset or unknown value shows "Count (most first)" as selected.
        String current = Utils.getPref(this, "FRIST_TIME_VIDEO", "10001");
        int checked = 1;
        for (int i = 0; i < SORT_VALUES.length; i++) {
            if (SORT_VALUES[i].equals(current)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(this)
                .setTitle("Sort folders by")
                .setSingleChoiceItems(SORT_LABELS, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The new order is stored before refreshTabs, so the recreated tabs read
                        // it when they load; unlike the onResume refresh this one also rebuilds
                        // the Videos tab.
                        Utils.setPref(DSA.this, "FRIST_TIME_VIDEO", SORT_VALUES[which]);
                        Utils.setPref(DSA.this, "FLAG_REFRESH_WHOLE", 1);
                        refreshTabs(true);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Lists the publisher's apps from AppUtils.MoreApp_URL: {"data":[{"Name","LogoUrl","App_Package","IMG_URL"}]}.
     */
    private void showMoreAppsDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_more_apps, null);
        final ProgressBar progressBar = view.findViewById(R.id.pbMoreApps);
        RecyclerView recyclerView = view.findViewById(R.id.rvMoreApps);
        // The same list object is shared by the adapter and both listeners; the response listener
        // fills it in place and then notifies the adapter.
        final ArrayList<BeanMoreApp> apps = new ArrayList<>();
        final MoreAppsAdapter adapter = new MoreAppsAdapter(this, apps);
        adapter.setClickListener(new MoreAppsAdapter.MoreAppItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // A position outside the current list, such as -1, is ignored instead of causing
                // an IndexOutOfBoundsException.
                if (position >= 0 && position < apps.size()) {
                    AppUtils.openMarketLink(DSA.this, apps.get(position).getApp_Package());
                }
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
        // The dialog is shown before the request starts, so its progress bar stays visible until
        // either Volley listener hides it.
        new AlertDialog.Builder(this)
                .setTitle("More Apps")
                .setView(view)
                .setPositiveButton("More", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.openMoreAppsMarketLink(DSA.this);
                    }
                })
                .setNegativeButton("Close", null)
                .show();

        // Volley delivers both listeners on the main thread, so they can touch the dialog's views
        // and the adapter directly.
        StringRequest request = new StringRequest(Request.Method.GET, AppUtils.MoreApp_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The bar is hidden before parsing, so it disappears even when the
                        // response cannot be parsed.
                        progressBar.setVisibility(View.GONE);
                        try {
                            // A body that is not JSON or lacks "data" throws a JSONException that
                            // the catch below logs; the grid then stays empty.
                            JSONArray data = new JSONObject(response).getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject o = data.getJSONObject(i);
                                // optString does not throw on a missing field, so an entry lacking
                                // a key is still listed.
                                apps.add(new BeanMoreApp(o.optString("Name"), o.optString("LogoUrl"),
                                        o.optString("App_Package"), o.optString("IMG_URL")));
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            Debug.PrintException(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        Debug.e(TAG, "more apps: " + error);
                        Toast.makeText(DSA.this, "Could not load the app list.", Toast.LENGTH_SHORT).show();
                    }
                });
        // Each opening of the dialog creates its own request queue for this one request.
        Volley.newRequestQueue(this).add(request);
    }

    /**
     * FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for a
     * position yet, so refreshTabs' detach and attach reuse these instances rather than creating
     * new ones.
     */
    private class TabsAdapter extends FragmentPagerAdapter {
        private final String[] titles = {"Images", "Videos", "Status"};

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new MIFA();
                case 1:
                    return new MVAF();
                default:
                    // Position 2, the last of the three titles, falls to the default branch.
                    return new VideoStatus();
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title order matches the getItem positions: 0 Images, 1 Videos, 2 Status.
            return titles[position];
        }

        /**
         * The tabs write a pref through getActivity() once shown, so they are made primary only
         * when added; ViewPager repeats this on its next measure.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (((Fragment) object).isAdded()) {
                super.setPrimaryItem(container, position, object);
            }
        }
    }
}
