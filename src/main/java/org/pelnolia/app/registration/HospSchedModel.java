/*
 * Holds one section of the hospital schedule list, as read by HospSchedRecyclerViewAdapter: a
 * name, a start text and the doctor rows shown under that section. The list given to the
 * constructor is stored and returned as the same reference.
 */
package org.pelnolia.app.registration;

import java.util.ArrayList;

import org.pelnolia.app.network.api.data_model.RegistrationStatus;
import org.pelnolia.app.network.api.register.RegDoctorSchedule;

public class HospSchedModel {

    private String sectionName;
    private String sectionStart;
    private ArrayList<ItemOpdDrModel> itemArrayList;

    public HospSchedModel(String sectionName, String sectionStart, ArrayList<ItemOpdDrModel> itemArrayList) {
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

    public ArrayList<ItemOpdDrModel> getItemArrayList() {
        return itemArrayList;
    }

    /**
     * One doctor row: the server's schedule bean paired with its registration status.
     * ItemOpdDrRecyclerViewAdapter reads the status to pick the button's text and background and
     * to decide whether clicks are handled.
     */
    public static class ItemOpdDrModel {

        private RegDoctorSchedule.Result.DataBean dataBean;
        private RegistrationStatus regStatus;

        public ItemOpdDrModel(RegDoctorSchedule.Result.DataBean dataBean, RegistrationStatus regStatus) {
            this.dataBean = dataBean;
            this.regStatus = regStatus;
        }

        public RegDoctorSchedule.Result.DataBean getDataBean() {
            return dataBean;
        }

        public void setDataBean(RegDoctorSchedule.Result.DataBean dataBean) {
            this.dataBean = dataBean;
        }

        public RegistrationStatus getRegStatus() {
            return regStatus;
        }

        public void setRegStatus(RegistrationStatus regStatus) {
            this.regStatus = regStatus;
        }
    }
}
