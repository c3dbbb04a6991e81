package photo.gallery.pro.Common.PinchZoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Pinch zoom and pan for one ImageView, done through the view's image matrix. The image starts
 * fitted and centred (1x) and zooms up to 5x; while it is zoomed, or two fingers are down, the
 * parent (the pager) is kept from taking the gesture, so panning does not turn the page.
 */
public class ImageMatrixTouchHandler implements View.OnTouchListener {
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 5f;

    private final ScaleGestureDetector scaleDetector;
    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private ImageView imageView;
    private Drawable drawable;
    private float fitScale = 1f;
    private float lastX, lastY;
    private int lastPointerCount;

    public ImageMatrixTouchHandler(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                // Scale is absolute, so it is clamped to fitScale..5*fitScale; e.g. fitScale 0.5,
                // scale 2.4, factor 1.2 gives 2.88, clamped to 2.5, posted as 2.5/2.4.
                float target = Math.max(fitScale * MIN_ZOOM, Math.min(fitScale * MAX_ZOOM, scale * detector.getScaleFactor()));
                matrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                keepInside();
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!(v instanceof ImageView)) {
            return false;
        }
        ImageView view = (ImageView) v;
        Drawable d = view.getDrawable();
        // No image, an image without size, or a view not yet laid out leaves the touch unhandled,
        // so nothing is ever fitted to a zero size.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || view.getWidth() == 0) {
            return false;
        }
        // A new view or a new image (the loader swaps drawables) starts again from the fitted 1x.
        if (view != imageView || d != drawable || view.getScaleType() != ImageView.ScaleType.MATRIX) {
            fit(view, d);
        }

        // The detector gets every event, including the down that starts a pinch.
        scaleDetector.onTouchEvent(event);

        // Panning follows the centre of the fingers; it restarts whenever a finger goes down or up.
        int count = event.getPointerCount();
        int action = event.getActionMasked();
        boolean lifting = action == MotionEvent.ACTION_POINTER_UP;
        float x = 0, y = 0;
        int used = 0;
        for (int i = 0; i < count; i++) {
            // On a pointer-up the lifting finger is still in the event; leaving it out keeps the
            // centre from jumping to where that finger was.
            if (lifting && i == event.getActionIndex()) {
                continue;
            }
            x += event.getX(i);
            y += event.getY(i);
            used++;
        }
        if (used > 0) {
            x /= used;
            y /= used;
        }
        // Pans only while the finger count is unchanged since the last event, so a finger coming
        // or going resets the centre instead of jumping; and only while zoomed past fit.
        if (action == MotionEvent.ACTION_MOVE && used == lastPointerCount && currentScale() > fitScale) {
            matrix.postTranslate(x - lastX, y - lastY);
            keepInside();
        }
        lastX = x;
        lastY = y;
        lastPointerCount = used;

        // The 1% margin keeps a scale left a hair above fit by float rounding from holding the
        // gesture and blocking page swipes.
        boolean holding = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL
                && (count > 1 || currentScale() > fitScale * 1.01f);
        ViewParent parent = view.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(holding);
        }
        // Consuming every event, the down included, keeps the following events of the gesture
        // coming to this listener.
        return true;
    }

    /**
     * Switches the view to matrix scaling with the image fitted and centred, as FIT_CENTER shows it.
     */
    private void fit(ImageView view, Drawable d) {
        imageView = view;
        drawable = d;
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, view.getWidth() - view.getPaddingLeft() - view.getPaddingRight(),
                view.getHeight() - view.getPaddingTop() - view.getPaddingBottom());
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        // fitScale is the 1x that both zoom limits and the panning check are measured against.
        fitScale = currentScale();
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setImageMatrix(matrix);
    }

    /**
     * CENTER scales both axes alike and only uniform scales are posted, so the X scale stands for
     * both.
     */
    private float currentScale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Centres the image on an axis where it is smaller than the view, and otherwise keeps its
     * edges from coming inside the view's edges; then shows the matrix.
     */
    private void keepInside() {
        // The drawable's bounds through the matrix give where the image lies inside the padded
        // content area.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        float width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float height = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        matrix.postTranslate(shift(rect.left, rect.right, width), shift(rect.top, rect.bottom, height));
        imageView.setImageMatrix(matrix);
    }

    /**
     * Offset for one axis. E.g. size 100: image 0..60 gives 20 (centred at 20..80); 10..150 gives
     * -10; -80..60 gives 40; -20..120 gives 0.
     */
    private static float shift(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
