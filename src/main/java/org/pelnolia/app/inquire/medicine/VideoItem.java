package org.pelnolia.app.inquire.medicine;

/**
 * VideoItem represents a video entry in the video list.
 * Contains MedicineVideoModel data.
 */
public class VideoItem extends VideoListItem {
    private MedicineVideoModel videoModel;

    /**
     * Type 1 must match the adapter's VIEW_TYPE_VIDEO, which selects the card layout and the cast
     * to VideoItem when binding.
     */
    public VideoItem(MedicineVideoModel videoModel) {
        this.videoModel = videoModel;
        // view type for video rows
        this.type = 1;
    }

    public MedicineVideoModel getVideoModel() {
        return videoModel;
    }

    public void setVideoModel(MedicineVideoModel videoModel) {
        this.videoModel = videoModel;
    }
}
