/*
 * Downloads videos to files without a service, using one shared loopj AsyncHttpClient and static
 * state. startAction creates the file, starts a MyDownloadTask and stores the database handle that
 * later success callbacks use. The task posts a silent progress notification, then issues a GET
 * whose FileAsyncHttpResponseHandler streams the body into the file. The handler's callbacks
 * update the notification, record the video through the database on success, delete the file on
 * failure and remove the task from the public static map. cancelTask and cancelAllRequest stop
 * requests through their RequestHandle and clean up files and notifications.
 */
package photo.gallery.pro.NEW;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import photo.gallery.pro.R;
import photo.gallery.pro.data.MyApplication;
import photo.gallery.pro.data.VDA;
import photo.gallery.pro.model.ModelVideo;

public final class Downloader  {


    /**
     * Static and single: each set call replaces the listener for all downloads.
     */
    private static OnDownloadingStartListener mOnDownloadingStartListener;
    private static final AsyncHttpClient CLIENT = new AsyncHttpClient();
    /**
     * Keyed by video ID. It is public and static, so any class can read or change it, and it is
     * separate from the map kept by DownloadIntentService.
     */
    public static final HashMap<String,MyDownloadTask> listRunningTask =new HashMap<>();
    /**
     * Set by the first startAction call that passes a non-null handle; later handles are ignored.
     * onSuccess calls it, so downloads must start through startAction.
     */
    public static  DatabaseHandler mDb;

    public static void  startAction(ModelVideo modelVideo,int action, DatabaseHandler db){
        startDownload(modelVideo,action);
        if(mDb==null)
            mDb=db;

    }

    public static void setOnDownloadingStartListener(OnDownloadingStartListener onDownloadingStartListener) {
        Downloader.mOnDownloadingStartListener = onDownloadingStartListener;
    }


    public interface OnDownloadingStartListener{
        void onDownloadStart(ModelVideo modelVideo);
    }


    /**
     * Names the file after the text following the last '/' of the video path. A null from
     * Utility.createFile drops the request, with no task and no listener call.
     */
    private static void  startDownload(ModelVideo modelVideo,int action){
        File file= Utility.createFile(modelVideo.getVideoPath().substring(modelVideo.getVideoPath().lastIndexOf('/')+1));
        if(file!=null) {
            Log.d("myVideo", modelVideo.getVideoPath());
            MyDownloadTask myDownloadTask=new MyDownloadTask(modelVideo, file,action);
            // execute assigns requestHandle before the entry is added, so every task in the map
            // has a handle to cancel.
            myDownloadTask.execute();
            listRunningTask.put(modelVideo.getVideoID(),myDownloadTask);
            if(mOnDownloadingStartListener!=null)
                mOnDownloadingStartListener.onDownloadStart(modelVideo);
        }
    }

    public static HashMap<String, MyDownloadTask> getDownloadingTasksMap() {
        return listRunningTask;
    }

    public static boolean isDownloadRunning(String videoId) {
        return  listRunningTask.containsKey(videoId);
    }

    public static MyDownloadTask getDownloadingTask(String videoId) {
        return listRunningTask.get(videoId);
    }

