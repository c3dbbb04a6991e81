/*
 * Contract for progress displays taking an integer maximum and current value.
 */
package photo.gallery.pro.pbr;

public interface Determinate {

    void setMax(int progress);

    void setProgress(int progress);

}
