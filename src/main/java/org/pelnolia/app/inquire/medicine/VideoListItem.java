package org.pelnolia.app.inquire.medicine;

/**
 * Base class for items in the medicine video list.
 * Supports both header and video items in a unified list.
 */
public class VideoListItem {
    public static final int TYPE_HEADER = 0;

    /**
     * Subclasses set this in their constructors. MedicineVideoAdapter uses it as the view type.
     */
    protected int type;

    public int getType() {
        return type;
    }
}
