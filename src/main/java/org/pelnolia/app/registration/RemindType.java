/*
 * Reminder offsets before a visit. Each constant has an id, two labels (regWord and medWord), a
 * unit and an amount; for example OneHour is unit "hour" with val 1, and OneWeek is unit "day"
 * with val 7. DontRemind has val 0 and its own name as its unit. Ids run from 0 to 8 in
 * declaration order, which is the numbering getType reads back.
 */
package org.pelnolia.app.registration;

public enum RemindType {
    // 提醒相關字詞
    DontRemind(0, "不提醒", "不提醒", "DontRemind", 0),
    FiveMin(1, " 開診前 5 分鐘", " 開放預約前 5 分鐘", "min", 5),
    QuarterHour(2, "開診前 15 分鐘", " 開放預約前 15 分鐘", "min", 15),
    HalfHour(3, "開診前 30 分鐘", " 開放預約前 30 分鐘", "min", 30),
    OneHour(4, "開診前 1 小時", "開放預約前 1 小時", "hour", 1),
    TwoHour(5, "開診前 2 小時", "開放預約前 2 小時", "hour", 2),
    OneDay(6, "開診前 1 天", "開放預約前 1 天", "day", 1),
    TwoDay(7, "開診前 2 天", "開放預約前 2 天", "day", 2),
    OneWeek(8, "開診前 1 週", "開放預約前 7 天", "day", 7);

    private int id;
    private int val;
    private String timeUnit;
    private String regWord;
    private String medWord;

    RemindType(int id, String regWord, String medWord, String timeUnit, int val) {
        this.id = id;
        this.val = val;
        this.timeUnit = timeUnit;
        this.regWord = regWord;
        this.medWord = medWord;
    }

    public String getRegWord() {
        return regWord;
    }

    public int getVal() {
        return val;
    }

    public String getTimeUnit() {
        return timeUnit;
    }

    public int getId() {
        return id;
    }

    public String getMedWord() {
        return medWord;
    }

    /**
     * Maps a stored id back to its constant. Any id outside 0 to 8, such as -1 or 9, gives
     * DontRemind rather than an error.
     */
    public static RemindType getType(int index) {
        switch (index) {
            case 0:
                return DontRemind;
            case 1:
                return FiveMin;
            case 2:
                return RemindType.QuarterHour;
            case 3:
                return HalfHour;
            case 4:
                return OneHour;
            case 5:
                return TwoHour;
            case 6:
                return OneDay;
            case 7:
                return TwoDay;
            case 8:
                return OneWeek;
            default:
                return DontRemind;
        }

    }
}
