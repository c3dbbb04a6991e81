package photo.gallery.pro.Dmm;

/**
 * The download a DownloadStatusListenerV1 callback reports on; nothing in the app builds one yet.
 */
public class DownloadRequest {
}
