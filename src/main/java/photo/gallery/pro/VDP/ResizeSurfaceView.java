package photo.gallery.pro.VDP;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * Video surface that sizes itself through its LayoutParams for the player's screen-size modes
 * (Constants.FIT_SCREEN, STRETCH_SCREEN, CROP_SCREEN, PERCENT_100) and zooms in steps. The parent
 * should center it, so that a Crop or zoomed size overflows evenly on both sides.
 */
public class ResizeSurfaceView extends SurfaceView {

    private static final int ZOOM_STEP = 10;       // percent of the video's own size per step
    private static final float MIN_ZOOM = 0.25f;   // bounds, as a share of the video's own size
    private static final float MAX_ZOOM = 4f;

    private int videoWidth, videoHeight;
    private int minWidth, minHeight, maxWidth, maxHeight;
    private int currentWidth, currentHeight;

    public ResizeSurfaceView(Context context) {
        super(context);
    }

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fit: the largest size of the video's ratio inside the surface; Stretch: the whole surface;
     * Crop: the smallest size of the video's ratio covering the surface; 100%: the video's own
     * size. Any other mode is taken as Fit. Nothing changes while a size is unknown (0).
     */
    public void adjustSize(float surfaceWidth, float surfaceHeight, int videoWidth, int videoHeight, String screenSize) {
        if (surfaceWidth <= 0 || surfaceHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        // e.g. surface 1080x1920, video 1920x1080: scaleX 0.5625, scaleY 1.778. Fit takes the
        // smaller, 1080x608 (607.5 rounded); Crop the larger, 3413x1920.
        float scaleX = surfaceWidth / videoWidth;
        float scaleY = surfaceHeight / videoHeight;
        if (Constants.STRETCH_SCREEN.equals(screenSize)) {
            setSize(Math.round(surfaceWidth), Math.round(surfaceHeight));
        } else if (Constants.CROP_SCREEN.equals(screenSize)) {
            float scale = Math.max(scaleX, scaleY);
            setSize(Math.round(videoWidth * scale), Math.round(videoHeight * scale));
        } else if (Constants.PERCENT_100.equals(screenSize)) {
            // The surface size is not used, so 100% can be larger than the surface.
            setSize(videoWidth, videoHeight);
        } else {
            float scale = Math.min(scaleX, scaleY);
            setSize(Math.round(videoWidth * scale), Math.round(videoHeight * scale));
        }
    }

    /**
     * Keeps the video's own size; zooming stays between MIN_ZOOM and MAX_ZOOM times that size.
     */
    public void saveMinMaxVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        // e.g. a 1280x720 video zooms between 320x180 and 5120x2880.
        minWidth = Math.round(videoWidth * MIN_ZOOM);
        minHeight = Math.round(videoHeight * MIN_ZOOM);
        maxWidth = Math.round(videoWidth * MAX_ZOOM);
        maxHeight = Math.round(videoHeight * MAX_ZOOM);
    }

    /**
     * Grows (Constants.ZOOM_IN) or shrinks (ZOOM_OUT) the current size by ZOOM_STEP percent of the
     * video's own size, keeping the current shape; a step past the saved bounds is not taken.
     * Without a current size the surface is first sized for screenSize.
     */
    public void zoomVideo(float surfaceWidth, float surfaceHeight, int videoWidth, int videoHeight, String screenSize, String act) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        // The bounds are recomputed only when the video size changes.
        if (this.videoWidth != videoWidth || this.videoHeight != videoHeight) {
            saveMinMaxVideoSize(videoWidth, videoHeight);
        }
        // The current size stays 0 until setSize first runs.
        if (currentWidth <= 0 || currentHeight <= 0) {
            adjustSize(surfaceWidth, surfaceHeight, videoWidth, videoHeight, screenSize);
            if (currentWidth <= 0 || currentHeight <= 0) {
                return;
            }
        }
        // The step is taken on the width percentage and both sides scale by the same factor,
        // keeping the shape. e.g. Fit at 1080x608 for a 1920-wide video is 56%; zoom in to 66%
        // gives 1273x717.
        int percent = getZoomPercentage();
        int newPercent = Constants.ZOOM_IN.equals(act) ? percent + ZOOM_STEP : percent - ZOOM_STEP;
        // Zooming out at 10% or less stops here.
        if (newPercent <= 0) {
            return;
        }
        int width = Math.round((float) currentWidth * newPercent / percent);
        int height = Math.round((float) currentHeight * newPercent / percent);
        // Only the bound in the direction of the zoom is checked; either side past it cancels the
        // whole step.
        if (Constants.ZOOM_IN.equals(act) ? (width > maxWidth || height > maxHeight) : (width < minWidth || height < minHeight)) {
            return;
        }
        setSize(width, height);
    }

    // The current width as a percentage of the video's own width (100 = the video's pixel size).
    public int getZoomPercentage() {
        if (videoWidth <= 0 || currentWidth <= 0) {
            return 100;
        }
        // Rounded: 1080 of 1920 gives 56.
        return Math.round(currentWidth * 100f / videoWidth);
    }

    private void setSize(int width, int height) {
        currentWidth = width;
        currentHeight = height;
        ViewGroup.LayoutParams params = getLayoutParams();
        // A view not yet added to a parent may have no LayoutParams; plain ones are made then.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        // setLayoutParams requests a new layout with the size.
        setLayoutParams(params);
    }
}