    /**
     * Low importance with vibration off keeps progress updates quiet. The channel ID is the same
     * one DownloadIntentService creates with default importance, and on Android O and later an app
     * cannot change a channel's importance after it is created.
     */
    private static void initChannels(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel("photo.gallery.pro.ANDROID",
                "Download",
                NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("Video Download");
        channel.enableVibration(false);

        notificationManager.createNotificationChannel(channel);
    }

    /**
     * One download: its notification state plus the loopj RequestHandle, which exists only once
     * execute has run.
     */
    public static class MyDownloadTask {
        private Context context;
        RequestHandle requestHandle;
        final String fileNameUrl;
        final File file;
        ModelVideo modelVideo;
        OnProgressDownloadInterface onProgressDownloadInterface;
        int action;
        int id=0;
        private NotificationManager mNotifyManager;
        private NotificationCompat.Builder mBuilder;
        /**
         * Together with totalSizeModel, chooses between a percent bar and no bar. It is set once,
         * on the first progress call made without a known size.
         */
        private boolean isSizeUnknown=false;
        /**
         * The expected size from ModelVideo.getFileSize, used instead of the size the server
         * reports.
         */
        private long totalSizeModel=0;


        public void setOnProgressDownloadInterface(OnProgressDownloadInterface onProgressDownloadInterface){
            this.onProgressDownloadInterface=onProgressDownloadInterface;
        }

        RequestHandle getRequestHandle(){
            return  requestHandle;
        }

        /**
         * Requires execute to have set requestHandle. The cancel reaches the handler's onCancel.
         */
        void cancel(boolean mayInterruptIfRunning){
            requestHandle.cancel(mayInterruptIfRunning);
        }

        private MyDownloadTask(ModelVideo modelVideo,File file,int action){
            this.fileNameUrl=modelVideo.getVideoPath().substring(modelVideo.getVideoPath().lastIndexOf('/')+1);
            this.file=file;
            this.modelVideo=modelVideo;
            this.action=action;
            // The application context, since this task has no Activity or Service of its own.
            context=MyApplication.getContext();
            totalSizeModel=modelVideo.getFileSize();
        }

        File getDownloadingFile()
        {
            return file;
        }

        NotificationManager getNotifyManager(){
            return  mNotifyManager;
        }

        void execute(){
            try
            {
                // A numeric video ID becomes the notification ID; anything else falls back to the
                // clock, truncated to int.
                id= Integer.parseInt(modelVideo.getVideoID());
            }catch (Exception e)
            {
                id=(int) System.currentTimeMillis();
            }
            mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            initChannels(mNotifyManager);
            mBuilder = new NotificationCompat.Builder(context,"photo.gallery.pro.ANDROID");
            mBuilder.setContentTitle(file.getName())
                    .setContentText("Download in progress")
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            R.mipmap.ic_launcher))
                    .setSmallIcon(R.mipmap.ic_launcher);
            mBuilder.setProgress(100, 0, false);
            mBuilder.setOngoing(true);
            // No sound and no default effects, so the repeated notify calls for progress stay
            // silent.
            mBuilder.setSound(null);
            mBuilder.setDefaults(0);
            mNotifyManager.notify(id, mBuilder.build());
            // The GET runs on the client's own threads. FileAsyncHttpResponseHandler writes the
            // body into file and passes it back to onSuccess or onFailure.
            requestHandle= CLIENT.get(modelVideo.getVideoPath(), new FileAsyncHttpResponseHandler(file) {
                private int lastPercentage = 0;
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    mBuilder.setContentText("Failed Download");
                    mBuilder.setProgress(0, 0, false);
                    mBuilder.setOngoing(false);
                    mNotifyManager.notify(id, mBuilder.build());
                    if (file.exists()) {
                        file.delete();
                    }
                    throwable.printStackTrace();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    Intent intent = new Intent(context, VDA.class);
                    intent.putExtra("action",action);
                    // Both "video_id" and "video_model" carry the whole ModelVideo, and "id" tells
                    // the opened screen which notification this is.
                    intent.putExtra("video_id",modelVideo);
                    intent.putExtra("id", id);
                    intent.putExtra("file_name",file.getName());
                    intent.putExtra("video_model",modelVideo);

                    // Uses the handle stored by startAction; it stays null if no call ever passed
                    // one.
                    mDb.addToFav(modelVideo);
                    // The progress notification is removed, then replaced under the same ID by a
                    // new auto-cancelling one whose tap opens VDA with the extras above.
                    mNotifyManager.cancel(id);
                    PendingIntent pIntent = PendingIntent.getActivity(
                            context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "photo.gallery.pro.ANDROID");
                    builder.setContentTitle(file.getName())
                            .setContentText("Download complete")
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            R.mipmap.ic_launcher))
                            .setContentIntent(pIntent)
                            .setProgress(0, 0, false)
                            .setAutoCancel(true);
                    NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    nManager.notify(id, builder.build());
                    // A nonzero action also tells receivers of "photo.gallery.pro.complete" which
                    // file finished.
                    if(action!=0){
                        Intent completeIntent=new Intent("photo.gallery.pro.complete");
                        completeIntent.putExtra("action", action);
                        completeIntent.putExtra("file_name",file.getName());
                        context.sendBroadcast(completeIntent);
                    }

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after onSuccess or onFailure. It drops the entry and tells the progress
                    // listener the download is over.
                    listRunningTask.remove(modelVideo.getVideoID());
                    if(onProgressDownloadInterface!=null)
                        onProgressDownloadInterface.onFinish();
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    // A cancelled request drops its own map entry and its notification, which
                    // covers the entries cancelAllRequest leaves in place.
                    listRunningTask.remove(modelVideo.getVideoID());
                    mNotifyManager.cancel(id);
                }
                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // unknown size: clear the progress bar once, then ignore further updates
                    if(totalSizeModel<=0){
                        if(isSizeUnknown)
                            return;
                        isSizeUnknown=true;
                    }
                    Log.d("mySize",totalSizeModel+"");
                    // Reached only on the first progress call made without a known size; the bar
                    // is removed once.
                    if(isSizeUnknown){
                        mBuilder.setProgress(0, 0, false);
                        mNotifyManager.notify(id, mBuilder.build());
                        return;
                    }

