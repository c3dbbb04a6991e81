/*
 * A BottomNavigationView whose layout constructor clears the item icon tint, so menu icons keep
 * their own colours.
 */
package photo.gallery.pro.BVM;

import android.content.Context;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;

/**
 * The bottom navigation of the video-status section, declared in its layout.
 */
public class BNVN extends BottomNavigationView {

    public BNVN(Context context) {
        super(context);
    }

    public BNVN(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor, the one layout inflation calls, clears the tint; the other two
        // keep the default tint.
        setItemIconTintList(null);
    }

    public BNVN(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
