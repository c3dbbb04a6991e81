/*
 * Runs video downloads inside an Android service and reports them through notifications.
 * startAction sends an intent whose ModelVideo and action extras onStartCommand hands to
 * startDownload, which creates the target file, starts a MyDownloadTask and records it in a static
 * map keyed by video ID. Each task posts an ongoing notification on the main thread, copies the
 * URL's bytes to the file on a worker thread while updating that notification, then on the main
 * thread drops its map entry and marks the notification complete or failed. Bound clients reach
 * the service through MyBinder to set the start listener, query the map or cancel a download, and
 * onDestroy cancels whatever is still running.
 */
package photo.gallery.pro.NEW;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;

import photo.gallery.pro.R;
import photo.gallery.pro.model.ModelVideo;

public class DownloadIntentService extends Service {

    /**
     * Handed to every binding client; its getService returns this very instance, so callers in the
     * same process can call the public methods directly.
     */
    private final IBinder mBinder = new MyBinder();
    /**
     * Static, so it is shared by every instance of the service and outlives any one of them. An
     * entry lives from startDownload until onPostExecute, cancelTask or onDestroy removes it.
     */
    private static final HashMap<String,MyDownloadTask> listRunningTask =new HashMap<>();
    /**
     * A single listener, replaced by each set call; while it is null, nobody is told that a
     * download started.
     */
    private OnDownloadingStartListener onDownloadingStartListener;
    AsyncHttpClient client = new AsyncHttpClient();
    public interface OnDownloadingStartListener{
        void onDownloadStart(ModelVideo modelVideo);
    }

    /**
     * Each call starts the service, or delivers to the running one, and queues one onStartCommand
     * carrying these two extras. ModelVideo travels as a Serializable extra and is read back with
     * getSerializableExtra.
     */
    public static void  startAction(Context context,ModelVideo modelVideo,int action){
        Intent intent =new Intent(context,DownloadIntentService.class);
        intent.putExtra("video_model",modelVideo);
        intent.putExtra("action",action);
        context.startService(intent);
    }

    public void setOnDownloadingStartListener(OnDownloadingStartListener onDownloadingStartListener) {
        this.onDownloadingStartListener = onDownloadingStartListener;
    }

    /**
     * Local binding only: getService hands back the live service object rather than a proxy, which
     * works only for clients in the same process.
     */
    public class MyBinder extends Binder {
        DownloadIntentService getService()
        {
            return  DownloadIntentService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after the process was killed brings no intent, so no video to download.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        ModelVideo modelVideo= (ModelVideo) intent.getSerializableExtra("video_model");
        // A missing action reads as 0, which onPostExecute treats as "send no completion
        // broadcast".
        int action=intent.getIntExtra("action",0);
        startDownload(modelVideo,action);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("service","onBind");
        return mBinder;

    }

    /**
     * Returns the live static map, not a copy, so a caller's changes alter what the service
     * tracks.
     */
    public HashMap<String, MyDownloadTask> getDownloadingTasksMap() {
        return listRunningTask;
    }

    /**
     * The file name is the text after the last '/', e.g. "a/b/clip.mp4" gives "clip.mp4"; a path
     * with no '/' is used whole, since lastIndexOf returns -1. When Utility.createFile returns
     * null the video is dropped silently, with no task, no map entry and no listener call.
     */
    private void  startDownload(ModelVideo modelVideo,int action){
        File file= Utility.createFile(modelVideo.getVideoPath().substring(modelVideo.getVideoPath().lastIndexOf('/')+1));
        if(file!=null) {
            Log.d("myVideo", modelVideo.getVideoPath());
            MyDownloadTask myDownloadTask=new MyDownloadTask(modelVideo, file,action);
            // execute runs onPreExecute before it returns, so the notification exists before the
            // entry is added, and onPostExecute runs later on the main thread, after the put. A
            // second start for the same video ID replaces the entry while the earlier task keeps
            // running.
            myDownloadTask.execute();
            listRunningTask.put(modelVideo.getVideoID(),myDownloadTask);
            if(onDownloadingStartListener!=null)
            onDownloadingStartListener.onDownloadStart(modelVideo);
        }
    }


    /**
     * One download. onPreExecute, onPostExecute and onCancelled run on the main thread and
     * doInBackground runs on a worker. The notification manager and builder made in onPreExecute
     * are reused by the later steps and by cancelTask through the accessors.
     */
    public class MyDownloadTask extends AsyncTask<Void, Void, Exception>{

        final String fileNameUrl;
        final File file;
        ModelVideo modelVideo;
        /**
         * Optional. onProgress is called from doInBackground, so it runs on the worker thread,
         * while onFinish comes from onPostExecute on the main thread.
         */
        OnProgressDownloadInterface onProgressDownloadInterface;
        int downloaded=0;
        /**
         * Caller-chosen code, passed on to the notification's tap intent and, when nonzero, to the
         * completion broadcast.
         */
        int action;
        /**
         * Every notify call of this task uses this ID, so each update replaces the same
         * notification entry.
         */
        int id=0;
        /**
         * Set by onCancelled, which runs only after doInBackground has ended; the download loop
         * polls isCancelled(), so a cancel stops the copy between reads.
         */
        boolean isCancel=false;

