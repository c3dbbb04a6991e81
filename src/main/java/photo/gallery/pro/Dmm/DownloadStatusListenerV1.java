/*
 * Callbacks for a download's completion, failure and progress that pass the DownloadRequest itself
 * instead of a numeric id.
 */
package photo.gallery.pro.Dmm;

public interface DownloadStatusListenerV1 {
    public void onDownloadComplete(DownloadRequest downloadRequest);
    public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage);
    public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downlaodedBytes, int progress);
}
