package photo.gallery.pro.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The picture of the shape-blur screen (SBAA.imageView). The view shows one picture (blurred or
 * clear) and, once a shape is chosen, the shape on top of it filled from the other picture through
 * paint's shader. The shape adapters set the public fields; a finger drags the shape, two fingers
 * scale and turn it. It draws at no padding, with a fitCenter picture.
 */
public class ShapeBlurView extends ImageView {
    /** Category and position of the shape on show; lastPosIndex -1 when none is chosen. */
    public int lastCatIndex = 0, lastPosIndex = -1;
    /** A shape has been chosen, so it is drawn and takes the touches. */
    public boolean hover;
    /** Fills the shape with shader1 (the clear picture) or shader2 (the blurred one). */
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * paint holds one of these at a time; bool tells which side is clear.
     */
    public Shader shader1, shader2;
    /** True while the picture is blurred and the shape clear; false when swapped. */
    public boolean bool;
    /** The shape as decoded, and its alpha (ALPHA_8) that is drawn into maskContainer. */
    public Bitmap mask, spot;
    /** Drawable id of the shape's outline, drawn over the shape on screen only. */
    public int svgId;
    /** Width of mask: the shape is drawn at scale size / wMask. */
    public int wMask;
    /**
     * Positive values turn the shape clockwise on screen.
     */
    public float mRotationDegree;
    /** View-sized alpha bitmap where the shape lies this frame, and the canvas drawing into it. */
    public Bitmap maskContainer = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
    public Canvas canvasMask = new Canvas(maskContainer);

    private final Paint filter = new Paint(Paint.FILTER_BITMAP_FLAG);
    private float cx, cy, size;
    private float lastX, lastY, lastSpan, lastAngle;
    private int lastCount;

    public ShapeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Shows the clear picture and makes the two shaders the shape is filled with. */
    public void setImages(Bitmap clear, Bitmap blur) {
        // CLAMP repeats the edge pixels past the picture's bounds.
        shader1 = new BitmapShader(clear, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader2 = new BitmapShader(blur, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader1);
        setImageBitmap(clear);
    }

    /** Puts the shape back in the middle of the view at half its smaller side. */
    public void resetLast() {
        cx = getWidth() / 2f;
        cy = getHeight() / 2f;
        // The floor of 1 keeps the scale above zero before layout. A 1080 × 1600 view puts the
        // shape at (540, 800), 540 wide.
        size = Math.max(1, Math.min(getWidth(), getHeight()) / 2f);
        // The next move then only records positions, instead of continuing an old gesture.
        lastCount = 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A hidden view reports 0 and createBitmap throws on a zero side, so the old bitmap is
        // kept.
        if (w > 0 && h > 0) {
            maskContainer = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
            canvasMask = new Canvas(maskContainer);
            resetLast();
        }
    }

    /** Shape bitmap to view: centred on (cx, cy), size wide, turned by mRotationDegree. */
    private Matrix shapeMatrix() {
        Matrix m = new Matrix();
        // wMask 200 and size 540 give a scale of 2.7.
        float s = size / wMask;
        // Order matters. The shape is centred on the origin first, so that scaling and turning
        // happen about its middle. Only then is it moved to (cx, cy).
        m.postTranslate(-wMask / 2f, -mask.getHeight() / 2f);
        m.postScale(s, s);
        m.postRotate(mRotationDegree);
        m.postTranslate(cx, cy);
        return m;
    }

    /**
     * Everything the drawing needs; wMask > 0 also keeps the scale from dividing by zero.
     */
    private boolean hasShape() {
        return hover && spot != null && mask != null && wMask > 0 && paint.getShader() != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasShape()) {
            return;
        }
        Matrix m = shapeMatrix();
        // Cleared every frame, else earlier positions would stay in the mask.
        maskContainer.eraseColor(Color.TRANSPARENT);
        canvasMask.drawBitmap(spot, m, filter);
        // The shader's picture has the size of the shown one, so it maps like the image does.
        paint.getShader().setLocalMatrix(getImageMatrix());
        // An ALPHA_8 bitmap draws with the paint's shader wherever it has alpha, so the other
        // picture shows only inside the shape.
        canvas.drawBitmap(maskContainer, 0, 0, paint);
        if (svgId != 0) {
            Drawable outline = getResources().getDrawable(svgId);
            // Bounds are in the mask's own pixels, so the shape matrix places the outline exactly
            // over the shape.
            outline.setBounds(0, 0, wMask, mask.getHeight());
            canvas.save();
            canvas.concat(m);
            outline.draw(canvas);
            canvas.restore();
        }
    }

    /** The picture with the shape, at the picture's own size (no outline). */
    public Bitmap getResult() {
        // A mutable copy to draw on. The drawable must be the BitmapDrawable set by setImages.
        Bitmap out = ((BitmapDrawable) getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        if (hasShape()) {
            Matrix m = shapeMatrix(), toImage = new Matrix();
            // Shape to view, then view back to picture pixels, so the shape lands at the picture's
            // own size.
            getImageMatrix().invert(toImage);
            m.postConcat(toImage);
            Bitmap alpha = Bitmap.createBitmap(out.getWidth(), out.getHeight(), Bitmap.Config.ALPHA_8);
            new Canvas(alpha).drawBitmap(spot, m, filter);
            // Drawing is already in picture pixels, so the shader needs no mapping. The redraw
            // below puts the image matrix back for the screen.
            paint.getShader().setLocalMatrix(new Matrix());
            new Canvas(out).drawBitmap(alpha, 0, 0, paint);
            invalidate();
        }
        return out;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!hasShape()) {
            return super.onTouchEvent(e);
        }
        int n = e.getPointerCount();
        int action = e.getActionMasked();
        // A move continues the gesture only with the same fingers as the last event.
        if (action == MotionEvent.ACTION_MOVE && n == lastCount) {
            if (n == 1) {
                cx += e.getX() - lastX;
                cy += e.getY() - lastY;
            } else {
                if (lastSpan > 0) {
                    // Scaled by the change in finger distance: going from 200 to 300 px apart
                    // makes it 1.5 times larger. It never drops below 8 px.
                    size = Math.max(8, size * span(e) / lastSpan);
                }
                // When the angle crosses ±180, the step is about 360 degrees, which looks the
                // same.
                mRotationDegree += angle(e) - lastAngle;
            }
            invalidate();
        }
        // After a finger lifts, the next move only records positions, because the remaining
        // fingers' indices shift.
        lastCount = action == MotionEvent.ACTION_POINTER_UP ? 0 : n;
        lastX = e.getX();
        lastY = e.getY();
        // Span and angle need a second pointer.
        if (n > 1) {
            lastSpan = span(e);
            lastAngle = angle(e);
        }
        return true;
    }

    private static float span(MotionEvent e) {
        return (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
    }

    private static float angle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }
}