        private MyDownloadTask(ModelVideo modelVideo,File file,int action){
            // Keeps only the last path segment, the file's name.
            this.fileNameUrl=modelVideo.getVideoPath().substring(modelVideo.getVideoPath().lastIndexOf('/')+1);
            this.file=file;
            this.modelVideo=modelVideo;
            this.action=action;
        }
        public void setOnProgressDownloadInterface(OnProgressDownloadInterface onProgressDownloadInterface){
            this.onProgressDownloadInterface=onProgressDownloadInterface;
        }

        @Override
        protected void onCancelled() {
            isCancel=true;
        }

        private NotificationManager mNotifyManager;
        private NotificationCompat.Builder mBuilder;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try
            {
                // A numeric video ID becomes the notification ID; a non-numeric ID falls back to
                // the clock, truncated to int. cancelTask reads it back from the task.
                id= Integer.parseInt(modelVideo.getVideoID());
            }catch (Exception e)
            {
                // The cast keeps only the low 32 bits of the millisecond clock, so this fallback
                // ID can be negative.
                id=(int) System.currentTimeMillis();
            }
            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // On Android O and later the channel must exist before a notification that names it is
            // posted.
            initChannels(mNotifyManager);
            mBuilder = new NotificationCompat.Builder(getApplicationContext(),
                    "photo.gallery.pro.ANDROID");
            mBuilder.setContentTitle(file.getName())
                    .setContentText("Download in progress")
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher))
                    .setSmallIcon(R.mipmap.ic_launcher);
            // A determinate bar at 0 of 100. Ongoing keeps the user from swiping the notification
            // away while the download runs.
            mBuilder.setProgress(100, 0, false);
            mBuilder.setOngoing(true);
            mNotifyManager.notify(id, mBuilder.build());

        }
        /**
         * These accessors let cancelTask and onDestroy act on the task's file and notification
         * from outside.
         */
        File getDownloadingFile()
        {
            return file;
        }

        int getNotificationId()
        {
            return  id;
        }
        NotificationManager getNotifyManager(){
            return  mNotifyManager;
        }
        NotificationCompat.Builder getBuilder(){
            return  mBuilder;
        }

        @Override
        protected Exception doInBackground(Void... voids) {
            try {
                // The video path is requested as it is, still URL-encoded.
                String urlString=modelVideo.getVideoPath();
                Log.d("myUrlMain",urlString);
                URL url = new URL(urlString);
                URLConnection conection = url.openConnection();
                // Set before connect(), so they cover the connect and every read of this
                // connection, which also supplies the stream below.
                conection.setConnectTimeout(20000);
                conection.setReadTimeout(20000);
                conection.connect();
                // used to compute the 0-100% progress
                int lenghtOfFile = conection.getContentLength();
                // A cancel that arrives during the connect stops the task here, before any file
                // data is written. The returned exception is never delivered, because a cancelled
                // task gets onCancelled instead of onPostExecute.
                if(isCancelled()){
                    Log.d("myCancel","beforeInputStream");
                    return  new Exception("Task cancel while downloading file");
                }
                // download the file
                InputStream input = new BufferedInputStream(conection.getInputStream(), 8192);
                OutputStream output = new FileOutputStream(file);

                // Reads go through a 1 KB array over an 8 KB buffered stream.
                byte data[] = new byte[1024];
                long total = 0;

                int count;
                while ((count = input.read(data)) != -1) {
                    if(isCancelled()){
                        Log.d("myCancel","afterInputStream");
                        // Both streams are closed before returning, so the partial file is
                        // released for the deletion done by cancelTask or onDestroy.
                        output.close();
                        input.close();
                        return  new Exception("Task cancel while downloading file");
                    }
                    total += count;

                    output.write(data, 0, count);

                    // total is a long, so total*100 cannot overflow an int for large files. For a
                    // 5,000,000-byte file, after 500,000 bytes percent is 10 and the notification
                    // and listener are updated; this repeats on every read while percent stays on
                    // a multiple of ten.
                    int percent = (int) ((total * 100) / lenghtOfFile);
                    if(percent%10==0){
                        mBuilder.setProgress(100, percent, false);
                        mNotifyManager.notify(id, mBuilder.build());
                        if(onProgressDownloadInterface!=null)
                            onProgressDownloadInterface.onProgress(percent);
                    }

                }
                output.flush();
                output.close();
                input.close();
                return  null;

            } catch (Exception  e) {
                e.printStackTrace();
                // Any failure, such as a bad URL, a timeout or an I/O error, is returned rather
                // than thrown, so onPostExecute tells failure from success by checking for null.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);

            // Runs only after an uncancelled run has ended. Dropping the entry first makes
            // isDownloadRunning false for this ID from here on.
            listRunningTask.remove(modelVideo.getVideoID());
            if(e==null){
                Log.d("myReceiver","OnpostExecute");
                Intent resultIntent = new Intent(DownloadIntentService.this,NotificationClickReceiver.class);
                resultIntent.putExtra("action",action);
                resultIntent.putExtra("id",id);
                resultIntent.putExtra("file_name",file.getName());
                // Using the clock as the request code gives each completion its own PendingIntent,
                // so one finished download's extras do not overwrite another's.
                PendingIntent pending= PendingIntent.getBroadcast(DownloadIntentService.this,(int) System.currentTimeMillis(), resultIntent, 0);
                mBuilder.setContentText("Download complete");
                // Progress 0 of 0 removes the bar, and ongoing false lets the user dismiss the
                // notification.
                mBuilder.setProgress(0, 0, false);
                mBuilder.setContentIntent(pending);
                mBuilder.setOngoing(false);
                mNotifyManager.notify(id, mBuilder.build());
                // Action 0, the default when the start intent had none, sends no completion
                // broadcast.
                if(action!=0){
                    Intent completeIntent=new Intent("photo.gallery.pro.complete");
                    completeIntent.putExtra("action", action);
                    completeIntent.putExtra("file_name",file.getName());
                    sendBroadcast(completeIntent);
                }

            }else{
                mBuilder.setContentText("Failed Download");
                mBuilder.setProgress(0, 0, false);
                mBuilder.setOngoing(false);
                mNotifyManager.notify(id, mBuilder.build());
                // The partial or empty file is removed, so a failed download leaves no file
                // behind.
                if(file.exists()){
                    file.delete();
                }
            }
            // Called after both success and failure, but not after a cancel, because a cancel
            // skips onPostExecute.
            if(onProgressDownloadInterface!=null){
                onProgressDownloadInterface.onFinish();
            }
        }
    }

    /**
     * Channels exist only from Android O on, so earlier versions return at once. Creating the
     * channel again with the same ID keeps the existing one, which is why every task can call
     * this.
     */
    public void initChannels(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel("photo.gallery.pro.ANDROID",
                "Download",
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("Video Download");
        notificationManager.createNotificationChannel(channel);
    }

    @Override
    public void onDestroy() {
        Log.d("myService","onDestroyed");
        // Cancels every task, deletes its partial file and drops its entry: a cancelled task never
        // reaches onPostExecute, which would remove it.
        if(!listRunningTask.isEmpty()){
            Iterator<String> iterator=listRunningTask.keySet().iterator();
            while (iterator.hasNext()){
                String videoId=iterator.next();
                MyDownloadTask myDownloadTask=listRunningTask.get(videoId);
                // cancel(true) interrupts the worker thread, and doInBackground sees isCancelled
                // on its next read.
                myDownloadTask.cancel(true);
                if (myDownloadTask.getDownloadingFile().exists()) {
                    myDownloadTask.getDownloadingFile().delete();
                }
                // Removing through the iterator avoids a ConcurrentModificationException on the
                // key set.
                iterator.remove();
            }

            // This Handler posts to the main looper, because onDestroy runs on the main thread.
            // One second later cancelAll clears the app's notifications, including progress
            // entries posted after the cancel.
            new Handler().postDelayed(new CancelNotificationsTask(), 1000);
        }
        super.onDestroy();
    }


    /**
     * Clears every notification this app has posted, not only the download ones.
     */
    class CancelNotificationsTask implements Runnable {
        public void run() {
            NotificationManager nm=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
        }
    }

    /**
     * Expects an ID that isDownloadRunning reports; for an unknown ID, remove returns null. The
     * entry has to be removed here because a cancelled task never reaches onPostExecute.
     */
    public void cancelTask(String videoId) {
        MyDownloadTask myDownloadTask=listRunningTask.remove(videoId);
        myDownloadTask.cancel(true);
        if (myDownloadTask.getDownloadingFile().exists()) {
            myDownloadTask.getDownloadingFile().delete();
        }
        // After a delay, clears the task's notification and deletes the file again, because a read
        // still in progress may have recreated it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int id = myDownloadTask.getNotificationId();
                myDownloadTask.getNotifyManager().cancel(id);
                if (myDownloadTask.getDownloadingFile().exists()) {
                    myDownloadTask.getDownloadingFile().delete();
                }
            }
        }, 1000);
    }

    /**
     * True from startDownload until the task finishes, is cancelled, or the service is destroyed.
     */
    public boolean isDownloadRunning(String videoId) {
        return  DownloadIntentService.listRunningTask.containsKey(videoId);
    }

    public MyDownloadTask getDownloadingTask(String videoId) {
        return DownloadIntentService.listRunningTask.get(videoId);
    }
}
