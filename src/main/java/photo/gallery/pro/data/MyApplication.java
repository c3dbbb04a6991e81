/*
 * Keeps a static reference to the application so code without a Context can reach one, and holds
 * one reusable Toast. Both showToast overloads re-text and re-show that Toast on the given
 * activity's UI thread. The two gallery methods ask the media scanner to rescan one file; their
 * callbacks log the path and URI it reports. The delete variant then also removes that URI's row
 * and broadcasts for it. getContext returns null until onCreate has run.
 */
package photo.gallery.pro.data;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

import photo.gallery.pro.Common.Debug;

public class MyApplication extends Application {
    public static final String ANDROID_CHANNEL_ID = "photo.gallery.pro.ANDROID";

    /**
     * Set once in onCreate; the null check keeps the first instance if onCreate were ever called
     * again.
     */
    private static Context context;
    Toast toast;
    private String TAG = getClass().getSimpleName();

    public void onCreate() {
        super.onCreate();
        if (context == null) {
            context = this;
        }

        // Created with empty text so that later calls only change the text and duration, updating
        // this one instance instead of building a new Toast per message.
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The caller picks the duration. The work is posted to the activity's UI thread because Toast
     * must be handled there. If the field is still null, it is rebuilt from the application
     * context, and any exception is logged rather than thrown.
     */
    public void showToast(Activity activity, String str, final int duration) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    if (toast == null) {
                        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
                    }
                    toast.setText(str);

                    toast.setDuration(duration);
                    toast.show();
                } catch (Exception e) {
                    Debug.PrintException(e);
                }

            }
        });


    }

    public void showToast(Activity activity, String str) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (toast == null) {
                        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
                    }
                    toast.setText(str);
                    // Longer messages stay up longer: a 41-character message gets LENGTH_LONG,
                    // while one of exactly 40 characters gets LENGTH_SHORT.
                    toast.setDuration((str.length() > 40 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT));
                    toast.show();
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            }
        });


    }

    /**
     * Scans the file's absolute path with no MIME type. When the scanner reports a URI, that
     * media-store row is deleted and a media-mounted broadcast is sent for the URI. Failures at
     * either stage are only logged.
     */
    public void refreshdeleteGallery(File file) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String str, Uri uri) {
                    Debug.e(TAG, "Gallery Refreshed Successfully");
                    try {
                        if (str != null) {
                            Debug.e(TAG, "Gallery Refreshed path:" + str);

                        }
                        if (uri != null) {
                            Debug.e(TAG, "Gallery Refreshed uri:" + uri);

                            // A null selection with null arguments deletes just the single row the
                            // scanned URI identifies.
                            getApplicationContext().getContentResolver().delete(uri, null, null);
                            getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));

                        }
                    } catch (Exception e) {
                        Debug.PrintException(e);
                    }
                }
            });
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    /**
     * Same scan as refreshdeleteGallery but with no follow-up: the callback only logs, so the
     * scanned entry stays in the media store.
     */
    public void refreshGallery(File file) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String str, Uri uri) {
                    Debug.e(TAG, "Gallery Refreshed Successfully");
                    try {
                        if (uri != null) {
                            Debug.e(TAG, "Gallery Refreshed uri:" + uri);

                        }
                        if (str != null) {
                            Debug.e(TAG, "Gallery Refreshed path:" + str);
                        }
                    } catch (Exception e) {
                        Debug.PrintException(e);
                    }
                }
            });
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }
}
