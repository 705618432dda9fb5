/*
 * Plain holder for one medicine video row, filled field by field through setters after the
 * no-argument constructor. Only the title, English title, image URL and video URL can be read
 * back, and the class has no logic or checks.
 */
package org.pelnolia.app.inquire.medicine;

/**
 * 用藥影片 (db.sqlite education_medicine)。
 */
public class MedicineVideoModel {
    private String id;
    private String classNo;
    private String className;
    private String title;
    private String titleEng;
    private String imageUrl;
    private String videoUrl;
    private String isupdate;
    private String isdc;

    /**
     * Leaves every field null, so a getter called before its setter returns null.
     */
    public MedicineVideoModel() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setClassNo(String classNo) {
        this.classNo = classNo;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleEng() {
        return titleEng;
    }

    public void setTitleEng(String titleEng) {
        this.titleEng = titleEng;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setIsupdate(String isupdate) {
        this.isupdate = isupdate;
    }

    public void setIsdc(String isdc) {
        this.isdc = isdc;
    }
}
