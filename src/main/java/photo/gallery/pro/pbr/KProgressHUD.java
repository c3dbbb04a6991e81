/*
 * Builds a progress dialog lazily: the setters only record style, dim amount and cancellable, and
 * show creates the dialog on its first call and reuses it afterwards. Style and dim amount are
 * read only at that creation, so changing them after the first show has no effect, while
 * cancellable is applied again on every show. The spinner runs its own timer from attach to
 * detach, so showing and dismissing the dialog also starts and stops the animation.
 */
package photo.gallery.pro.pbr;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A small progress dialog: a dark rounded box with a spinner in the middle of the screen, over a
 * dimmed background. Built with chained setters, then shown and dismissed by the caller.
 */
public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Context context;
    private Style style = Style.SPIN_INDETERMINATE;
    /**
     * Defaults to 0, which sets FLAG_DIM_BEHIND without darkening anything until setDimAmount is
     * called.
     */
    private float dimAmount;
    /**
     * Defaults to false, so the back key leaves the dialog open.
     */
    private boolean cancellable;
    private Dialog dialog;

    private KProgressHUD(Context context) {
        this.context = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        this.style = style;
        return this;
    }

    /**
     * How dark the screen behind the box gets, from 0 (not at all) to 1 (black).
     */
    public KProgressHUD setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    /**
     * Whether the back key closes the dialog.
     */
    public KProgressHUD setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        return this;
    }

    public KProgressHUD show() {
        // Built once; later calls reuse this dialog.
        if (dialog == null) {
            // Density turns dp into pixels: at density 2 the 80 dp box is 160 px and the spinner
            // is 80 px.
            float density = context.getResources().getDisplayMetrics().density;
            View indicator = indicatorFor(style);
            FrameLayout box = new FrameLayout(context);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor("#b0000000"));
            background.setCornerRadius(10 * density);
            box.setBackground(background);
            int size = (int) (80 * density);
            box.addView(indicator, new FrameLayout.LayoutParams(size / 2, size / 2, Gravity.CENTER));

            dialog = new Dialog(context);
            // Android requires window features to be requested before content is set, so this must
            // stay ahead of setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(box, new FrameLayout.LayoutParams(size, size));
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background leaves only the rounded box visible.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setDimAmount(dimAmount);
                window.setGravity(Gravity.CENTER);
            }
        }
        dialog.setCancelable(cancellable);
        // Avoids showing an already visible dialog again.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public void dismiss() {
        // Does nothing if show was never called or the dialog is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Only one style exists; the default branch also gives the spinner.
     */
    private View indicatorFor(Style style) {
        switch (style) {
            case SPIN_INDETERMINATE:
            default:
                return new SpinView(context);
        }
    }

    /**
     * Twelve spokes of fading white that step round one spoke at a time, twelve steps a second at
     * the normal speed.
     */
    static class SpinView extends View implements Indeterminate {
        private static final int SPOKES = 12;

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int step;
        /**
         * 1000 / 12 in integer arithmetic is 83 ms per step.
         */
        private long frameTime = 1000 / SPOKES;
        private boolean running;

        private final Runnable next = new Runnable() {
            @Override
            public void run() {
                step = (step + 1) % SPOKES;
                invalidate();
                // Checked so that a step already queued when the view detaches does not schedule
                // another one.
                if (running) {
                    postDelayed(this, frameTime);
                }
            }
        };

        SpinView(Context context) {
            super(context);
            paint.setColor(Color.WHITE);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public void setAnimationSpeed(float scale) {
            // The division 1000 / SPOKES is integer first: scale 2 gives 83 / 2 = 41.5, truncated
            // to 41 ms. Only steps posted after this call use the new time.
            frameTime = (long) (1000 / SPOKES / scale);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            running = true;
            // The animation begins only once the view is attached.
            postDelayed(next, frameTime);
        }

        @Override
        protected void onDetachedFromWindow() {
            running = false;
            // Drops the step still waiting in the queue so the runnable stops with the view.
            removeCallbacks(next);
            super.onDetachedFromWindow();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            // A view with no size draws nothing.
            if (radius <= 0) {
                return;
            }
            paint.setStrokeWidth(radius / 6);
            canvas.save();
            canvas.translate(getWidth() / 2f, getHeight() / 2f);
            for (int i = 0; i < SPOKES; i++) {
                // The spoke at the current step is brightest; the ones behind it fade out.
                int age = (step - i + SPOKES) % SPOKES;
                // Alpha falls with age: age 0 gives 255, and age 11 gives 255 - 2200 / 12 = 255 -
                // 183 = 72.
                paint.setAlpha(255 - age * 200 / SPOKES);
                // Each spoke runs from half the radius out to the radius minus half the stroke
                // width, so the round cap stays inside the view. The canvas is then turned 30
                // degrees for the next spoke.
                canvas.drawLine(0, -radius / 2, 0, -radius + paint.getStrokeWidth() / 2, paint);
                canvas.rotate(360f / SPOKES);
            }
            canvas.restore();
        }
    }
}
