/*
 * Holds one section of consulting-progress data: a section name and start value plus a list of
 * rows, where ItemDoctorModel is a read-only row with one doctor's gender, room, status and
 * current number. The two constructors each fill only one of the two lists and leave the other
 * null, so a reader must use the getter that matches how the object was built.
 */
package org.pelnolia.app.inquire.order;

import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.network.api.data_model.Gender;
import org.pelnolia.app.network.api.inquire.RegProgressTask;

public class ConsultingProgressModel {

    private String sectionName;

    private String sectionStart;

    public List<RegProgressTask.Result.Progress> getDataBeanArrayList() {
        return dataBeanArrayList;
    }

    public void setDataBeanArrayList(List<RegProgressTask.Result.Progress> dataBeanArrayList) {
        this.dataBeanArrayList = dataBeanArrayList;
    }

    /**
     * Set by the first constructor or by setDataBeanArrayList and stays null when the
     * ItemDoctorModel constructor is used; the caller's list is stored by reference, so later
     * changes to it show through here.
     */
    private List<RegProgressTask.Result.Progress> dataBeanArrayList;

    public ArrayList<ItemDoctorModel> getItemArrayList() {
        return itemArrayList;
    }


    /**
     * Set only by the second constructor and has no setter, so objects built from progress entries
     * return null here.
     */
    private ArrayList<ItemDoctorModel> itemArrayList;


    public ConsultingProgressModel(String sectionName, String sectionStart, List<RegProgressTask.Result.Progress> dataBeanArrayList) {
        this.sectionName = sectionName;
        this.sectionStart = sectionStart;
        this.dataBeanArrayList = dataBeanArrayList;
    }

    public ConsultingProgressModel(String sectionName, String sectionStart, ArrayList<ItemDoctorModel> itemArrayList) {
        this.sectionName = sectionName;
        this.sectionStart = sectionStart;
        this.itemArrayList = itemArrayList;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getSectionStart() {
        return sectionStart;
    }


    /**
     * All six fields are assigned once in the constructor and only getters follow, so a row cannot
     * change after it is built.
     */
    public static class ItemDoctorModel {

        private Gender gender;

        private String roomNo;

        private String doctorName;

        private String outpatientStatusDescription;

        private String currentProgressNumber;

        private int outpatientStatusCode;

        public ItemDoctorModel(Gender gender, String roomNo, String doctorName, String outpatientStatusDescription, String currentProgressNumber, int outpatientStatusCode) {
            this.gender = gender;
            this.roomNo = roomNo;
            this.doctorName = doctorName;
            this.outpatientStatusDescription = outpatientStatusDescription;
            this.currentProgressNumber = currentProgressNumber;
            this.outpatientStatusCode = outpatientStatusCode;
        }

        public Gender getGender() {
            return gender;
        }

        public String getRoomNo() {
            return roomNo;
        }

        public String getDoctorName() {
            return doctorName;
        }

        public String getOutpatientStatusDescription() {
            return outpatientStatusDescription;
        }

        public String getCurrentProgressNumber() {
            return currentProgressNumber;
        }

        public int getOutpatientStatusCode() {
            return outpatientStatusCode;
        }
    }

}
