package photo.gallery.pro.Common;

import android.content.Context;
import android.util.Log;

/**
 * Log helpers for the whole app; every call is silent unless AppUtils.DEBUG is true.
 */
public class Debug {

    private static final String TAG = "photo.gallery.pro";

    public static void e(String tag, String msg) {
        if (AppUtils.DEBUG) {
            // Prefixing "" turns a null message into the text "null"; Log would otherwise throw on
            // a null message.
            Log.e(tag, "" + msg);
        }
    }

    public static void d(String tag, String msg) {
        if (AppUtils.DEBUG) {
            Log.d(tag, "" + msg);
        }
    }

    public static void PrintException(Exception e) {
        if (AppUtils.DEBUG) {
            Log.e(TAG, "Exception", e);
        }
    }

    /**
     * Logs the exception under the caller's tag, naming the screen it happened on.
     */
    public static void printStackTrace(Context context, String tag, Exception e) {
        if (AppUtils.DEBUG) {
            // A null context still logs, with "?" as the screen name.
            Log.e(tag, "Exception in " + (context == null ? "?" : context.getClass().getSimpleName()), e);
        }
    }
}
