package photo.gallery.pro.NEW;

/**
 * Listener of one running download: the percentage as it rises, then onFinish once the request has
 * ended (success, failure or cancel).
 */
public interface OnProgressDownloadInterface {
    /**
     * Called with per rising as the download goes on, always before onFinish.
     */
    void onProgress(int per);

    void onFinish();
}
