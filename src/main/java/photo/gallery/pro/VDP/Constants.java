/*
 * Groups string constants: keys for a video list, its info and an index, screen-scaling labels
 * (fit, stretch, crop, 100%) and two zoom tags.
 */
package photo.gallery.pro.VDP;

public interface Constants {

    String VIDEO_LIST = "video_list";
    String VIDEO_INFO = "video_info";
    String VIDEO_INDEX = "video_index";
    String FIT_SCREEN = "Fit Screen";
    String STRETCH_SCREEN = "Stretch";
    String CROP_SCREEN = "Crop";
    String PERCENT_100 = "100%";
    String ZOOM_IN = "z_in";
    String ZOOM_OUT = "z_out";
}
