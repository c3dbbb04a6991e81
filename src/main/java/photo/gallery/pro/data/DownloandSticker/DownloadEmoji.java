/*
 * Downloads an emoji archive chosen by position and unpacks it into a common folder, reporting
 * progress to an optional dialog and state to an OnTaskStateListner. onPreExecute builds the
 * paths, doInBackground streams AppUtils.Emoji_zipUrl[position] into zipPath, and onPostExecute
 * either reports failure or starts extractZIP, a second AsyncTask that calls extractFolder to
 * unpack into unZipRoot. Both stages share the failed flag; the last onPostExecute to run reads it
 * to choose between onTaskFail and onTaskCompleted. The dialog exists only when dialogShow is
 * true, and each use of it is guarded by that flag.
 */
package photo.gallery.pro.data.DownloandSticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import photo.gallery.pro.Common.Debug;
import photo.gallery.pro.Common.DownloadData.DialogCancelListener;
import photo.gallery.pro.Common.DownloadData.DownloadingDialog;
import photo.gallery.pro.Common.AppUtils;

public class DownloadEmoji extends AsyncTask<Void, String, Void> {
    private static final String TAG = "DownloadEmoji";

    private final Context context;
    private boolean dialogShow = false;

    private OnTaskStateListner onTaskStateListner;
    private final int position;

