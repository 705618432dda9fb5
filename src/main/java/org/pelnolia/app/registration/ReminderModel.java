/*
 * Mutable holder for one saved reminder setting, with every column kept as a String and filled
 * field by field after the no-arg constructor.
 */
package org.pelnolia.app.registration;

/**
 * 本地提醒設定的一筆 (local.sqlite localNotifySettings)。
 * 與 home.ReminderModel (用藥提醒時段標題列) 無關。
 */
public class ReminderModel {
    private String uuid;
    /**
     * Kept as text, so any numeric use needs the caller to parse it.
     */
    private String requestCode;
    private String notificationType;
    private String isNotification;
    private String isShowInHome;
    private String createDate;

    public ReminderModel() {
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public void setIsNotification(String isNotification) {
        this.isNotification = isNotification;
    }

    public void setIsShowInHome(String isShowInHome) {
        this.isShowInHome = isShowInHome;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
