/*
 * Holds the app's shared constants, including the storage paths, the sticker download tables and
 * the store and share links, together with helpers that Activities call for dialogs, storage
 * permission, store links and share intents. Only the no-internet dialog uses instance state: one
 * AlertDialog field, which each new dialog replaces after the old one is dismissed through
 * dismissAlertDialog. The static helpers keep no state between calls. Each helper that launches
 * another app uses startActivityForResult, catches any failure and reports it to
 * Debug.PrintException instead of throwing.
 */
package photo.gallery.pro.Common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.io.File;

import photo.gallery.pro.R;

/**
 * Central class to hold the app related variables.
 */
public class AppUtils {

    /**
     * The no-internet dialog currently held by this instance, or null once dismissAlertDialog has
     * cleared it.
     */
    private AlertDialog alertDialog;

    public final static boolean DEBUG = true;
    public final static String FRAME_FILE_TOTAL_COUNT = "frame_file_total_count";
    public final static String Category_name = "Gallry";
    public final static String MoreApp_URL = "http://apps.example/playstore/API/Collageapplist.php";
    public final static String Privacy_policy_url = "https://google.com";
    public static final String play_store = "Google Play Store";

    /**
     * Both paths are built once, when the class loads, from the external storage root, and each
     * ends with a slash so a file name can be appended directly.
     */
    public static final String Dir_saved_path = Environment.getExternalStorageDirectory() + "/Saved/";
    /**
     * The path goes through the app's Android/data folder and a hidden .system folder, then
     * Category_name, so renaming that constant moves this folder.
     */
    public static final String Dir_commn_path = Environment.getExternalStorageDirectory() + "/Android/data/photo.gallery.pro/.system/" + Category_name + "/";

    public static final String EMOJI = "emojis";
    public static final String emoji_path = "emoji_path";
    public static final String sticker_path = "sticker_path";
    public final static int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;



    /**
     * Emoji_zipUrl, Emoji_zipName, Emoji_ZIP_SIZE and Emoji_COUNT are parallel arrays of 15
     * entries each, and index i in every array refers to the same sticker pack, so an entry added
     * to or removed from one array must be matched in the other three.
     */
    public final static String[] Emoji_zipUrl = {"http://apps.example/assets/sticker/sticker1.zip",
            "http://apps.example/assets/sticker/sticker2.zip",
            "http://apps.example/assets/sticker/sticker3.zip",
            "http://apps.example/assets/sticker/sticker4.zip",
            "http://apps.example/assets/sticker/sticker5.zip",
            "http://apps.example/assets/sticker/sticker6.zip",
            "http://apps.example/assets/sticker/sticker7.zip",
            "http://apps.example/assets/sticker/sticker8.zip",
            "http://apps.example/assets/sticker/sticker9.zip",
            "http://apps.example/assets/sticker/sticker10.zip",
            "http://apps.example/assets/sticker/sticker11.zip",
            "http://apps.example/assets/sticker/sticker12.zip",
            "http://apps.example/assets/sticker/sticker13.zip",
            "http://apps.example/assets/sticker/sticker14.zip",
            "http://apps.example/assets/sticker/sticker15.zip",
    };


    public final static String[] Emoji_zipName = {"sticker1.zip",
            "sticker2.zip",
            "sticker3.zip",
            "sticker4.zip",
            "sticker5.zip",
            "sticker6.zip",
            "sticker7.zip",
            "sticker8.zip",
            "sticker9.zip",
            "sticker10.zip",
            "sticker11.zip",
            "sticker12.zip",
            "sticker13.zip",
            "sticker14.zip",
            "sticker15.zip",
    };


    /**
     * These are key names for one pack each, not sizes: index 0 holds the key string for
     * sticker1.zip.
     */
    public final static String[] Emoji_ZIP_SIZE = {"STICKER_ZIP_SIZE_1",
            "STICKER_ZIP_SIZE_2",
            "STICKER_ZIP_SIZE_3",
            "STICKER_ZIP_SIZE_4",
            "STICKER_ZIP_SIZE_5",
            "STICKER_ZIP_SIZE_6",
            "STICKER_ZIP_SIZE_7",
            "STICKER_ZIP_SIZE_8",
            "STICKER_ZIP_SIZE_9",
            "STICKER_ZIP_SIZE_10",
            "STICKER_ZIP_SIZE_11",
            "STICKER_ZIP_SIZE_12",
            "STICKER_ZIP_SIZE_13",
            "STICKER_ZIP_SIZE_14",
            "STICKER_ZIP_SIZE_15",
    };

