/*
 * Holds one symptom entry and carries it between Android components as a Parcelable. The entry has
 * a division number, the symptom's number and name, and three numbered and named cost levels.
 * writeToParcel flattens all nine strings in a fixed order, and CREATOR rebuilds an object through
 * the Parcel constructor, which reads them back in that same order.
 */
package org.pelnolia.app.registration;

import android.os.Parcel;
import android.os.Parcelable;

public class SymptomData implements Parcelable {

    public SymptomData() {
    }

    /**
     * Only the name is set here; every other field stays null until its setter is called, and
     * writeString and readString both accept null strings.
     */
    public SymptomData(String symptomName) {
        this.symptomName = symptomName;
    }

    private String divisionNo;
    private String symptomNo;
    private String symptomName;//症状名称

    private String firstCostNo;
    private String firstCostName;
    private String secondCostNo;
    private String secondCostName;
    private String thirdCostNo;
    private String thirdCostName;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so reordering or adding a field on one side only would shift every later value into
     * the wrong field.
     */
    protected SymptomData(Parcel in) {
        divisionNo = in.readString();
        symptomNo = in.readString();
        symptomName = in.readString();
        firstCostNo = in.readString();
        firstCostName = in.readString();
        secondCostNo = in.readString();
        secondCostName = in.readString();
        thirdCostNo = in.readString();
        thirdCostName = in.readString();
    }

    public String getSymptomName() {
        return symptomName;
    }

    public String getDivisionNo() {
        return divisionNo;
    }

    public void setDivisionNo(String divisionNo) {
        this.divisionNo = divisionNo;
    }

    public String getSymptomNo() {
        return symptomNo;
    }

    public void setSymptomNo(String symptomNo) {
        this.symptomNo = symptomNo;
    }

    public void setSymptomName(String symptomName) {
        this.symptomName = symptomName;
    }

    public String getFirstCostNo() {
        return firstCostNo;
    }

    public void setFirstCostNo(String firstCostNo) {
        this.firstCostNo = firstCostNo;
    }

    public String getFirstCostName() {
        return firstCostName;
    }

    public void setFirstCostName(String firstCostName) {
        this.firstCostName = firstCostName;
    }

    public String getSecondCostNo() {
        return secondCostNo;
    }

    public void setSecondCostNo(String secondCostNo) {
        this.secondCostNo = secondCostNo;
    }

    public String getSecondCostName() {
        return secondCostName;
    }

    public void setSecondCostName(String secondCostName) {
        this.secondCostName = secondCostName;
    }

    public String getThirdCostNo() {
        return thirdCostNo;
    }

    public void setThirdCostNo(String thirdCostNo) {
        this.thirdCostNo = thirdCostNo;
    }

    public String getThirdCostName() {
        return thirdCostName;
    }

    public void setThirdCostName(String thirdCostName) {
        this.thirdCostName = thirdCostName;
    }

    /**
     * Used by the framework to rebuild instances, for example when a SymptomData is read back from
     * a Bundle with getParcelable.
     */
    public static final Creator<SymptomData> CREATOR = new Creator<SymptomData>() {
        @Override
        public SymptomData createFromParcel(Parcel in) {
            return new SymptomData(in);
        }

        @Override
        public SymptomData[] newArray(int size) {
            return new SymptomData[size];
        }
    };

    /**
     * Returns 0 because the object holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(divisionNo);
        parcel.writeString(symptomNo);
        parcel.writeString(symptomName);
        parcel.writeString(firstCostNo);
        parcel.writeString(firstCostName);
        parcel.writeString(secondCostNo);
        parcel.writeString(secondCostName);
        parcel.writeString(thirdCostNo);
        parcel.writeString(thirdCostName);
    }
}
