/*
 * Callback receiving a current progress value and its maximum.
 */
package photo.gallery.pro.CommonUtils;

public interface OnProgressBarListener {
    void onProgressChange(int current,int max);
}
