/*
 * Holds one video version of a care content item: the content id, language code, language display
 * name and video url.
 */
package org.pelnolia.app.inquire.education;

/**
 * 照護衛教內容的一個語言版本影片 (db.sqlite care_content_video ⨝ care_language)。
 */
public class CareContentVideoModel {
    private int contentId;
    private String languageCode;
    private String languageName;
    private String url;

    /**
     * Fields start as null or 0 until their setters are called.
     */
    public CareContentVideoModel() {
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
