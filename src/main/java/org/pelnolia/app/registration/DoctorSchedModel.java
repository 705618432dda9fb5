/*
 * Plain holders for one hospital's clinic list: a hospital name with its session items, each item
 * carrying a room number, a day-section name, a main item and a registration status. All values
 * are set once in the constructors and only read afterwards.
 */
package org.pelnolia.app.registration;

import java.util.ArrayList;

import org.pelnolia.app.network.api.data_model.RegistrationStatus;

public class DoctorSchedModel {
    private String hospitalName;
    private ArrayList<ItemOpdModel> itemArrayList;
    public DoctorSchedModel(String hospitalName, ArrayList<ItemOpdModel> itemArrayList) {
        this.hospitalName = hospitalName;
        this.itemArrayList = itemArrayList;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public ArrayList<ItemOpdModel> getItemArrayList() {
        return itemArrayList;
    }

    public static class ItemOpdModel{
        private String roomNo;
        private String daySectionName;
        private String mainItem;
        private RegistrationStatus regStatus;
        public ItemOpdModel(String roomNo, String opdDaySection,
                            String mainItem, RegistrationStatus regStatus) {
            this.roomNo = roomNo;
            // The constructor's opdDaySection argument is stored as the day-section name.
            this.daySectionName = opdDaySection;
            this.mainItem = mainItem;
            this.regStatus = regStatus;
        }

        public String getRoomNo() {
            return roomNo;
        }

        public String getDaySectionName() {
            return daySectionName;
        }

        public String getMainItem() {
            return mainItem;
        }

        public RegistrationStatus getRegStatus() {
            return regStatus;
        }
    }
}
