/*
 * Id and title are fixed by the constructor, and selected starts false. The selection flag changes
 * only through setSelected, with no check against other items.
 */
package org.pelnolia.app.widget.singlechoose;

/**
 * SingleSelectionAdapter 的一列: id、顯示文字與是否被選取。
 */
public class SelectableItem {
    private String id;
    private String title;
    private boolean selected;

    public SelectableItem(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
