/*
 * Shows a full-screen progress dialog on a transparent background, with an optional title, a
 * percentage label and a progress bar. The caller passes a cancel listener, may attach a running
 * AsyncTask through setAsync, and pushes percentages through UpdateProgress. Tapping the close
 * image notifies the listener with true, dismisses the dialog and then cancels the attached task
 * with interruption.
 */
package photo.gallery.pro.Common.DownloadData;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import photo.gallery.pro.Common.Debug;
import photo.gallery.pro.R;

public class DownloadingDialog extends Dialog {

    private Context mActivity;
    private String TAG = "CustomDownloadingDialog";
    private TextView progress;
    private ImageView imgClose;
    private String title;
    private ProgressBar roundProgress;
    private DialogCancelListener dialogCancelListener;
    /**
     * Task cancelled when the user closes the dialog; while null, closing only notifies the
     * listener and dismisses.
     */
    private AsyncTask async;

    public DownloadingDialog(Context context, String title, DialogCancelListener listener) {
        super(context);
        mActivity = context;
        this.title = title;
        this.dialogCancelListener = listener;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // This must run before setContentView, because Android rejects window features
            // requested once content is set; any failure is logged rather than thrown.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ex) {
            Debug.printStackTrace(mActivity, TAG, ex);
        }

        setContentView(R.layout.downloadingdialog);
        try {
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        } catch (Exception ex) {
            Debug.printStackTrace(mActivity, TAG, ex);
        }
        TextView textTitle = (TextView) findViewById(R.id.txt_roung_pg_title);
        if (!(title == null)) {
            textTitle.setText(title);
        }
        progress = (TextView) findViewById(R.id.progress);
        imgClose = (ImageView) findViewById(R.id.imgClose);
        roundProgress = (ProgressBar) findViewById(R.id.roung_pg_bar);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the close tap does nothing: the dialog stays open and any
                // attached task keeps running.
                if (dialogCancelListener != null) {
                    dialogCancelListener.responce(true);
                    dismiss();
                    if (async != null) {
                        async.cancel(true);
                    }
                }
            }
        });
    }


    /**
     * Views are bound in onCreate, so before the dialog is created the bar is skipped and the null
     * label throws, which is caught and logged. For example, 42 sets the bar to 42 and the label
     * to "42 %".
     */
    public void UpdateProgress(int value) {
        try {
            if (roundProgress != null) {
                roundProgress.setProgress(value);
                Debug.e(TAG,"Progress Value ==> "+value);
            }
            progress.setText(String.valueOf(value) + " %");
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    public void setAsync(AsyncTask async) {
        this.async = async;
    }
}
