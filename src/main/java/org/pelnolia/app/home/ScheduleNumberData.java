package org.pelnolia.app.home;

/**
 * 看診進度中的一個號碼與其狀態。
 * 也是 RegProgressTask.Result 的 progress_numbers 元素型別 (Gson 依欄位名稱 number 對應)；
 * ConsultingProgressStatusPresenter 會以 RegProgressDetailTask 的 status 重新建立。
 */
public class ScheduleNumberData {

    /**
     * ScheduleNumberListAdapter 以 ordinal 當 view type，順序不可更動。
     */
    public enum ScheduleNumberType {
        ON,     //status "1"；當日看診清單: 等候中且已報到
        OFF,    //其他 status；當日看診清單: 等候中且未報到
        NOW,    //status "2"；當日看診清單: 不在等候中
        ME,     //status "3"
        LATE    //status "4"
    }

    private String number;
    private ScheduleNumberType state;

    public ScheduleNumberData(String number, ScheduleNumberType state) {
        this.number = number;
        this.state = state;
    }

    public String getNumber() {
        return number;
    }

    public ScheduleNumberType getState() {
        return state;
    }
}
