/*
 * Reads the default display's metrics through the WindowManager and returns either a pixel size or
 * a dots-per-inch value, chosen by a unit string compared against PIXEL and DPI. Each call fills a
 * new DisplayMetrics, so the result reflects the display at the time of the call.
 */
package photo.gallery.pro.VDP;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtil {

    public static final String PIXEL = "pixel";
    public static final String DPI = "dpi";

    /**
     * The static methods below neither read nor write these fields.
     */
    public int width;
    public int height;

    public static float getDeviceHeight(Context context, String unit) {

        float height = -1;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Any unit other than PIXEL, not only DPI, selects ydpi, so this method never returns the
        // -1 default.
        switch (unit.equals(PIXEL) ? 1 : 2) {
            case 1:
                height = displayMetrics.heightPixels;
                break;

            case 2:
                // ydpi is the physical dots per inch along the vertical axis, not a height in
                // density-independent units.
                height = displayMetrics.ydpi;
                break;
        }
        return height;
    }

    public static float getDeviceWidth(Context context, String unit) {

        float width = -1;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Unlike the height method, an unknown unit matches neither case and -1 is returned. A
        // null unit throws NullPointerException from the string switch.
        switch (unit) {
            case PIXEL:
                width = displayMetrics.widthPixels;
                break;

            case DPI:
                // xdpi is the physical dots per inch along the horizontal axis.
                width = displayMetrics.xdpi;
                break;
        }
        return width;
    }
}
