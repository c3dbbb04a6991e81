/*
 * Full-screen video player that plays one entry of a shared list, chosen by an index in a
 * "video_info" bundle, or else a URI taken from the launching intent's data. Playback starts from
 * the surface: surfaceCreated builds and synchronously prepares a MediaPlayer, onPrepared picks an
 * orientation from the frame shape and starts it, and the controller view then drives play, pause,
 * seek, zoom and rotation through the listener methods here. The index, path, title and URI are
 * shared state that loadNextVideo and loadPreviousVideo move and setUpMediaPlayer reads.
 * Screen-off broadcasts and the pause and stop lifecycle steps all pause through the controller
 * and then show it.
 */
package photo.gallery.pro.data;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import photo.gallery.pro.R;
import photo.gallery.pro.VDP.ResizeSurfaceView;
import photo.gallery.pro.VDP.ScreenUtil;
import photo.gallery.pro.VDP.VideoControllerView;
import photo.gallery.pro.VDP.utility;
import photo.gallery.pro.data.Model.VideoModel;

public class VPAA extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, VideoControllerView.MediaPlayerControlListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener {

    ResizeSurfaceView resizeSurfaceview_videoSurface;
    VideoControllerView videocontrollerView;
    MediaPlayer mediaPlayer;
    private String str_videoPath;
    private Uri uri_videoUri;
    private String str_videoTitle;
    /**
     * Set only in onPrepared, so both stay zero until a video has been prepared;
     * onVideoSizeChanged and onConfigurationChanged use that zero as a gate.
     */
    private int video_width, video_height;
    private View videoContainer;
    /**
     * True once a video has ended with repeat off; start and onPrepared clear it, and isComplete
     * reports it to the controller.
     */
    private boolean b_Complete;
    /**
     * Position in videos_List; the bounds checks in loadNextVideo and loadPreviousVideo keep it a
     * valid index.
     */
    private int video_index,id;
    private Activity activity;
    /**
     * Sizing mode handed to adjustSize; changeScreenSize replaces it, and onConfigurationChanged
     * and zoomVideo reuse it.
     */
    private String screen_size = "Fit Screen";
    /**
     * Starts empty, so when the activity is opened by a bare URI, next and previous do nothing:
     * with size 0, (0+1) < 0 is false.
     */
    private List<VideoModel> videos_List = new ArrayList<>();
    private View loading_View;
    public RelativeLayout rlProVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);
        activity = this;
        Bundle extras = getIntent().getBundleExtra("video_info");
        if (extras != null) {
            // Assigning shares the static list object itself, so changes made to it elsewhere show
            // up here.
            videos_List = VideoList.user_list;
            video_index = extras.getInt("video_index");
            str_videoPath = videos_List.get(video_index).getPath();
            str_videoTitle = videos_List.get(video_index).getPath();
            // The title is the last path segment, e.g. "/sdcard/Movies/a.mp4" gives "a.mp4"; a
            // path with no slash gives lastIndexOf -1, so the whole string is kept.
            str_videoTitle = str_videoTitle.substring(str_videoTitle.lastIndexOf("/") + 1);
            if (str_videoPath != null && !str_videoPath.isEmpty()) {
                uri_videoUri = utility.getVideoContentUri(this, new File(str_videoPath));
            } else {
                finish();
            }
        } else {
            // Opened from an outside intent: only this URI plays, and the list stays empty.
            uri_videoUri = getIntent().getData();
        }
        resizeSurfaceview_videoSurface = (ResizeSurfaceView) findViewById(R.id.resizevideoSurface);

        videoContainer = findViewById(R.id.rl_video_container);
        loading_View = findViewById(R.id.progress_loading);
        TextView tvMessage = findViewById(R.id.tvMessage);
        tvMessage.setText(Html.fromHtml("Get Update Version For Video Player <b>(No Ads Or Without Ads)</b>"));
        rlProVersion = (RelativeLayout) findViewById(R.id.rlProVersion);
        // Registering this callback is what starts playback, since surfaceCreated is where the
        // player is first set up.
        resizeSurfaceview_videoSurface.getHolder().addCallback(this);
        videoContainer.setOnClickListener(new mainViewOnClick());
        screenOffReceiver = new BroadcastReceiver() {

            public void onReceive(Context context, Intent intent) {
                // Check action just to be on the safe side.
                Log.i("[BroadcastReceiver]", "MyReceiver");
                // Only the screen-off action pauses; the null check covers broadcasts that arrive
                // before the controller is built or after back cleared it.
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    Log.i("[BroadcastReceiver]", "Screen OFF");
                    Log.e("Phone Incomming", "Screen Off");
                    if (videocontrollerView != null) {
                        videocontrollerView.doPause();
                        videocontrollerView.show();
                    }
                }
            }

        };
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        phoneStateListener = new PhoneStateListener() {

            public void onCallStateChanged(int state, String incomingNumber) {
                // Only the ringing state pauses; off-hook and idle states just fall through to the
                // superclass.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    //Incoming call: pause video
                    Log.e("Phone Incomming", "Yuup");
                    if (videocontrollerView != null) {
                        videocontrollerView.doPause();
                        videocontrollerView.show();
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }

        };

    }


    BroadcastReceiver screenOffReceiver;
    PhoneStateListener phoneStateListener;


    /**
     * Called once per activity lifetime, matching the single registration in onCreate; the player
     * kept paused for the surface is released here.
     */
    @Override
    protected void onDestroy() {
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
        }
        resetPlayer();
        super.onDestroy();
    }

    /**
     * While the controller is locked, back is swallowed. With no controller, as after a video
     * that failed to load, back leaves.
     */
    @Override
    public void onBackPressed() {
        if (videocontrollerView != null) {
            if (!videocontrollerView.isLocked()) {
                // Stops and releases directly, then clears the controller, so a later
                // surfaceDestroyed takes its reset branch, which handles an already-null player.
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                videocontrollerView = null;
                super.onBackPressed();
            }
        } else {
            resetPlayer();
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        // The same pause runs in onPause and again here, leaving the controller visible when the
        // activity comes back.
        if (videocontrollerView != null) {
            videocontrollerView.doPause();
            videocontrollerView.show();
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        if (videocontrollerView != null) {
            videocontrollerView.doPause();
            videocontrollerView.show();
        }
        super.onPause();
    }

    private void setUpMediaPlayer() {
        // Releases any earlier player first, so switching videos never leaves two players holding
        // the surface.
        resetPlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnVideoSizeChangedListener(this);
        boolean ready = false;
        // The first call builds the controller; later calls from loadVideo reuse the existing one
        // and only rebuild the player.
        if (videocontrollerView == null) {
            loading_View.setVisibility(View.VISIBLE);
            try {
                mediaPlayer.setDataSource(this, uri_videoUri);
                // prepare blocks until the source is ready; if any step throws, the remaining
                // steps are skipped and ready stays false.
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setDisplay(resizeSurfaceview_videoSurface.getHolder());
                // The controller is built with this activity as its listener, so its buttons and
                // gestures call back into pause, start, seekTo, zoomVideo and the other overrides
                // here.
                videocontrollerView = (new VideoControllerView.Builder(this, this))
                        .withVideoTitle(str_videoTitle)
                        .withVideoSurfaceView(resizeSurfaceview_videoSurface)
                        .canControlBrightness(true)
                        .canControlVolume(true)
                        .canSeekVideo(true)
                        .build((ViewGroup) findViewById(R.id.frame_videoSurfaceViewContainer));
                ready = true;
            } catch (IllegalArgumentException | IllegalStateException e) {
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        } else {
            loading_View.setVisibility(View.VISIBLE);
            try {
                mediaPlayer.setDataSource(this, uri_videoUri);
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setDisplay(resizeSurfaceview_videoSurface.getHolder());
                ready = true;
            } catch (IllegalArgumentException e) {
            } catch (IllegalStateException e) {
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        // A video that cannot be opened or prepared never reaches onPrepared: say so.
        if (!ready) {
            loading_View.setVisibility(View.GONE);
            Toast.makeText(this, "Can't play this video", Toast.LENGTH_SHORT).show();
        }
    }

    public void loadNextVideo() {
        // E.g. with 5 videos at index 4, 5 < 5 is false, so the last video stays current.
        if ((video_index + 1) < videos_List.size()) {
            video_index = video_index + 1;
            loadVideo();
        }
    }

    public void loadPreviousVideo() {
        // At index 0, -1 >= 0 fails and nothing reloads.
        if ((video_index - 1) >= 0) {
            video_index = video_index - 1;
            loadVideo();
        }
    }

    /**
     * Requires the controller to exist already, since it sets the title before setUpMediaPlayer
     * rebuilds the player.
     */
    private void loadVideo() {
        str_videoPath = videos_List.get(video_index).getPath();
        str_videoTitle = videos_List.get(video_index).getPath();
        str_videoTitle = str_videoTitle.substring(str_videoTitle.lastIndexOf("/") + 1);
        uri_videoUri = utility.getVideoContentUri(this, new File(str_videoPath));
        videocontrollerView.setVideoTitle(str_videoTitle);
        setUpMediaPlayer();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Sizes to the container's current bounds with the fixed "Fit Screen" mode, not with
        // screen_size, and only after onPrepared has recorded a frame size.
        if (video_height > 0 && video_width > 0) {
            resizeSurfaceview_videoSurface.adjustSize(videoContainer.getWidth(), videoContainer.getHeight(), mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), "Fit Screen");
            resizeSurfaceview_videoSurface.saveMinMaxVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration new_config) {
        super.onConfigurationChanged(new_config);
        if (video_width > 0 && video_height > 0) {
            // Passes device pixel dimensions as the target and the surface's current width and
            // height as the source, with the mode the user last chose.
            resizeSurfaceview_videoSurface.adjustSize(ScreenUtil.getDeviceWidth(this, "pixel"), ScreenUtil.getDeviceHeight(this, "pixel"), resizeSurfaceview_videoSurface.getWidth(), resizeSurfaceview_videoSurface.getHeight(), screen_size);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touches unconsumed at the activity level; taps on the container
        // reach mainViewOnClick instead.
        return false;
    }

    private void resetPlayer() {
        if (mediaPlayer != null) {
            // Nulling after release is what the null checks in the getters and in surfaceCreated
            // depend on to treat the player as absent.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        // On first creation the player is built; when the surface returns after surfaceDestroyed
        // paused the kept player, only the display is reattached, with no second prepare.
        if (mediaPlayer == null) {
            setUpMediaPlayer();
        } else {
            mediaPlayer.setDisplay(resizeSurfaceview_videoSurface.getHolder());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        // Without a controller (failed load, or after back) the player is released; with one, it
        // is only paused so surfaceCreated can reattach it.
        if (videocontrollerView == null) {
            resetPlayer();
        } else if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        loading_View.setVisibility(View.GONE);
        resizeSurfaceview_videoSurface.setVisibility(View.VISIBLE);
        b_Complete = false;
        video_height = mediaplayer.getVideoHeight();
        video_width = mediaplayer.getVideoWidth();
        // E.g. 1920x1080 requests landscape, while 1080x1920 or a square 720x720 requests
        // portrait, because the test is strictly greater.
        if (video_width > video_height) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        mediaPlayer.start();
        // Dereferences the controller, which setUpMediaPlayer builds in the same try block before
        // ready is set.
        videocontrollerView.togglePausePlay();
    }

    @Override
    public int getBufferPercentage() {
        // Reports no buffering progress, whatever the source is.
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        // These getters return 0 or false while no player exists, e.g. between resetPlayer and the
        // next setup, or after back.
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    @Override
    public boolean isComplete() {
        return b_Complete;
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            // Checking isPlaying first means a player that is already paused, stopped or idle is
            // not asked to pause again.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                ShowDialogFBNative();
            }
        }
    }

    @Override
    public void seekTo(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            // Clears the completion flag so that restarting after the last video ended no longer
            // reports completion.
            b_Complete = false;
        }
    }

    @Override
    public boolean isLandscape() {
        // Compares the requested orientation, not the current one; until onPrepared or a toggle
        // has set it, this is false.
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    @Override
    public void toggleRotateScreen() {
        if (isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            // The banner is hidden in portrait and shown on turning to landscape only when nothing
            // is playing.
            if (rlProVersion != null)
                rlProVersion.setVisibility(View.GONE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            if (rlProVersion != null) {
                if (!isPlaying()) {
                    rlProVersion.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    @Override
    public void changeScreenSize(String screenSize) {
        screen_size = screenSize;
        // Uses the frame size from onPrepared; before then, both values are zero.
        resizeSurfaceview_videoSurface.adjustSize(ScreenUtil.getDeviceWidth(this, "pixel"), ScreenUtil.getDeviceHeight(this, "pixel"), video_width, video_height, screen_size);
    }

    @Override
    public void zoomVideo(String act) {
        resizeSurfaceview_videoSurface.zoomVideo(ScreenUtil.getDeviceWidth(this, "pixel"), ScreenUtil.getDeviceHeight(this, "pixel"), mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), screen_size, act);
        // Shows the zoom percentage that results from this step as transient info on the
        // controller.
        videocontrollerView.showInfo(resizeSurfaceview_videoSurface.getZoomPercentage() + "%");
    }

    @Override
    public void exit() {
        resetPlayer();
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!videocontrollerView.getRepeat()) {
            // Stays set at the last video; the next one's onPrepared clears it.
            b_Complete = true;
            loadNextVideo();
            videocontrollerView.show();
        } else {
            // With repeat on, a player that is not looping is started again, which replays it from
            // the beginning after completion.
            if (mp.isLooping()) {
                mp.stop();
            } else {
                mp.start();
            }
        }
    }

    /**
     * A tap on the video container shows or hides the controller, and is ignored until the
     * controller exists.
     */
    class mainViewOnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (videocontrollerView != null)
                videocontrollerView.toggleControllerView();
        }
    }

    private void ShowDialogFBNative() {
    }
}
