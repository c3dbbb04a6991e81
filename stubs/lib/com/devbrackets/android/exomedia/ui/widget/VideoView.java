// Stand-in for ExoMedia's com.devbrackets.android.exomedia.ui.widget.VideoView (4.x): a SurfaceView
// over android.media.MediaPlayer (ExoPlayer's renderer is not rebuilt). setVideoURI sets the data
// source and prepares asynchronously; prepared, completion and error reach the listeners.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
    private MediaPlayer player;
    private SurfaceHolder surface;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private boolean measureBasedOnAspectRatio;
    private ScaleType scaleType;
    private int videoWidth, videoHeight;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setMeasureBasedOnAspectRatioEnabled(boolean enabled) {
        measureBasedOnAspectRatio = enabled;
        requestLayout();
    }

    public void setScaleType(ScaleType type) {
        scaleType = type;
        requestLayout();
    }

    public void setVideoURI(Uri uri) {
        final MediaPlayer mp = player();
        try {
            mp.reset();
            mp.setDataSource(getContext(), uri);
            mp.prepareAsync();
        } catch (final Exception e) {
            // A failing setDataSource or prepareAsync reaches the listener through a post to the
            // main thread, so the callback runs after setVideoURI returns, never inside it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (errorListener != null) errorListener.onError(e);
                }
            });
        }
    }

    private MediaPlayer player() {
        if (player != null) return player;
        player = new MediaPlayer();
        if (surface != null) player.setDisplay(surface);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (preparedListener != null) preparedListener.onPrepared();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) completionListener.onCompletion();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // MediaPlayer's what and extra codes become a plain Exception's message; returning
                // false, as with no listener, makes MediaPlayer call the completion listener next,
                // as its documentation describes.
                return errorListener != null
                        && errorListener.onError(new Exception("MediaPlayer error " + what + ", " + extra));
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                requestLayout();
            }
        });
        return player;
    }

    public void start() {
        if (player != null) player.start();
    }

    public void pause() {
        if (player != null && player.isPlaying()) player.pause();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /** Stops playback and forgets the video; the next setVideoURI starts afresh. */
    public void reset() {
        if (player != null) player.reset();
        videoWidth = videoHeight = 0;
    }

    public void release() {
        if (player != null) player.release();
        player = null;
    }

    /** The view takes the video's aspect ratio inside the space it is given (FIT_CENTER). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This stub's ScaleType holds only FIT_CENTER, so no other library scale type can be set;
        // with the flag off or no video size yet, the plain SurfaceView measure stands.
        if (!measureBasedOnAspectRatio || scaleType != ScaleType.FIT_CENTER || videoWidth == 0 || videoHeight == 0)
            return;
        int w = getMeasuredWidth(), h = getMeasuredHeight();
        if (h == 0 || (long) w * videoHeight <= (long) h * videoWidth) {
            h = (int) ((long) w * videoHeight / videoWidth);
        } else {
            w = (int) ((long) h * videoWidth / videoHeight);
        }
        setMeasuredDimension(w, h);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        if (player != null) player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
        if (player != null) player.setDisplay(null);
    }
}
