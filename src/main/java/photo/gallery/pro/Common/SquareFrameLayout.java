/*
 * Frame layout that always measures as a square, taking the side length from the width constraint
 * and forcing the height to match it.
 */
package photo.gallery.pro.Common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with the width spec for both dimensions so the height follows the width
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);

        // Wrap-content children can leave the height different from the width; under a 400 AT_MOST
        // spec, children 300 wide and 200 tall give 300 by 200, which is forced to 300 by 300.
        int measuredWidth = getMeasuredWidth();
        if (measuredWidth != getMeasuredHeight()) {
            setMeasuredDimension(measuredWidth, measuredWidth);
        }
    }
}
