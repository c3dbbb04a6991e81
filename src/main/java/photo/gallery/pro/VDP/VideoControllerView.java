/*
 * Playback overlay that drives a player only through MediaPlayerControlListener and never handles
 * the media itself. The Builder collects the activity, listener, surface and gesture switches.
 * build then inflates the layout, wires the buttons, adds the view over the anchor and shows it.
 * One main-looper Handler carries the shared timing: mFadeOut hides the bars after a timeout,
 * mShowProgress refreshes the seek bar each second while playing and shown, and mHideInfo clears
 * the label. Touches pass through a GestureDetector into mGesture, chosen once per swipe and
 * applied until the lift. mLocked mutes buttons but unlock, seek-bar moves and swipes.
 */
package photo.gallery.pro.VDP;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import photo.gallery.pro.R;
import photo.gallery.pro.data.Adpter.VideoAdapter;

/**
 * Playback controls laid over the player's surface container: a top bar (exit, title, lock,
 * rotate), a bottom bar (seek bar with times, zoom out, previous, play/pause, next, zoom in,
 * repeat, screen size), an unlock button shown while locked and an info label. The view fills the
 * container and also takes its touches: a tap shows or hides the controls, a vertical swipe on the
 * left/right half sets brightness/volume and a horizontal swipe seeks, as the Builder allows.
 */
public class VideoControllerView extends FrameLayout {

    /**
     * What the controller asks of the player screen.
     */
    public interface MediaPlayerControlListener {
        /**
         * Expected as 0 to 100; setProgress multiplies it by 10 to fit the 0 to 1000 seek bar.
         */
        int getBufferPercentage();

        int getCurrentPosition();

        /**
         * Milliseconds, like getCurrentPosition. A duration of 0 or less leaves the bar at 0 and
         * turns the seek swipe off.
         */
        int getDuration();

        boolean isPlaying();

        /**
         * Read only when resuming: a finished video is sought to 0 before start.
         */
        boolean isComplete();

        void pause();

        void seekTo(int position);

        void start();

        boolean isLandscape();

        void toggleRotateScreen();

        /**
         * Receives one of the SCREEN_SIZES values as the screen-size button cycles.
         */
        void changeScreenSize(String screenSize);

        /**
         * act is Constants.ZOOM_IN or Constants.ZOOM_OUT, from the zoom buttons.
         */
        void zoomVideo(String act);

        /**
         * Called after all of the handler's pending callbacks have been dropped.
         */
        void exit();

        void loadNextVideo();

        void loadPreviousVideo();
    }

    public static class Builder {
        private final Activity activity;
        private final MediaPlayerControlListener listener;
        /**
         * Empty rather than null, so the title view still gets text when withVideoTitle is never
         * called.
         */
        private String title = "";
        /**
         * May stay null; the swipe check then skips its visibility test.
         */
        private ResizeSurfaceView surfaceView;
        /**
         * Each gesture kind is on unless the Builder turns it off.
         */
        private boolean canControlBrightness = true;
        private boolean canControlVolume = true;
        private boolean canSeekVideo = true;

        public Builder(Activity activity, MediaPlayerControlListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        public Builder withVideoTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withVideoSurfaceView(ResizeSurfaceView surfaceView) {
            this.surfaceView = surfaceView;
            return this;
        }

        public Builder canControlBrightness(boolean canControlBrightness) {
            this.canControlBrightness = canControlBrightness;
            return this;
        }

        public Builder canControlVolume(boolean canControlVolume) {
            this.canControlVolume = canControlVolume;
            return this;
        }

        public Builder canSeekVideo(boolean canSeekVideo) {
            this.canSeekVideo = canSeekVideo;
            return this;
        }

        /**
         * Adds the controller over the whole of anchor (the surface's container) and shows it.
         */
        public VideoControllerView build(ViewGroup anchor) {
            return new VideoControllerView(this, anchor);
        }
    }

