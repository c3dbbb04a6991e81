/*
 * Holds the metadata of one video: an identifier, a title, nine thumbnail strings, a path, tags, a
 * likes value kept as text, a file size and a favourite flag. Plain getters and setters give
 * field-by-field access. The nested Builder gathers values through chained calls and copies them
 * into a new instance in a single build call. Every field is a String, long or boolean, so Java
 * serialization can write the whole object.
 */
package photo.gallery.pro.model;

import java.io.Serializable;

public class ModelVideo implements Serializable {

    /**
     * Nothing checks or defaults the identifier; it stays null until a setter or the Builder
     * supplies it.
     */
    private String videoID;
    /**
     * All of these start as null. Likes is held as a String, so any numeric use of it must convert
     * it first.
     */
    private String title, thumbImage, thumbImage1, thumbImage2, thumbImage3, thumbImage4, thumbImage5, thumbImage6, thumbImage7, thumbImage8, videoPath, tags, likes;
    /**
     * The explicit zero matches the long default. A Builder that never calls withFileSize also
     * produces zero here.
     */
    private long fileSize = 0;
    /**
     * No Builder method touches this flag, so every built instance starts as not favourite until
     * setFav is called.
     */
    private boolean isFav = false;

    public String getVideoID() {
        return videoID;
    }

    /**
     * Accepts null or duplicate identifiers without complaint; uniqueness is not enforced anywhere
     * in this class.
     */
    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public String getThumbImage1() {
        return thumbImage1;
    }

    public void setThumbImage1(String thumbImage1) {
        this.thumbImage1 = thumbImage1;
    }

    public String getThumbImage2() {
        return thumbImage2;
    }

    public void setThumbImage2(String thumbImage2) {
        this.thumbImage2 = thumbImage2;
    }

    public String getThumbImage3() {
        return thumbImage3;
    }

    public void setThumbImage3(String thumbImage3) {
        this.thumbImage3 = thumbImage3;
    }

    public String getThumbImage4() {
        return thumbImage4;
    }

    public void setThumbImage4(String thumbImage4) {
        this.thumbImage4 = thumbImage4;
    }

    public String getThumbImage5() {
        return thumbImage5;
    }

    public void setThumbImage5(String thumbImage5) {
        this.thumbImage5 = thumbImage5;
    }

    public String getThumbImage6() {
        return thumbImage6;
    }

    public void setThumbImage6(String thumbImage6) {
        this.thumbImage6 = thumbImage6;
    }

    public String getThumbImage7() {
        return thumbImage7;
    }

    public void setThumbImage7(String thumbImage7) {
        this.thumbImage7 = thumbImage7;
    }

    public String getThumbImage8() {
        return thumbImage8;
    }

    public void setThumbImage8(String thumbImage8) {
        this.thumbImage8 = thumbImage8;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isFav() {
        return isFav;
    }

    public void setFav(boolean fav) {
        isFav = fav;
    }

    /**
     * Only seven fields are printed. Here thumbImage1 through thumbImage8 and fileSize are left
     * out, so two objects differing only in those print identically.
     */
    @Override
    public String toString() {
        return "ModelVideo{" +
                "videoID='" + videoID + '\'' +
                ", title='" + title + '\'' +
                ", thumbImage='" + thumbImage + '\'' +
                ", videoPath='" + videoPath + '\'' +
                ", tags='" + tags + '\'' +
                ", likes='" + likes + '\'' +
                ", isFav=" + isFav +
                '}';
    }

    /**
     * Mirrors every ModelVideo field except the favourite flag. Each with method stores one value
     * and returns this same builder, so calls chain, for example new
     * Builder().withTitle(t).withVideoPath(p).build().
     */
    public static class Builder {
        private String mLikes;
        private String mTags;
        private String mThumbImage;
        private String mThumbImage1;
        private String mThumbImage2;
        private String mThumbImage3;
        private String mThumbImage4;
        private String mThumbImage5;
        private String mThumbImage6;
        private String mThumbImage7;
        private String mThumbImage8;
        private String mTitle;
        private String mVideoID;
        private String mVideoPath;
        private long mFileSize;

        public Builder() {
        }

        /**
         * Calling any with method twice keeps only the last value; nothing is validated, trimmed
         * or checked for null.
         */
        public Builder withLikes(String likes) {
            mLikes = likes;
            return this;
        }

        public Builder withTags(String tags) {
            mTags = tags;
            return this;
        }

        public Builder withThumbImage(String thumbImage) {
            mThumbImage = thumbImage;
            return this;
        }

        public Builder withThumbImage1(String thumbImage1) {
            mThumbImage1 = thumbImage1;
            return this;
        }

        public Builder withThumbImage2(String thumbImage2) {
            mThumbImage2 = thumbImage2;
            return this;
        }

        public Builder withThumbImage3(String thumbImage3) {
            mThumbImage3 = thumbImage3;
            return this;
        }

        public Builder withThumbImage4(String thumbImage4) {
            mThumbImage4 = thumbImage4;
            return this;
        }

        public Builder withThumbImage5(String thumbImage5) {
            mThumbImage5 = thumbImage5;
            return this;
        }

        public Builder withThumbImage6(String thumbImage6) {
            mThumbImage6 = thumbImage6;
            return this;
        }

        public Builder withThumbImage7(String thumbImage7) {
            mThumbImage7 = thumbImage7;
            return this;
        }

        public Builder withThumbImage8(String thumbImage8) {
            mThumbImage8 = thumbImage8;
            return this;
        }

        public Builder withTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder withVideoID(String videoID) {
            mVideoID = videoID;
            return this;
        }

        public Builder withVideoPath(String videoPath) {
            mVideoPath = videoPath;
            return this;
        }

        /**
         * Any long is accepted, including negatives, and build copies it unchanged.
         */
        public Builder withFileSize(long fileSize) {
            mFileSize = fileSize;
            return this;
        }

        /**
         * Creates a fresh ModelVideo and assigns its private fields directly, which a nested class
         * is allowed to do. Builder fields never set carry null or zero across.
         */
        public ModelVideo build() {
            // The builder keeps its own values afterwards, so calling build again yields a
            // separate instance holding the same string references.
            ModelVideo modelVideo = new ModelVideo();
            modelVideo.likes = mLikes;
            modelVideo.tags = mTags;
            modelVideo.thumbImage = mThumbImage;
            modelVideo.thumbImage1 = mThumbImage1;
            modelVideo.thumbImage2 = mThumbImage2;
            modelVideo.thumbImage3 = mThumbImage3;
            modelVideo.thumbImage4 = mThumbImage4;
            modelVideo.thumbImage5 = mThumbImage5;
            modelVideo.thumbImage6 = mThumbImage6;
            modelVideo.thumbImage7 = mThumbImage7;
            modelVideo.thumbImage8 = mThumbImage8;
            modelVideo.title = mTitle;
            modelVideo.videoID = mVideoID;
            modelVideo.videoPath = mVideoPath;
            modelVideo.fileSize = mFileSize;
            return modelVideo;
        }
    }
}
