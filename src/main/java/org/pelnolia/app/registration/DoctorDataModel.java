/*
 * Holds one doctor's profile, clinic codes, patient fields and schedule rows as plain string
 * properties, and lets the object pass between Android components as a Parcelable. Callers build
 * it with the empty constructor and the setters. The framework rebuilds it through CREATOR, which
 * calls the Parcel constructor. writeToParcel and that constructor must stay in step: they write
 * and read the same 21 strings in the same order, and any mismatch shifts every later value into
 * the wrong property.
 */
package org.pelnolia.app.registration;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.pelnolia.app.network.api.register.RegDoctorSchedule;

public class DoctorDataModel implements Parcelable {

    private String divisionNo;       //科別編號
    private String costNo;           //科別/門診代碼(代號)
    private String costName;         //科別/門診代碼(名稱)
    private String empNo;            //醫師代碼
    /**
     * DoctorIntroFragment fills its header only when both this and drName hold non-blank text;
     * otherwise it stops building the screen early.
     */
    private String drNo;
    private String empName;          //醫師姓名
    private String empNameE;         //英文名字
    private String medicalEP;        //專長
    private String presentJob;       //目前任職
    private String education;        //學歷
    private String experience;       //經歷
    private String research;         //研究領域
    private String isProvide;
    private String photoUrl;         //圖片連結
    private String profileUrl;       //個人網頁連結
    private String isupdate;
    private String isdc;
    private String empsex;           //醫師性別
    /**
     * Parceled last, after patientNo and patientName, even though it is declared before them.
     */
    private String registerDate;
    /**
     * This field and the two after it are set and read only through their accessors. The parcel
     * code neither writes nor reads them, so a copy rebuilt from a parcel has them null.
     */
    private String drName;
    private String drJobTitle;
    private String rank;
    private String patientNo;
    private String patientName;
    /**
     * Schedule rows are kept by reference: the setter stores the caller's own list and the getter
     * hands that same list back, so a change made through one side is seen by the other. The list
     * is not part of the parcel.
     */
    private ArrayList<RegDoctorSchedule.Result.DataBean> regDataList;

    public ArrayList<RegDoctorSchedule.Result.DataBean> getRegDataList() {
        return regDataList;
    }

    public void setRegDataList(ArrayList<RegDoctorSchedule.Result.DataBean> regDataList) {
        this.regDataList = regDataList;
    }

    public String getDivisionNo() {
        return divisionNo;
    }

    public void setDivisionNo(String divisionNo) {
        this.divisionNo = divisionNo;
    }

    public String getCostNo() {
        return costNo;
    }

    public void setCostNo(String costNo) {
        this.costNo = costNo;
    }

    public String getCostName() {
        return costName;
    }

    public void setCostName(String costName) {
        this.costName = costName;
    }

    public String getEmpNo() {
        return empNo;
    }

    public void setEmpNo(String empNo) {
        this.empNo = empNo;
    }

    public String getDrNo() {
        return drNo;
    }

    public void setDrNo(String drNo) {
        this.drNo = drNo;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getEmpNameE() {
        return empNameE;
    }

    public void setEmpNameE(String empNameE) {
        this.empNameE = empNameE;
    }

    public String getMedicalEP() {
        return medicalEP;
    }

    public void setMedicalEP(String medicalEP) {
        this.medicalEP = medicalEP;
    }

    public String getPresentJob() {
        return presentJob;
    }

    public void setPresentJob(String presentJob) {
        this.presentJob = presentJob;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getResearch() {
        return research;
    }

    public void setResearch(String research) {
        this.research = research;
    }

    public String getIsProvide() {
        return isProvide;
    }

    public void setIsProvide(String isProvide) {
        this.isProvide = isProvide;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getIsupdate() {
        return isupdate;
    }

    public void setIsupdate(String isupdate) {
        this.isupdate = isupdate;
    }

    public String getIsdc() {
        return isdc;
    }

    public void setIsdc(String isdc) {
        this.isdc = isdc;
    }

    public String getEmpsex() {
        return empsex;
    }

    public void setEmpsex(String empsex) {
        this.empsex = empsex;
    }

    public String getPatientNo() {
        return patientNo;
    }

    public void setPatientNo(String patientNo) {
        this.patientNo = patientNo;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public String getDrName() {
        return drName;
    }

    public void setDrName(String drName) {
        this.drName = drName;
    }

    public String getDrJobTitle() {
        return drJobTitle;
    }

    public void setDrJobTitle(String drJobTitle) {
        this.drJobTitle = drJobTitle;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }


    /**
     * Reads the strings back in exactly the order writeToParcel wrote them. readString yields null
     * for a value written as null, so unset fields stay null across the round trip.
     */
    protected DoctorDataModel(Parcel in) {
        divisionNo = in.readString();
        costNo = in.readString();
        costName = in.readString();
        empNo = in.readString();
        drNo = in.readString();
        empName = in.readString();
        empNameE = in.readString();
        medicalEP = in.readString();
        presentJob = in.readString();
        education = in.readString();
        experience = in.readString();
        research = in.readString();
        isProvide = in.readString();
        photoUrl = in.readString();
        profileUrl = in.readString();
        isupdate = in.readString();
        isdc = in.readString();
        empsex = in.readString();
        patientNo = in.readString();
        patientName = in.readString();
        registerDate = in.readString();
    }

    /**
     * Starts with every field null; callers fill it through the setters before parceling or
     * display.
     */
    public DoctorDataModel(){}

    /**
     * Android finds this field by the name CREATOR when it rebuilds instances, so it must stay
     * public, static and named this way.
     */
    public static final Creator<DoctorDataModel> CREATOR = new Creator<DoctorDataModel>() {
        @Override
        public DoctorDataModel createFromParcel(Parcel in) {
            return new DoctorDataModel(in);
        }

        @Override
        public DoctorDataModel[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for the framework to
            // fill.
            return new DoctorDataModel[size];
        }
    };

    @Override
    public int describeContents() {
        // No field is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract with the Parcel constructor. To add a field, write it here
        // and read it there at the same position. Appending it after registerDate in both places
        // leaves the position of every existing field unchanged.
        dest.writeString(divisionNo);
        dest.writeString(costNo);
        dest.writeString(costName);
        dest.writeString(empNo);
        dest.writeString(drNo);
        dest.writeString(empName);
        dest.writeString(empNameE);
        dest.writeString(medicalEP);
        dest.writeString(presentJob);
        dest.writeString(education);
        dest.writeString(experience);
        dest.writeString(research);
        dest.writeString(isProvide);
        dest.writeString(photoUrl);
        dest.writeString(profileUrl);
        dest.writeString(isupdate);
        dest.writeString(isdc);
        dest.writeString(empsex);
        dest.writeString(patientNo);
        dest.writeString(patientName);
        dest.writeString(registerDate);
    }
}
