// Stand-in for SimpleCropView's com.isseiaoki.simplecropview.CropImageView (1.1.x), a small
// working replacement: startLoad decodes the Uri, the crop frame is the chosen mode's aspect ratio
// (FREE: the whole image; otherwise the largest centred rectangle of that ratio), drawn over the
// image, and getCroppedBitmap cuts it out. The frame is not dragged by touch.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends ImageView {
    public enum CropMode {
        FREE(0, 0), SQUARE(1, 1), RATIO_4_3(4, 3), RATIO_16_9(16, 9), RATIO_3_4(3, 4), RATIO_9_16(9, 16);

        final int w, h;

        CropMode(int w, int h) {
            this.w = w;
            this.h = h;
        }
    }

    public enum ShowMode {
        SHOW_ALWAYS, SHOW_ON_TOUCH
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private CropMode cropMode = CropMode.SQUARE;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS, guideShowMode = ShowMode.SHOW_ALWAYS;
    private int frameColor = 0xFFFFFFFF, handleColor = 0xFFFFFFFF, guideColor = 0xAAFFFFFF;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        invalidate();
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    public void setFrameColor(int color) {
        frameColor = color;
        invalidate();
    }

    public void setHandleColor(int color) {
        handleColor = color;
        invalidate();
    }

    public void setGuideColor(int color) {
        guideColor = color;
        invalidate();
    }

    /** Decodes the image through the ContentResolver and shows it; then onSuccess, or onError. */
    public void startLoad(Uri uri, LoadCallback callback) {
        Bitmap decoded = null;
        Throwable error = null;
        // The decode runs on the calling thread and the callback fires before startLoad returns,
        // unlike SimpleCropView, which loads in the background; a failed decode reaches onError as
        // an IOException.
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            decoded = BitmapFactory.decodeStream(in);
            if (decoded == null) error = new IOException("Cannot decode " + uri);
        } catch (Exception e) {
            error = e;
        }
        if (error != null) {
            if (callback != null) callback.onError(error);
            return;
        }
        bitmap = decoded;
        setImageBitmap(decoded);
        if (callback != null) callback.onSuccess();
    }

    /** The frame in image pixels. */
    private Rect frame() {
        int bw = bitmap.getWidth(), bh = bitmap.getHeight();
        int w = bw, h = bh;
        if (cropMode != CropMode.FREE) {
            if ((long) bw * cropMode.h > (long) bh * cropMode.w) {
                w = Math.max(1, Math.round((float) bh * cropMode.w / cropMode.h));
            } else {
                h = Math.max(1, Math.round((float) bw * cropMode.h / cropMode.w));
            }
        }
        int left = (bw - w) / 2, top = (bh - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    /** The frame's part of the loaded image, or null before an image is loaded. */
    public Bitmap getCroppedBitmap() {
        Bitmap source = bitmap;
        if (source == null) return null;
        // The frame is always the centred one from frame(), since no touch moves it here, so the
        // crop depends only on the mode and the image size.
        Rect r = frame();
        return Bitmap.createBitmap(source, r.left, r.top, r.width(), r.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        RectF f = new RectF(frame());
        getImageMatrix().mapRect(f);
        f.offset(getPaddingLeft(), getPaddingTop());
        float density = getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(density);
        // With no touch handling, SHOW_ON_TOUCH never shows guides or handles here, whereas
        // SimpleCropView shows them while the frame is touched.
        if (guideShowMode == ShowMode.SHOW_ALWAYS) {
            paint.setColor(guideColor);
            for (int i = 1; i < 3; i++) {
                float x = f.left + f.width() * i / 3, y = f.top + f.height() * i / 3;
                canvas.drawLine(x, f.top, x, f.bottom, paint);
                canvas.drawLine(f.left, y, f.right, y, paint);
            }
        }
        paint.setColor(frameColor);
        canvas.drawRect(f, paint);
        if (handleShowMode == ShowMode.SHOW_ALWAYS) {
            paint.setColor(handleColor);
            paint.setStyle(Paint.Style.FILL);
            float r = 6 * density;
            canvas.drawCircle(f.left, f.top, r, paint);
            canvas.drawCircle(f.right, f.top, r, paint);
            canvas.drawCircle(f.left, f.bottom, r, paint);
            canvas.drawCircle(f.right, f.bottom, r, paint);
            paint.setStyle(Paint.Style.STROKE);
        }
    }
}
