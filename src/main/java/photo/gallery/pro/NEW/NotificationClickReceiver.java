/*
 * Handles a tap on a download notification. The intent's "id" extra names the notification to
 * cancel, and its "file_name" extra names a file in the folder Utility.createFile resolves. When
 * that file exists, VPAA opens it as the intent's data Uri. A missing name, a folder that can't be
 * made or an absent file ends the handler after the cancel.
 */
package photo.gallery.pro.NEW;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import photo.gallery.pro.Common.Debug;
import photo.gallery.pro.data.VPAA;

/**
 * Tap on DownloadIntentService's "Download complete" notification: closes it and plays the file.
 */
public class NotificationClickReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationClick";

    @Override
    public void onReceive(Context context, Intent intent) {
        String fileName = intent.getStringExtra("file_name");
        // An absent extra gives 0, so notification 0 is the one cancelled.
        int id = intent.getIntExtra("id", 0);
        Debug.e(TAG, "file " + fileName + " action " + intent.getIntExtra("action", 0) + " id " + id);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
        File file = fileName == null ? null : Utility.createFile(fileName);
        if (file == null || !file.exists()) {
            return;
        }
        // Without the "video_info" bundle VPAA plays the intent's data Uri.
        Intent play = new Intent(context, VPAA.class);
        play.setData(Uri.fromFile(file));
        // A receiver's context has no activity task, so the activity must start in a new one.
        play.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(play);
    }
}
