/*
 * Callback through which a dialog reports that the user cancelled it.
 */
package photo.gallery.pro.Common.DownloadData;

public interface DialogCancelListener {
    void responce(Boolean cancel);
}
