package org.pelnolia.app.inquire.education;

/**
 * Base class for items in care content list.
 * Supports both header and content items in a unified list.
 */
public class CareContentListItem {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_CONTENT = 1;

    /**
     * Subclasses set this in their constructors. If left unset it stays 0, which equals
     * TYPE_HEADER.
     */
    protected int type;

    public int getType() {
        return type;
    }
}
