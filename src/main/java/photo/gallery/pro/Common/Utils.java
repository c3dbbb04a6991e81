package photo.gallery.pro.Common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.io.File;

import photo.gallery.pro.data.MyApplication;

/**
 * Static helpers shared by the screens: preferences, device facts and share intents.
 */
public class Utils {

    /**
     * Hands the file on to MyApplication, which drops it from the media store after a delete.
     */
    public static void refreshdeleteGallery(Context context, File file) {
        // Any failure, including the cast when the application is not MyApplication, is only
        // logged.
        try {
            ((MyApplication) context.getApplicationContext()).refreshdeleteGallery(file);
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The context an AppCompat AlertDialog is built on: the screen itself, so the dialog takes
     * its theme.
     */
    public static Context GetDialogContext(Context context) {
        return context;
    }

    /**
     * Narrows a share intent to one app, so the chooser offers only that package.
     */
    public static void filterByPackageName(Activity act, Intent intent, String packageName) {
        intent.setPackage(packageName);
    }

    public static String getPref(Context context, String key, String defValue) {
        // Both getPref and setPref overloads share the default preferences; reading a key stored
        // with the other type throws ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static int getPref(Context context, String key, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    public static void setPref(Context context, String key, String value) {
        // apply() writes to disk in the background, but the new value reads back at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void setPref(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
