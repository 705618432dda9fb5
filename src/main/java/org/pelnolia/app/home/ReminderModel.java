/*
 * Holds a reminder time and a drug count as strings; toString joins them with no separator, so
 * "08:00" and "2" give "08:002".
 */
package org.pelnolia.app.home;

public class ReminderModel {
    private String remindTime; // 提醒時間
    private String drugCount;

    ReminderModel(String remindTime, String drugCount){
        this.remindTime = remindTime;
        this.drugCount = drugCount;
    }

    public ReminderModel() {

    }

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public String getDrugCount() {
        return drugCount;
    }

    public void setDrugCount(String drugCount) {
        this.drugCount = drugCount;
    }

    @Override
    public String toString() {
        return getRemindTime() + getDrugCount();
    }
}
