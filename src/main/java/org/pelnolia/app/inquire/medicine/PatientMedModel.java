/*
 * Carries one patient's medication reminder as a set of strings and moves it between Android
 * components as a Parcelable. Three constructors fill different subsets of the fields, and
 * anything a constructor does not take stays null. writeToParcel writes every field, taskCount
 * included, in one fixed order, and the Parcel constructor reads them back in that same order. A
 * model built by any constructor therefore comes through parceling with its nulls intact. After
 * construction only alertTime can change.
 */
package org.pelnolia.app.inquire.medicine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 病患的一筆用藥提醒 (local.sqlite medicine_history_detail 的一列)。id、name 已由 LocalDBHelper 解密。
 * remindTime 是提醒時段 (alertTime 中 '1' 的位置)，"99" 表示沒有定時提醒。
 */
public class PatientMedModel implements Parcelable {
    private String id;                  //病患身分證號
    private String name;                //病患姓名
    private String medName;             //medicineName
    private String remindTime;
    private String title;
    private String startDate;           //yyyyMMdd
    private String endDate;             //yyyyMMdd
    private String productName;
    private String scientificName;
    private String isselfbuy;
    private String frequency;
    private String dose;
    private String memo;
    /**
     * This is the only field with a setter; every other field is fixed once a constructor has run.
     */
    private String alertTime;
    private String costNo;
    private String costName;
    private String drNo;
    private String drName;
    private String isdc;
    private String strictnessFrequency;
    private String medicineNumber;
    private String periodDay;
    private String periodTimes;
    private String contentUrl;
    private String taskCount;           //首頁用藥任務的處方數

    /**
     * 首頁用藥任務: 病患與今天需服用的處方數。
     */
    public PatientMedModel(String id, String name, String taskCount) {
        // The other 22 fields stay null here, so getters such as getMedName or getStartDate return
        // null on a home-task model.
        this.id = id;
        this.name = name;
        this.taskCount = taskCount;
    }

    /**
     * 排程提醒用的欄位。
     */
    public PatientMedModel(String id, String name, String medName, String remindTime, String startDate, String periodDay) {
        // Only these six are set; title, endDate, alertTime, taskCount and the rest stay null.
        this.id = id;
        this.name = name;
        this.medName = medName;
        this.remindTime = remindTime;
        this.startDate = startDate;
        this.periodDay = periodDay;
    }

    /**
     * medicine_history_detail 的完整一列。
     */
    public PatientMedModel(String id, String name, String medName, String remindTime, String title,
                           String startDate, String endDate, String productName, String scientificName,
                           String isselfbuy, String frequency, String dose, String memo, String alertTime,
                           String costNo, String costName, String drNo, String drName, String isdc,
                           String strictnessFrequency, String medicineNumber, String periodDay,
                           String periodTimes, String contentUrl) {
        // taskCount is not a parameter, so it stays null on a full row.
        this.id = id;
        this.name = name;
        this.medName = medName;
        this.remindTime = remindTime;
        this.title = title;
        this.startDate = startDate;
        this.endDate = endDate;
        this.productName = productName;
        this.scientificName = scientificName;
        this.isselfbuy = isselfbuy;
        this.frequency = frequency;
        this.dose = dose;
        this.memo = memo;
        this.alertTime = alertTime;
        this.costNo = costNo;
        this.costName = costName;
        this.drNo = drNo;
        this.drName = drName;
        this.isdc = isdc;
        this.strictnessFrequency = strictnessFrequency;
        this.medicineNumber = medicineNumber;
        this.periodDay = periodDay;
        this.periodTimes = periodTimes;
        this.contentUrl = contentUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMedName() {
        return medName;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public String getTitle() {
        return title;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getProductName() {
        return productName;
    }

    public String getScientificName() {
        return scientificName;
    }

    public String getIsselfbuy() {
        return isselfbuy;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getDose() {
        return dose;
    }

    public String getMemo() {
        return memo;
    }

    /**
     * Returns whatever setAlertTime stored last, or the constructor value if the setter was never
     * called.
     */
    public String getAlertTime() {
        return alertTime;
    }

    /**
     * Replaces alertTime only; remindTime keeps its constructor value and is not recomputed from
     * the new string.
     */
    public void setAlertTime(String alertTime) {
        this.alertTime = alertTime;
    }

    public String getCostNo() {
        return costNo;
    }

    public String getCostName() {
        return costName;
    }

    public String getDrNo() {
        return drNo;
    }

    public String getDrName() {
        return drName;
    }

    public String getMedicineNumber() {
        return medicineNumber;
    }

    public String getPeriodDay() {
        return periodDay;
    }

    public String getPeriodTimes() {
        return periodTimes;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    /**
     * Set only by the three-argument constructor, or from a parcel that carried it; every other
     * constructor leaves it null.
     */
    public String getTaskCount() {
        return taskCount;
    }

    /**
     * 讀取順序必須與 writeToParcel 相同。
     */
    protected PatientMedModel(Parcel in) {
        // Adding a field means one read here and one write in writeToParcel at the same position.
        // A missed pair shifts every later value, for example memo's string landing in alertTime.
        id = in.readString();
        name = in.readString();
        medName = in.readString();
        remindTime = in.readString();
        title = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        productName = in.readString();
        scientificName = in.readString();
        isselfbuy = in.readString();
        frequency = in.readString();
        dose = in.readString();
        memo = in.readString();
        alertTime = in.readString();
        costNo = in.readString();
        costName = in.readString();
        drNo = in.readString();
        drName = in.readString();
        isdc = in.readString();
        strictnessFrequency = in.readString();
        medicineNumber = in.readString();
        periodDay = in.readString();
        periodTimes = in.readString();
        contentUrl = in.readString();
        taskCount = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild models from a Parcel, e.g. when one
     * travels in a Bundle or an Intent extra. newArray returns an array of nulls of the given
     * size.
     */
    public static final Creator<PatientMedModel> CREATOR = new Creator<PatientMedModel>() {
        @Override
        public PatientMedModel createFromParcel(Parcel in) {
            // Delegates to the protected Parcel constructor, which only this class, its subclasses
            // and its package can call.
            return new PatientMedModel(in);
        }

        @Override
        public PatientMedModel[] newArray(int size) {
            return new PatientMedModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares no file descriptors among the contents, which holds because every field is a
        // String.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is ignored. Each field, null or not, goes through writeString, so the reader gets
        // nulls back as null.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(medName);
        dest.writeString(remindTime);
        dest.writeString(title);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(productName);
        dest.writeString(scientificName);
        dest.writeString(isselfbuy);
        dest.writeString(frequency);
        dest.writeString(dose);
        dest.writeString(memo);
        dest.writeString(alertTime);
        dest.writeString(costNo);
        dest.writeString(costName);
        dest.writeString(drNo);
        dest.writeString(drName);
        dest.writeString(isdc);
        dest.writeString(strictnessFrequency);
        dest.writeString(medicineNumber);
        dest.writeString(periodDay);
        dest.writeString(periodTimes);
        dest.writeString(contentUrl);
        dest.writeString(taskCount);
    }
}
