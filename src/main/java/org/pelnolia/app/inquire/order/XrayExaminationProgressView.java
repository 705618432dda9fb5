/*
 * Callback through which the presenter hands room progress to the screen.
 */
package org.pelnolia.app.inquire.order;

import java.util.ArrayList;

interface XrayExaminationProgressView {
    public void loadRoomProgressInfo(ArrayList<WindowProgressModel> windowProgressModel);
}
