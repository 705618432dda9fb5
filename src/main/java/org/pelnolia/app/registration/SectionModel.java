/*
 * Holds one section's header label and its items, in one of three lists: plain strings, division
 * search results or schedule entries. The list constructor fills only one typed field and leaves
 * the other null, so readers must check which getter is non-null.
 */
package org.pelnolia.app.registration;

import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.network.api.register.GetFindDivisionTask;
import org.pelnolia.app.network.api.register.RegDoctorSchedule;

public class SectionModel {
    private String sectionLabel;
    private ArrayList<String> itemArrayList;
    private List<GetFindDivisionTask.Result.Data> dataList;  //搜尋科別資料的
    private List<RegDoctorSchedule.Result.DataBean> dataBeanList;  //看診資訊

    public SectionModel(String sectionLabel, ArrayList<String> itemArrayList) {
        this.sectionLabel = sectionLabel;
        this.itemArrayList = itemArrayList;
    }

    /**
     * Chooses the field from the runtime type of the first element only. Division data goes to
     * dataList and schedule beans go to dataBeanList. A null list, an empty list or any other
     * element type leaves both null. The unchecked casts hold only when every element has the
     * first element's type.
     */
    public SectionModel(String sectionLabel, List<?> dataList) {
        this.sectionLabel = sectionLabel;
        if (dataList != null && !dataList.isEmpty() && dataList.get(0) instanceof GetFindDivisionTask.Result.Data) {
            this.dataList = (List<GetFindDivisionTask.Result.Data>) dataList;
        }else if(dataList != null && !dataList.isEmpty() && dataList.get(0) instanceof RegDoctorSchedule.Result.DataBean){
            this.dataBeanList = (List<RegDoctorSchedule.Result.DataBean>) dataList;
        }
    }

    public List<RegDoctorSchedule.Result.DataBean> getDataBeanList() {
        return dataBeanList;
    }

    public void setDataBeanList(List<RegDoctorSchedule.Result.DataBean> dataBeanList) {
        this.dataBeanList = dataBeanList;
    }

    public String getSectionLabel() {
        return sectionLabel;
    }

    public ArrayList<String> getItemArrayList() {
        return itemArrayList;
    }

    public List<GetFindDivisionTask.Result.Data> getDataList() {
        return dataList;
    }

    public void setDataList(List<GetFindDivisionTask.Result.Data> dataList) {
        this.dataList = dataList;
    }
}
