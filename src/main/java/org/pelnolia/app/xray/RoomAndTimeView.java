/*
 * Callbacks a RoomAndTimePresenter uses to hand schedule day and time results to the screen.
 */
package org.pelnolia.app.xray;

import org.pelnolia.app.network.api.ctmri.QueryScheduleListDayTask;
import org.pelnolia.app.network.api.ctmri.QueryScheduleListTimeTask;

interface RoomAndTimeView {

    void getDateList(QueryScheduleListDayTask.Result result);
    void getTimeList(QueryScheduleListTimeTask.Result result);
    void showFailDialog();
}
