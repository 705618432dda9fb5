/*
 * Callbacks for a screen that shows departments and reports request errors or a lack of network.
 */
package org.pelnolia.app.inquire.order;

import java.util.ArrayList;

import org.pelnolia.app.registration.SectionModel;

public interface ConsultingProgressView {

    void responseErrorDialog(int resultCode, String resultMessage);

    void upDateSectionRecyclerView(ArrayList<SectionModel> sectionList);

    void showNoNetworkDialog();
}