    /**
     * With dialogShow set, outside touches and back do not close the dialog; its cancel callback
     * calls cancel(true) when it receives a true value.
     */
    public DownloadEmoji(Context context, boolean dialogShow, int pos, OnTaskStateListner onTaskStateListner) {
        this.context = context;
        this.dialogShow = dialogShow;
        this.onTaskStateListner = onTaskStateListner;
        this.position = pos;

        if (dialogShow) {
            dialog = new DownloadingDialog(context, "Getting Items...", new DialogCancelListener() {
                @Override
                public void responce(Boolean cancel) {
                    Debug.e(TAG, "dialogCancelListener::" + cancel);
                    if (cancel) {
                        cancel(true);
                    }
                }
            });
            dialog.setAsync(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
    }


    /**
     * Stays null when dialogShow is false.
     */
    private DownloadingDialog dialog;
    private File emojiRootDir;
    private String emojiRootFolder;
    private String unZipRoot, zipPath;
    private String filename = "emojis";
    /** Set when the download or the unpacking fails, so the listener hears onTaskFail. */
    private boolean failed = false;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Paths must be set before doInBackground, which writes to zipPath.
        initPathForEmojis();
        if (dialogShow) {
            dialog.show();
        }
        // Called on the UI thread, after the dialog is shown.
        onTaskStateListner.onTaskStarted();
    }

    private ArrayList<File> fileList = new ArrayList<>();
    private int TotalFileCount = -1;
    private int TotalFileCountFromPref = 0;

    @Override
    protected Void doInBackground(Void... arg0) {
        // Runs on AsyncTask's worker thread, unlike the other listener calls made from
        // onPreExecute and onPostExecute.
        onTaskStateListner.onTaskRunning();
        int count;
        try {
            // position indexes AppUtils.Emoji_zipUrl and AppUtils.Emoji_zipName, so it has to be valid in
            // both.
            URL url = new URL(AppUtils.Emoji_zipUrl[position]);
            URLConnection conexion = url.openConnection();
            conexion.connect();

            int lenghtOfFile = conexion.getContentLength();

            Debug.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

            // The bytes come from a second stream opened by url.openStream, not from conexion; the
            // connection above only supplies the length.
            InputStream input = new BufferedInputStream(url.openStream());
            OutputStream output = new FileOutputStream(zipPath);

            byte data[] = new byte[1024];

            long total = 0;

            while ((count = input.read(data)) != -1) {
                total += count;
                // Sends the percentage as text to onProgressUpdate; for example, 512 of 2048 bytes
                // gives "25". total is a long, so total*100 is computed in long arithmetic.
                publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
        } catch (Exception e) {
            // Any exception, such as an unreachable URL or a position outside the arrays, marks
            // the task as failed.
            Debug.PrintException(e);
            failed = true;
        }
        return null;
    }

    protected void onProgressUpdate(String... progress) {
        Debug.d("Download File Async", progress[0]);
        if (dialogShow) {
            dialog.UpdateProgress(Integer.parseInt(progress[0]));
        }
    }

    @Override
    protected void onPostExecute(Void unused) {
        // Called again here, on the UI thread, before the dialog closes.
        onTaskStateListner.onTaskRunning();
        if (dialogShow) {
            dialog.dismiss();
        }
        // On failure, extraction never starts, so onTaskFail is the final callback; otherwise
        // extractZIP reports the outcome.
        if (failed) {
            onTaskStateListner.onTaskFail();
            return;
        }
        extractZIP();
    }

    /**
     * Unpacking runs in its own AsyncTask started from onPostExecute. It reuses the same dialog,
     * which is shown again after the download stage dismissed it.
     */
    public void extractZIP() {
        new AsyncTask<Void, String, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                onTaskStateListner.onTaskRunning();
                if (dialogShow) {
                    dialog.show();
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                onTaskStateListner.onTaskRunning();

                try {
                    extractFolder(zipPath, unZipRoot);
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // failed here reflects both stages, since extractFolder sets it on error; this
                // step reports either fail or completed, then closes the dialog.
                if (failed) {
                    onTaskStateListner.onTaskFail();
                } else {
                    onTaskStateListner.onTaskCompleted();
                }
                if (dialogShow) {
                    dialog.dismiss();
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                Debug.d("Extract File Async", values[0]);
                if (dialogShow) {
                    dialog.UpdateProgress(Integer.parseInt(values[0]));
                }
            }
        }.execute();
    }

    /**
     * Lifecycle callbacks; onTaskRunning can arrive several times, from both the UI thread and the
     * worker thread.
     */
    public interface OnTaskStateListner {
        void onTaskStarted();

        void onTaskRunning();

        void onTaskCompleted();

        void onTaskFail();
    }

    /**
     * Any exception stops the remaining entries and sets failed, so a partly unpacked folder can
     * remain.
     */
    public void extractFolder(String currentZipFile, String outFolderPath) {
        try {
            int BUFFER = 2048;
            File file = new File(currentZipFile);
            ZipFile zip = new ZipFile(file);

            new File(outFolderPath).mkdir();
            // Uses the canonical form plus a trailing separator, so a sibling folder such as
            // "emojis2" cannot pass the prefix test for "emojis".
            String rootPath = new File(outFolderPath).getCanonicalPath() + File.separator;
            Enumeration zipFileEntries = zip.entries();

            // Process each entry
            while (zipFileEntries.hasMoreElements()) {
                // grab a zip file entry
                ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
                String currentEntry = entry.getName();

                File destFile = new File(outFolderPath, currentEntry);
                // skip entries that would end up outside the target folder
                if (!destFile.getCanonicalPath().startsWith(rootPath)) {
                    continue;
                }
                // Entries need not list their folders first, so each file's parent directories are
                // created before it is written.
                destFile.getParentFile().mkdirs();

                // Directory entries write nothing; their folders come into being when the parents
                // of the files inside them are created.
                if (!entry.isDirectory()) {
                    BufferedInputStream is = new BufferedInputStream(zip.getInputStream(entry));
                    int currentByte;
                    byte data[] = new byte[BUFFER];
                    FileOutputStream fos = new FileOutputStream(destFile);

                    BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
                    while ((currentByte = is.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, currentByte);
                    }
                    dest.flush();
                    dest.close();
                    is.close();

                }
            }
            zip.close();
        } catch (Exception e) {
            Debug.e(TAG, "ERROR: " + e.getMessage());
            failed = true;
        }
    }

    @SuppressLint("LongLogTag")
    private void initPathForEmojis() {
        // Dir_commn_path is joined to "emojis" with no separator added. The archive is saved
        // inside the same folder it is later unpacked into, under Emoji_zipName[position].
        emojiRootFolder = AppUtils.Dir_commn_path + filename;
        unZipRoot = emojiRootFolder;
        zipPath = emojiRootFolder + "/" + AppUtils.Emoji_zipName[position];

        emojiRootDir = new File(emojiRootFolder);
        // mkdirs also creates missing parents; its result is not checked, so a failure here shows
        // up only when FileOutputStream opens zipPath.
        if (!emojiRootDir.exists()) {
            emojiRootDir.mkdirs();
        }
    }
}
