package photo.gallery.pro.data.Model;

/**
 * One media folder of the folder lists: how many files it holds, as text, and its path.
 */
public class MainVideoModel {

    private String count;
    private String posting;

    public MainVideoModel(String count, String posting) {
        this.count = count;
        this.posting = posting;
    }

    /**
     * The folder path.
     */
    public String getPosting() {
        return posting;
    }
}
