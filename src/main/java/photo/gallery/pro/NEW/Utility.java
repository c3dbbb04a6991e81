/*
 * Static helpers for the video section. Every request goes through one shared AsyncHttpClient,
 * with a relative path joined to BASE_URL. parseVideos turns the feed's JSON array into ModelVideo
 * objects. createFile resolves names in the download folder; shareVideo and
 * NotificationClickReceiver both use it to find a downloaded video. An action code indexes the
 * parallel ACTION_PACKAGES and ACTION_APP_NAMES tables, which shareVideo and
 * checkIfAppInstallForAction read.
 */
package photo.gallery.pro.NEW;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.TypedValue;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import photo.gallery.pro.Common.AppUtils;
import photo.gallery.pro.Common.Utils;
import photo.gallery.pro.model.ModelVideo;

/**
 * Static helpers of the video section: the video API, the download folder, sharing a downloaded
 * video to an app picked by its action code, and small UI conversions.
 */
public class Utility {

    public static final String BASE_URL = "http://videofeed.example/video/";
    /**
     * Downloads are kept under external storage in this folder.
     */
    private static final String DOWNLOAD_FOLDER = "PhotoGallery/Videos";
    /**
     * Indexed by action code: 0 plain download and 6 any app need no app; 1-5 are the target apps.
     */
    private static final String[] ACTION_PACKAGES = {null, "com.whatsapp", "com.instagram.android",
            "com.facebook.katana", "com.bsb.hike", "com.facebook.orca", null};
    /**
     * Parallel to ACTION_PACKAGES, index for index; read only for the not-installed toast.
     */
    private static final String[] ACTION_APP_NAMES = {null, "WhatsApp", "Instagram", "Facebook", "Hike", "Messenger", null};
    /**
     * The rate prompt shows on every RATER_EVERY-th download started.
     */
    private static final int RATER_EVERY = 3;

    /**
     * One client shared by every request of this class; it answers asynchronously, so post returns
     * before the server replies.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void post(String relativeUrl, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // The path is appended with no separator, and BASE_URL already ends in a slash; for
        // example "likeVideo" gives BASE_URL followed by likeVideo.
        client.post(BASE_URL + relativeUrl, params, responseHandler);
    }

    public static void postLike(String videoId, String uniqueKey) {
        RequestParams params = new RequestParams();
        params.put("UniqueKey", uniqueKey);
        params.put("VideoID", videoId);
        // Both callbacks are empty, so a like's outcome is neither reported nor retried.
        post("likeVideo", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    public static String getJsonStringFromBase64(String base64) {
        // Decodes with Base64.DEFAULT and reads the bytes as UTF-8; malformed input makes
        // Base64.decode throw IllegalArgumentException.
        return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * One JSON object per video, keys named as ModelVideo's fields; a missing key gives "" (0 for
     * fileSize, which is unknown then).
     */
    public static ArrayList<ModelVideo> parseVideos(JSONArray array) throws JSONException {
        ArrayList<ModelVideo> list = new ArrayList<>();
        // Order is kept: list item i comes from array element i. An element that is not an object
        // makes getJSONObject throw, and the partly built list is dropped.
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            list.add(new ModelVideo.Builder()
                    .withVideoID(o.optString("videoID"))
                    .withTitle(o.optString("title"))
                    .withThumbImage(o.optString("thumbImage"))
                    .withThumbImage1(o.optString("thumbImage1"))
                    .withThumbImage2(o.optString("thumbImage2"))
                    .withThumbImage3(o.optString("thumbImage3"))
                    .withThumbImage4(o.optString("thumbImage4"))
                    .withThumbImage5(o.optString("thumbImage5"))
                    .withThumbImage6(o.optString("thumbImage6"))
                    .withThumbImage7(o.optString("thumbImage7"))
                    .withThumbImage8(o.optString("thumbImage8"))
                    .withVideoPath(o.optString("videoPath"))
                    .withTags(o.optString("tags"))
                    .withLikes(o.optString("likes"))
                    .withFileSize(o.optLong("fileSize"))
                    .build());
        }
        return list;
    }

    /**
     * The file of that name in the download folder, which is created if missing; null when the
     * folder can't be made.
     */
    public static File createFile(String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory(), DOWNLOAD_FOLDER);
        // The && short-circuits, so mkdirs runs only when no directory exists yet. A plain file
        // holding the folder's name makes mkdirs fail, and null is returned.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // Only a path is built; the file is neither created nor checked here, so callers test
        // exists() themselves.
        return new File(dir, fileName);
    }

    /**
     * Sends the downloaded file to the app of the action code (1-5), or through the chooser.
     */
    public static void shareVideo(Activity act, int action, String fileName) {
        File file = createFile(fileName);
        if (file == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Codes outside 1 to length-1, and code 6 with its null entry, give no package and so use
        // the chooser. For example, action 1 targets com.whatsapp, while 0 or 9 opens the chooser.
        String pkg = action > 0 && action < ACTION_PACKAGES.length ? ACTION_PACKAGES[action] : null;
        try {
            if (pkg != null) {
                intent.setPackage(pkg);
                act.startActivity(intent);
            } else {
                act.startActivity(Intent.createChooser(intent, "Share video by..."));
            }
        } catch (Exception e) {
            // Any failure to start an activity, such as a targeted package having no matching
            // activity, ends in this toast.
            Toast.makeText(act, "No app found to share the video", Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean checkIfAppInstallForAction(Activity act, int action) {
        // Codes with no package need no app, so they pass without a toast: 0, 6 and negatives all
        // return true.
        if (action <= 0 || action >= ACTION_PACKAGES.length || ACTION_PACKAGES[action] == null) {
            return true;
        }
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent; that
            // exception is the only not-installed signal here.
            act.getPackageManager().getPackageInfo(ACTION_PACKAGES[action], 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(act, ACTION_APP_NAMES[action] + " is not installed", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return Utils.isInternetConnected(context);
    }

    /**
     * The theme's borderless ripple on 21+, else its plain selectable background.
     */
    public static int getClickableBGBorderLessIfGreaterThen21(Context context) {
        // The borderless ripple attribute exists only from API 21, so older devices fall back to
        // the bordered one.
        int attr = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.R.attr.selectableItemBackgroundBorderless
                : android.R.attr.selectableItemBackground;
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // Only the resolved resource id is returned, for use as a background resource.
        return value.resourceId;
    }

    /**
     * Counts the downloads in prefs and asks for a rating on every RATER_EVERY-th one.
     */
    public static void showAppRaterOnDownload(final Activity act) {
        SharedPreferences pref = act.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
        // The count is saved before the check, so every call counts even without a prompt: calls
        // 3, 6 and 9 show the dialog, while 1, 2 and 4 don't.
        int count = pref.getInt("download_count", 0) + 1;
        pref.edit().putInt("download_count", count).apply();
        if (count % RATER_EVERY != 0) {
            return;
        }
        new AlertDialog.Builder(act)
                .setTitle("Rate us")
                .setMessage("Enjoying the app? Please take a moment to rate it.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.openMarketLink(act);
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }

    public static float convertPixelsToDp(int px, Context context) {
        // Float division keeps fractions: 300 px at density 2.0 gives 150.0 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static int convertDpToPixel(int dp, Context context) {
        // Rounded to the nearest pixel: 10 dp at density 1.5 gives 15, and 3 dp gives 4.5, which
        // rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
