/*
 * Lets callers scale a progress display's animation speed by a float.
 */
package photo.gallery.pro.pbr;

public interface Indeterminate {

    void setAnimationSpeed(float scale);

}
