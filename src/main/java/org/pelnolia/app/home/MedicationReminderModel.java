/*
 * Holds one medicine number together with its reminder data, either as the raw JSON string read
 * from the local database or as the parsed list of MedicineRemind entries. The presenter turns the
 * first form into the second, and the fragment passes a parsed model to the detail screen as a
 * Parcelable.
 */
package org.pelnolia.app.home;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.pelnolia.app.network.api.inquire.MedicineRemind;

public class MedicationReminderModel implements Parcelable {
    String medicineNumber;
    String jsonStr;
    List<MedicineRemind.Result.DataBean> dataBeanList;

    public MedicationReminderModel(String medicineNumber, String jsonStr) {
        this.medicineNumber = medicineNumber;
        this.jsonStr = jsonStr;
    }

    public MedicationReminderModel(String medicineNumber, List<MedicineRemind.Result.DataBean> dataBeanList) {
        this.medicineNumber = medicineNumber;
        this.dataBeanList = dataBeanList;
    }



    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field
     * means changing both methods together.
     */
    protected MedicationReminderModel(Parcel in) {
        medicineNumber = in.readString();
        jsonStr = in.readString();
        dataBeanList = in.createTypedArrayList(MedicineRemind.Result.DataBean.CREATOR);
    }

    public static final Creator<MedicationReminderModel> CREATOR = new Creator<MedicationReminderModel>() {
        @Override
        public MedicationReminderModel createFromParcel(Parcel in) {
            return new MedicationReminderModel(in);
        }

        @Override
        public MedicationReminderModel[] newArray(int size) {
            return new MedicationReminderModel[size];
        }
    };

    public String getMedicineNumber() {
        return medicineNumber;
    }

    public void setMedicineNumber(String medicineNumber) {
        this.medicineNumber = medicineNumber;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public List<MedicineRemind.Result.DataBean> getDataBeanList() {
        return dataBeanList;
    }

    public void setDataBeanList(List<MedicineRemind.Result.DataBean> dataBeanList) {
        this.dataBeanList = dataBeanList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(medicineNumber);
        dest.writeString(jsonStr);
        // A null list is written as a marker, and createTypedArrayList then reads it back as null,
        // so JSON-only models round-trip with a null list.
        dest.writeTypedList(dataBeanList);
    }
}
