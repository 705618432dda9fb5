/*
 * Holds a title and text pair that the constructor sets and that has only getters after that.
 */
package org.pelnolia.app.registration;

/**
 * 醫師介紹的一段: 標題 (專長、目前任職、經歷、學歷) 與內容。
 */
public class DoctorIntroModel {
    private String title;
    private String text;

    public DoctorIntroModel(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
