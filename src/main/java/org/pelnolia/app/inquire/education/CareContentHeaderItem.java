package org.pelnolia.app.inquire.education;

/**
 * Header item - a group name row in the care content list.
 */
public class CareContentHeaderItem extends CareContentListItem {
    private String title;

    public CareContentHeaderItem(String title) {
        this.title = title;
        this.type = TYPE_HEADER;
    }

    public String getTitle() {
        return title;
    }
}