    /**
     * Key names again, one per pack, lined up with the same index as the URL and file name arrays.
     */
    public final static String[] Emoji_COUNT = {"STICKER_COUNT_1",
            "STICKER_COUNT_2",
            "STICKER_COUNT_3",
            "STICKER_COUNT_4",
            "STICKER_COUNT_5",
            "STICKER_COUNT_6",
            "STICKER_COUNT_7",
            "STICKER_COUNT_8",
            "STICKER_COUNT_9",
            "STICKER_COUNT_10",
            "STICKER_COUNT_11",
            "STICKER_COUNT_12",
            "STICKER_COUNT_13",
            "STICKER_COUNT_14",
            "STICKER_COUNT_15",
    };

    public static final int DEFAULT_STICKER_COUNT = 9;

    static final String pub_id = "Example Publisher";
    static final String tiny_url = "https://play.google.com/store/apps/details?id=photo.gallery.pro";

    /**
     * Dismiss Dialog, if Its Visible
     */
    public void dismissAlertDialog() {
        // The dialog is dismissed only if it is showing, but it is cancelled and the field is
        // cleared either way, so a second call finds null and does nothing.
        try {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog.cancel();
                alertDialog = null;
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    @SuppressLint("ResourceAsColor")
    public void showNointernetSettingDialog(final Activity act, String title, String msg) {
        try {
            // The previous dialog is closed first, so this instance never keeps more than one
            // no-internet dialog open or referenced.
            dismissAlertDialog();
            final AlertDialog.Builder builder = new AlertDialog.Builder(Utils.GetDialogContext(act));
            builder.setTitle(title);
            builder.setMessage(msg);
            // Not cancelable, so back or an outside tap cannot close it and the user must press
            // one of the two buttons.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_settings, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Opens the system Wi-Fi settings with request code 0, so the calling
                        // Activity can tell the return from settings apart in onActivityResult.
                        act.startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
                    } catch (Exception e) {
                        Debug.PrintException(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (dialog != null) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            Debug.PrintException(e);
                        }
                    }
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
            // The button colours are set after show(), because getButton can return null before
            // the dialog has been shown.
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(act.getResources().getColor(R.color.colorPrimary));
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(act.getResources().getColor(R.color.colorPrimary));
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }


    @SuppressLint("ResourceType")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean checkPermission(final Context context) {
        // Before Android M, permissions are granted at install time, so the method returns true
        // with no runtime check.
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion < android.os.Build.VERSION_CODES.M) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The context is cast to Activity here and in both requestPermissions calls, so
            // callers must pass an Activity, or the cast throws ClassCastException.
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // When the system says a rationale is due, this dialog explains why first, and the
                // request is sent only when the user presses yes.
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                alertBuilder.setCancelable(true);
                alertBuilder.setTitle("Permission necessary");
                alertBuilder.setMessage("External storage permission is necessary");
                alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(DialogInterface dialog, int which) {
                        // The result comes back to the Activity's onRequestPermissionsResult with
                        // request code 123, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE.
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    }
                });
                AlertDialog alert = alertBuilder.create();
                alert.show();
            } else {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
            // False only means the permission was not held at call time; the caller has to wait
            // for the permission callback before it touches storage.
            return false;
        } else {
            return true;
        }
    }


    public static String getPlayStoreUrl(Context context) {
        String url;
        // The link is built from the running package name and not from a constant, so it follows
        // whatever package the app is installed under.
        url = "https://market.android.com/details?id=" + context.getPackageName();
        return url;
    }


    public static void openMarketLink(final Activity act) {
        // With play_store set to the Play Store value, this comparison fails and the else branch
        // runs; the first branch only applies if the constant names the alternative store.
        if (play_store.equalsIgnoreCase("Amazon App Store")) {
            try {
                act.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + act.getPackageName())), Constant.DEFAULT_INTENT);
            } catch (Exception e) {
                Debug.PrintException(e);
                try {
                    act.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + act.getPackageName())), Constant.DEFAULT_INTENT);
                } catch (Exception e1) {
                    Debug.PrintException(e1);
                }
            }
        } else {
            try {
                // The market: scheme needs a store app that can handle it; if launching throws,
                // for example because no app matches the intent, the catch falls back to the
                // store's web page.
                act.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + act.getPackageName())), Constant.DEFAULT_INTENT);
            } catch (Exception e) {
                Debug.PrintException(e);
                try {
                    act.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + act.getPackageName())), Constant.DEFAULT_INTENT);
                } catch (Exception e1) {
                    // If the web fallback also fails, the error is only logged, so the method
                    // returns quietly without opening anything.
                    Debug.PrintException(e1);
                }
            }
        }
    }

    /**
     * Same fallback order as the single-argument version, but it opens the page of the package
     * named by packageStr instead of the app's own.
     */
    public static void openMarketLink(final Activity act, String packageStr) {
        if (play_store.equalsIgnoreCase("Amazon App Store")) {
            try {
                act.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + packageStr)), Constant.DEFAULT_INTENT);
            } catch (Exception e) {
                Debug.PrintException(e);
                try {
                    act.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageStr)), Constant.DEFAULT_INTENT);
                } catch (Exception e1) {
                    Debug.PrintException(e1);
                }
            }
        } else {
            try {
                act.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageStr)), Constant.DEFAULT_INTENT);
            } catch (Exception e) {
                Debug.PrintException(e);
                try {
                    act.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageStr)), Constant.DEFAULT_INTENT);
                } catch (Exception e1) {
                    Debug.PrintException(e1);
                }
            }
        }
    }

    /**
     * Opens a store search for pub_id's apps, and falls back to the web search if the market:
     * search cannot be launched.
     */
    public static void openMoreAppsMarketLink(final Activity act) {
        if (play_store.equalsIgnoreCase("Amazon App Store")) {
            try {
                // In the first branch the query is this app's package with showAll=1, but its web
                // fallback uses the pub_id search instead.
                act.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + act.getPackageName() + "&showAll=1")), Constant.DEFAULT_INTENT);
            } catch (Exception e) {
                Debug.PrintException(e);
                try {
                    act.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:" + pub_id)), Constant.DEFAULT_INTENT);
                } catch (Exception e1) {
                    Debug.PrintException(e1);
                }
            }
        } else {
            try {
                act.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + pub_id)), Constant.DEFAULT_INTENT);
            } catch (Exception e) {
                Debug.PrintException(e);
                try {
                    act.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:" + pub_id)), Constant.DEFAULT_INTENT);
                } catch (Exception e1) {
                    Debug.PrintException(e1);
                }
            }
        }
    }

    public static void shareAppUrl(final Activity act) {
        try {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, act.getString(R.string.app_name));
            // The text comes from getShareText, which builds the same message and store link
            // whatever string is passed in here.
            intent.putExtra(Intent.EXTRA_TEXT, "" + getShareText(act, act.getString(R.string.default_share_text)));

            // The system chooser wraps the intent, so the user picks the target app each time
            // instead of being sent to a saved default.
            act.startActivityForResult(Intent.createChooser(intent, "Share Apps by..."), Constant.DEFAULT_INTENT);

        } catch (Exception e) {
            Debug.PrintException(e);
        }

    }

    public static void shareImageDialog(final Activity act, String outputPath, final String extraTxt) {
        try {
            String shareBody = act.getString(R.string.default_share_text);
            Intent intent = new Intent(Intent.ACTION_SEND);
            // outputPath must point to an existing image file; it is wrapped as a file: Uri and
            // sent as the stream extra, next to the share text.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(outputPath)));
            intent.putExtra(Intent.EXTRA_TEXT, "" + getShareText(act, shareBody));
            intent.putExtra(Intent.EXTRA_SUBJECT, "" + act.getString(R.string.app_name));

            intent.setType("image/*");
            // Grants read access on the shared Uri to whichever app receives the intent.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            act.startActivityForResult(Intent.createChooser(intent, "Share image by..."), Constant.DEFAULT_INTENT);

        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    public static void shareImageDialog(final Activity act, String outputPath, final String extraTxt, String package_name) {
        try {
            String shareBody = act.getString(R.string.default_share_text);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(outputPath)));
            intent.putExtra(Intent.EXTRA_TEXT, "" + getShareText(act, shareBody));
            intent.putExtra(Intent.EXTRA_SUBJECT, "" + act.getString(R.string.app_name));

            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Unlike the overload above, this one passes the intent and package_name to
            // Utils.filterByPackageName before the chooser is built.
            Utils.filterByPackageName(act, intent, package_name);
            act.startActivityForResult(Intent.createChooser(intent, "Share image by..."), Constant.DEFAULT_INTENT);

        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    public static String getShareText(Context context, String sharetext) {
        // Returns the default_share_text resource, then a colon, a newline and the store details
        // link for this app's fixed package.
        sharetext = context.getString(R.string.default_share_text) + ":\n" +
                "https://play.google.com/store/apps/details?id=" +
                "photo.gallery.pro";
        return sharetext;
    }
}
