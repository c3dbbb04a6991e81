package photo.gallery.pro.NEW;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AppCompatActivity;

import photo.gallery.pro.data.MyApplication;

/**
 * Base of the video screens: toasts through MyApplication, and while the screen shows, the share
 * that follows a download started by a share action ("photo.gallery.pro.complete").
 */
public class BaseActivity extends AppCompatActivity {

    private final BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String fileName = intent.getStringExtra("file_name");
            if (fileName != null) {
                // The "action" extra, 0 when absent, picks how Utility.shareVideo shares the file.
                Utility.shareVideo(BaseActivity.this, intent.getIntExtra("action", 0), fileName);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so the share starts only on a screen the user sees.
        registerReceiver(completeReceiver, new IntentFilter("photo.gallery.pro.complete"));
    }

    @Override
    protected void onPause() {
        // Every onPause follows an onResume, so there is always a registration to remove here.
        unregisterReceiver(completeReceiver);
        super.onPause();
    }

    public void showToast(String msg) {
        ((MyApplication) getApplication()).showToast(this, msg);
    }
}
