package photo.gallery.pro.data.Model;

/**
 * One image or video file of a folder, known by its full path; two models are equal when their
 * paths are, so the selection lists can find a file with contains.
 */
public class VideoModel {

    private String name;

    public VideoModel(String name) {
        this.name = name;
    }

    /**
     * The full file path.
     */
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VideoModel && (name == null ? ((VideoModel) o).name == null : name.equals(((VideoModel) o).name));
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
