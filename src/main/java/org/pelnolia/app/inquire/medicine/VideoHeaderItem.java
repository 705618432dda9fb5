package org.pelnolia.app.inquire.medicine;

/**
 * Header item - a class name row in the medicine video list.
 */
public class VideoHeaderItem extends VideoListItem {
    private String title;

    public VideoHeaderItem(String title) {
        this.title = title;
        this.type = TYPE_HEADER;
    }

    public String getTitle() {
        return title;
    }
}