    /**
     * Milliseconds the bars stay up after show().
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    /**
     * Milliseconds the info label stays up after the latest showInfo.
     */
    private static final int INFO_TIMEOUT = 1500;
    private static final int SEEK_RANGE = 120000; // ms sought by a swipe over the whole width
    /**
     * Cycled by the screen-size button. The index starts at 0 (Fit), so the first press picks
     * Stretch.
     */
    private static final String[] SCREEN_SIZES = {Constants.FIT_SCREEN, Constants.STRETCH_SCREEN,
            Constants.CROP_SCREEN, Constants.PERCENT_100};
    /**
     * GESTURE_OFF marks a swipe whose kind is decided but turned off, so its later moves do
     * nothing instead of choosing again.
     */
    private static final int GESTURE_NONE = 0, GESTURE_OFF = 1, GESTURE_BRIGHTNESS = 2,
            GESTURE_VOLUME = 3, GESTURE_SEEK = 4;

    private final Activity mActivity;
    private final MediaPlayerControlListener mPlayer;
    private final ResizeSurfaceView mSurfaceView;
    private final boolean mCanControlBrightness, mCanControlVolume, mCanSeekVideo;
    /**
     * Main-looper handler: every runnable here runs on the UI thread, and
     * removeCallbacksAndMessages(null) clears them all at once.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AudioManager mAudioManager;
    private final GestureDetector mGestureDetector;

    private View mTopBar, mBottomBar, mUnlockButton;
    private TextView mTitle, mInfo, mCurrentTime, mEndTime, mScreenSizeButton;
    private ImageButton mPauseButton, mRepeatButton;
    private SeekBar mSeekBar;

    /**
     * While mDragging is set, the seek bar's thumb belongs to the user, and setProgress leaves it
     * alone.
     */
    private boolean mShowing, mDragging, mLocked, mRepeat;
    /**
     * Index into SCREEN_SIZES of the mode last sent to the player.
     */
    private int mScreenSizeIndex;
    private int mGesture = GESTURE_NONE;
    /**
     * Captured when a swipe starts. Each move applies its total offset from the press point to
     * these values, not a step from the last move.
     */
    private float mDownX, mDownY, mStartBrightness;
    /**
     * mSeekTarget is the position sought only when the finger lifts.
     */
    private int mStartVolume, mStartPosition, mSeekTarget;

    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable mHideInfo = new Runnable() {
        @Override
        public void run() {
            mInfo.setVisibility(GONE);
        }
    };

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            int position = setProgress();
            if (!mDragging && mShowing && mPlayer.isPlaying()) {
                // Waits until the next whole second of playback: at 12,340 ms it waits 660 ms. The
                // loop stops on its own once dragging, hidden or not playing, and show() restarts
                // it.
                mHandler.postDelayed(this, 1000 - (position % 1000));
            }
        }
    };

    private VideoControllerView(Builder builder, ViewGroup anchor) {
        super(builder.activity);
        mActivity = builder.activity;
        mPlayer = builder.listener;
        mSurfaceView = builder.surfaceView;
        mCanControlBrightness = builder.canControlBrightness;
        mCanControlVolume = builder.canControlVolume;
        mCanSeekVideo = builder.canSeekVideo;
        mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        mGestureDetector = new GestureDetector(mActivity, new GestureListener());
        // With this view as parent and attach true, the layout's views become children of this
        // FrameLayout before initControllerView looks them up.
        LayoutInflater.from(mActivity).inflate(R.layout.video_controller, this, true);
        initControllerView();
        setVideoTitle(builder.title);
        // Match-parent params make the view cover the whole anchor, so it receives the touches
        // over the video.
        anchor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        show();
    }

    private void initControllerView() {
        mTopBar = findViewById(R.id.vc_top_bar);
        mBottomBar = findViewById(R.id.vc_bottom_bar);
        mUnlockButton = findViewById(R.id.vc_unlock);
        mTitle = findViewById(R.id.vc_title);
        mInfo = findViewById(R.id.vc_info);
        mCurrentTime = findViewById(R.id.vc_time_current);
        mEndTime = findViewById(R.id.vc_time_total);
        mScreenSizeButton = findViewById(R.id.vc_screen_size);
        mPauseButton = findViewById(R.id.vc_pause);
        mRepeatButton = findViewById(R.id.vc_repeat);
        mSeekBar = findViewById(R.id.vc_seekbar);
        // 1000 steps, so progress is per mille of the duration: 30,000 ms of 120,000 reads 250.
        mSeekBar.setMax(1000);
        mSeekBar.setOnSeekBarChangeListener(mSeekListener);
        // Each of these ids must exist in the layout, or findViewById returns null and
        // setOnClickListener throws.
        int[] buttons = {R.id.vc_exit, R.id.vc_lock, R.id.vc_rotate, R.id.vc_unlock, R.id.vc_zoom_out,
                R.id.vc_previous, R.id.vc_pause, R.id.vc_next, R.id.vc_zoom_in, R.id.vc_repeat, R.id.vc_screen_size};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(mClickListener);
        }
    }

    /**
     * While locked only the unlock button answers.
     */
    private final OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // While locked, every id but unlock returns here, so show() is not called for it.
            if (mLocked && id != R.id.vc_unlock) {
                return;
            }
            switch (id) {
                case R.id.vc_exit:
                    // Pending fade, progress and info callbacks are dropped before exit. The
                    // return skips show(), so nothing is posted again.
                    mHandler.removeCallbacksAndMessages(null);
                    mPlayer.exit();
                    return;
                case R.id.vc_lock:
                case R.id.vc_unlock:
                    // One case serves both buttons: lock sets true, unlock sets false.
                    mLocked = id == R.id.vc_lock;
                    showInfo(getContext().getString(mLocked ? R.string.vc_locked : R.string.vc_unlocked));
                    break;
                case R.id.vc_rotate:
                    mPlayer.toggleRotateScreen();
                    break;
                case R.id.vc_zoom_out:
                    mPlayer.zoomVideo(Constants.ZOOM_OUT);
                    break;
                case R.id.vc_zoom_in:
                    mPlayer.zoomVideo(Constants.ZOOM_IN);
                    break;
                case R.id.vc_previous:
                    mPlayer.loadPreviousVideo();
                    break;
                case R.id.vc_next:
                    mPlayer.loadNextVideo();
                    break;
                case R.id.vc_pause:
                    doPauseResume();
                    break;
                case R.id.vc_repeat:
                    mRepeat = !mRepeat;
                    mRepeatButton.setImageResource(mRepeat ? R.drawable.vc_ic_repeat_on : R.drawable.vc_ic_repeat_off);
                    showInfo(getContext().getString(mRepeat ? R.string.vc_repeat_on : R.string.vc_repeat_off));
                    break;
                case R.id.vc_screen_size:
                    // Wraps around: from 100% (index 3) back to Fit (index 0).
                    mScreenSizeIndex = (mScreenSizeIndex + 1) % SCREEN_SIZES.length;
                    String screenSize = SCREEN_SIZES[mScreenSizeIndex];
                    mScreenSizeButton.setText(screenSize);
                    mPlayer.changeScreenSize(screenSize);
                    showInfo(screenSize);
                    break;
            }
            // Each handled click restarts the fade timer. After lock or unlock, this also swaps
            // the bars for the unlock button, or back.
            show();
        }
    };

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // A timeout of 0 keeps the controls up while the thumb is held. Stopping mShowProgress
            // keeps the loop from moving the thumb.
            show(0);
            mDragging = true;
            mHandler.removeCallbacks(mShowProgress);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (!fromUser || mLocked) {
                return;
            }
            // Long math avoids int overflow, since 7,200,000 ms times 1000 passes
            // Integer.MAX_VALUE; progress 500 of a 60,000 ms video gives 30,000.
            int position = (int) ((long) mPlayer.getDuration() * progress / 1000L);
            // Seeks on every change while dragging, not only on release.
            mPlayer.seekTo(position);
            mCurrentTime.setText(VideoAdapter.toFormattedTime(position));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            // Restores the normal timeout and restarts the progress loop.
            show();
        }
    };

    /**
     * Shows the controls (only the unlock button while locked) for a few seconds.
     */
    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    private void show(int timeout) {
        mShowing = true;
        // While locked, only the unlock button shows.
        mTopBar.setVisibility(mLocked ? GONE : VISIBLE);
        mBottomBar.setVisibility(mLocked ? GONE : VISIBLE);
        mUnlockButton.setVisibility(mLocked ? VISIBLE : GONE);
        setProgress();
        togglePausePlay();
        // Removing before posting keeps a single progress loop however often show() is called.
        mHandler.removeCallbacks(mShowProgress);
        mHandler.post(mShowProgress);
        mHandler.removeCallbacks(mFadeOut);
        // A timeout of 0 or less leaves the controls up until hide() or the next show().
        if (timeout > 0) {
            mHandler.postDelayed(mFadeOut, timeout);
        }
    }

    public void hide() {
        mShowing = false;
        mTopBar.setVisibility(GONE);
        mBottomBar.setVisibility(GONE);
        mUnlockButton.setVisibility(GONE);
        // mHideInfo stays posted, so a showing info label still clears on time.
        mHandler.removeCallbacks(mShowProgress);
        mHandler.removeCallbacks(mFadeOut);
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void toggleControllerView() {
        if (mShowing) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Pauses if playing (never resumes) and updates the play/pause button.
     */
    public void doPause() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        togglePausePlay();
    }

    private void doPauseResume() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            // A finished video is sought to 0 first, so play starts it again from the beginning.
            if (mPlayer.isComplete()) {
                mPlayer.seekTo(0);
            }
            mPlayer.start();
        }
        // Reads the player's state again, so the button matches whichever branch ran.
        togglePausePlay();
    }

    /**
     * Brings the play/pause button in step with the player: pause while playing, else play.
     */
    public void togglePausePlay() {
        boolean playing = mPlayer.isPlaying();
        mPauseButton.setImageResource(playing ? R.drawable.vc_ic_pause : R.drawable.vc_ic_play);
        mPauseButton.setContentDescription(getContext().getString(playing ? R.string.vc_pause : R.string.vc_play));
    }

    public void setVideoTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * Shows text in the middle of the video for a moment.
     */
    public void showInfo(String text) {
        mInfo.setText(text);
        mInfo.setVisibility(VISIBLE);
        // Reposting restarts the timer, so back-to-back messages each last INFO_TIMEOUT from the
        // latest one.
        mHandler.removeCallbacks(mHideInfo);
        mHandler.postDelayed(mHideInfo, INFO_TIMEOUT);
    }

    public boolean getRepeat() {
        return mRepeat;
    }

    public boolean isLocked() {
        return mLocked;
    }

    private int setProgress() {
        // While dragging, the bar is left to the user's thumb, and 0 is returned.
        if (mDragging) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        // Long math; 45,000 of 90,000 ms gives 500.
        mSeekBar.setProgress(duration > 0 ? (int) (1000L * position / duration) : 0);
        // Buffer percent scaled to the 0 to 1000 bar: 40% gives 400.
        mSeekBar.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
        mCurrentTime.setText(VideoAdapter.toFormattedTime(position));
        mEndTime.setText(VideoAdapter.toFormattedTime(duration));
        return position;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first, for taps and scrolls. The lift is handled here
        // because the detector has no end-of-scroll callback.
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mGesture == GESTURE_SEEK) {
                // The seek is made once, on lift, to the last target shown, not during the swipe.
                mPlayer.seekTo(mSeekTarget);
                show();
            }
            mGesture = GESTURE_NONE;
        }
        // Always true, so this view keeps receiving the rest of each touch stream.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops every pending runnable, so none runs after the view leaves the window.
        mHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Each press clears the kind, so the next swipe chooses again.
            mGesture = GESTURE_NONE;
            mDownX = e.getX();
            mDownY = e.getY();
            // Returning true lets the detector go on to report scrolls and taps for this press.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Also works while locked, where show() brings up only the unlock button.
            toggleControllerView();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            int width = getWidth(), height = getHeight();
            // No swipe while locked, before layout (zero size) or while the surface is hidden.
            if (mLocked || width == 0 || height == 0
                    || (mSurfaceView != null && mSurfaceView.getVisibility() != VISIBLE)) {
                return false;
            }
            // Offsets are measured from the press point, not from the previous move.
            float deltaX = e2.getX() - mDownX;
            float deltaY = mDownY - e2.getY(); // upwards is positive
            if (mGesture == GESTURE_NONE) {
                startGesture(deltaX, deltaY);
            }
            switch (mGesture) {
                case GESTURE_BRIGHTNESS:
                    // A swipe over the whole height changes brightness by 1.0: from 0.4, half the
                    // height upward gives 0.9, before setBrightness clamps it.
                    setBrightness(mStartBrightness + deltaY / height);
                    break;
                case GESTURE_VOLUME:
                    int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // A full-height swipe spans the whole range: with max 15 and start 5, a third
                    // of the height upward gives 10, clamped to 0 to max.
                    int volume = Math.max(0, Math.min(max, mStartVolume + Math.round(deltaY / height * max)));
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    // Shown as a percent of max using integer division: 10 of 15 gives 66.
                    showInfo(getContext().getString(R.string.vc_volume, max > 0 ? volume * 100 / max : 0));
                    break;
                case GESTURE_SEEK:
                    int duration = mPlayer.getDuration();
                    // A full-width swipe moves SEEK_RANGE ms, or the whole duration for shorter
                    // videos: in a 60,000 ms video, half the width to the right adds 30,000.
                    int target = mStartPosition + (int) (deltaX / width * Math.min(duration, SEEK_RANGE));
                    // Clamped to 0 to duration, so a swipe can't target before the start or past
                    // the end.
                    mSeekTarget = Math.max(0, Math.min(duration, target));
                    showInfo(VideoAdapter.toFormattedTime(mSeekTarget) + " / " + VideoAdapter.toFormattedTime(duration));
                    break;
            }
            return true;
        }
    }

    /**
     * Picks the swipe's kind from its first move: mostly sideways seeks, mostly upright sets
     * brightness on the left half and volume on the right half; a kind the Builder turned off
     * leaves the whole swipe unused.
     */
    private void startGesture(float deltaX, float deltaY) {
        // Set to OFF first, so a kind that is turned off still marks the swipe as decided.
        mGesture = GESTURE_OFF;
        // Equal offsets go to the upright branch.
        if (Math.abs(deltaX) > Math.abs(deltaY)) {
            if (mCanSeekVideo && mPlayer.getDuration() > 0) {
                mGesture = GESTURE_SEEK;
                mStartPosition = mPlayer.getCurrentPosition();
                mSeekTarget = mStartPosition;
            }
        } else if (mDownX < getWidth() / 2f) {
            if (mCanControlBrightness) {
                mGesture = GESTURE_BRIGHTNESS;
                mStartBrightness = mActivity.getWindow().getAttributes().screenBrightness;
                // The setting runs 0 to 255, so the fallback 128 gives about 0.5.
                if (mStartBrightness < 0) { // the system's brightness is in use
                    mStartBrightness = Settings.System.getInt(mActivity.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS, 128) / 255f;
                }
            }
        } else if (mCanControlVolume) {
            mGesture = GESTURE_VOLUME;
            mStartVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    private void setBrightness(float brightness) {
        // The 0.01 floor keeps the value positive, since a negative window brightness hands
        // control back to the system setting.
        brightness = Math.max(0.01f, Math.min(1f, brightness));
        WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
        params.screenBrightness = brightness;
        mActivity.getWindow().setAttributes(params);
        // Shown as a rounded percent: 0.456 gives 46.
        showInfo(getContext().getString(R.string.vc_brightness, Math.round(brightness * 100)));
    }
}
