/*
 * Holds a cost item's name and introduction text and passes them between Android components as a
 * Parcelable. DivisionIntroFragment reads one from its arguments to fill its title and body.
 */
package org.pelnolia.app.registration.donotknow;

import android.os.Parcel;
import android.os.Parcelable;

public class CostIntroductionData implements Parcelable {

    /**
     * Reads costName and then introduction, matching the order in which writeToParcel writes them;
     * changing one side without the other would swap the two values.
     */
    public CostIntroductionData(Parcel in) {
        costName = in.readString();
        introduction = in.readString();
    }

    public CostIntroductionData() {
    }

    private String costName;
    private String introduction;

    public String getCostName() {
        return costName;
    }

    public void setCostName(String costName) {
        this.costName = costName;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public static final Creator<CostIntroductionData> CREATOR =
            new Creator<CostIntroductionData>() {
        @Override
        public CostIntroductionData createFromParcel(Parcel in) {
            return new CostIntroductionData(in);
        }

        @Override
        public CostIntroductionData[] newArray(int size) {
            return new CostIntroductionData[size];
        }
    };

    /**
     * Returns 0 because only strings are stored.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(costName);
        parcel.writeString(introduction);
    }
}
