/*
 * Callbacks for a download's completion, failure with error code and message, and progress, keyed
 * by int id.
 */
package photo.gallery.pro.Dmm;

@Deprecated
public interface DownloadStatusListener {
    public void onDownloadComplete(int id);
    public void onDownloadFailed(int id, int errorCode, String errorMessage);
    public void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}
