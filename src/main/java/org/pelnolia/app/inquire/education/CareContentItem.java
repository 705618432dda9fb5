/*
 * Wraps one CareContentModel as a content row and sets its type to TYPE_CONTENT so
 * CareContentAdapter treats it as content; languageTags stay null until set, and the adapter hides
 * null tags.
 */
package org.pelnolia.app.inquire.education;

/**
 * Content item - contains CareContentModel data.
 */
public class CareContentItem extends CareContentListItem {
    private CareContentModel model;
    private String languageTags;

    public CareContentItem(CareContentModel model) {
        this.model = model;
        this.type = TYPE_CONTENT;
    }

    public CareContentModel getModel() {
        return model;
    }

    public void setModel(CareContentModel model) {
        this.model = model;
    }

    public String getLanguageTags() {
        return languageTags;
    }

    public void setLanguageTags(String languageTags) {
        this.languageTags = languageTags;
    }
}
