/*
 * Callbacks through which a presenter hands grouped department sections to the screen or asks for
 * a no-network dialog.
 */
package org.pelnolia.app.inquire;

import java.util.ArrayList;

import org.pelnolia.app.registration.SectionModel;

public interface InquireDoctorView {

    void upDateSectionRecyclerView(ArrayList<SectionModel> sectionModelArrayList);

    void showNoNetworkDialog();
}
