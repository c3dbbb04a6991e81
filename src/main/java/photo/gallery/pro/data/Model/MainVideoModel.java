package photo.gallery.pro.data.Model;

/**
 * One media folder of the folder lists: how many files it holds, as text, and its path.
 */
public class MainVideoModel {

    /**
     * Kept as text rather than a number.
     */
    private String count;
    private String path;

    public MainVideoModel(String count, String path) {
        this.count = count;
        this.path = path;
    }

    /**
     * The folder path.
     */
    public String getPath() {
        return path;
    }
}