                    try {


                    // Percent comes from the model's size, e.g. 450,000 bytes written of 3,000,000
                    // expected gives 15. Updates happen only when percent rises, so at most once
                    // per point, and 0% is skipped because execute already posted it.
                    int  percent= (int) (bytesWritten * 100 / totalSizeModel);
                        if(lastPercentage<percent){
                            lastPercentage=percent;
                            mBuilder.setProgress(100, percent, false);
                            mNotifyManager.notify(id, mBuilder.build());
                            if(onProgressDownloadInterface!=null)
                                onProgressDownloadInterface.onProgress(percent);
                        }

                    }catch (Exception e){
                        System.out.println(e.toString());
                    }
                }
            });
        }


    }

    /**
     * Expects an ID that isDownloadRunning reports; an unknown ID gives null from remove. The
     * entry is removed right away, so isDownloadRunning turns false before onCancel arrives.
     */
    public static void cancelTask(String videoId) {
        final MyDownloadTask myDownloadTask=listRunningTask.remove(videoId);
        myDownloadTask.cancel(true);
        if (myDownloadTask.getDownloadingFile().exists()) {
            myDownloadTask.getDownloadingFile().delete();
        }
        // Clears the task's notification and deletes the file again after one second, covering
        // writes that land after the cancel.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int id = myDownloadTask.id;
                myDownloadTask.getNotifyManager().cancel(id);
                if (myDownloadTask.getDownloadingFile().exists()) {
                    myDownloadTask.getDownloadingFile().delete();
                }
            }
        }, 1000);
    }

    /**
     * The loop removes no entries itself; each task's onCancel drops its own entry. The partial
     * files are deleted right away.
     */
    public static void cancelAllRequest(final Context context) {
        if(!listRunningTask.isEmpty()){
            Iterator<String> iterator=listRunningTask.keySet().iterator();

            while (iterator.hasNext()){
                String videoId=iterator.next();
                MyDownloadTask myDownloadTask=listRunningTask.get(videoId);
                myDownloadTask.cancel(true);
                if (myDownloadTask.getDownloadingFile().exists()) {
                    myDownloadTask.getDownloadingFile().delete();
                }
            }

            // new Handler() binds to the calling thread's Looper, so this must be called from a
            // Looper thread. One second later cancelAll clears every notification of the app
            // through the given context.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancelAll();
                }
            }, 1000);
        }
    }
}
