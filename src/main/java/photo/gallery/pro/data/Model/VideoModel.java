package photo.gallery.pro.data.Model;

/**
 * One image or video file of a folder, known by its full path; two models are equal when their
 * paths are, so the selection lists can find a file with contains.
 */
public class VideoModel {

    private String path;

    public VideoModel(String path) {
        this.path = path;
    }

    /**
     * The full file path.
     */
    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        // Two null paths count as equal, which matches hashCode's 0 for null. Change equals and
        // hashCode together, or contains and hash lookups disagree.
        return o instanceof VideoModel && (path == null ? ((VideoModel) o).path == null : path.equals(((VideoModel) o).path));
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
