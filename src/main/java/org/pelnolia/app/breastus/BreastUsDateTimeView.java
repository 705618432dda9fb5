/*
 * Callbacks the presenter invokes on the main thread: the day list, one day's time slots, or a
 * failure to show.
 */
package org.pelnolia.app.breastus;

import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.breastus.QueryScheduleListDayTask;
import org.pelnolia.app.network.api.breastus.QueryScheduleListTimeTask;

interface BreastUsDateTimeView {

    void getDateList(QueryScheduleListDayTask.Result result);
    void getTimeList(QueryScheduleListTimeTask.Result result);

    void showFailDialog(AbstractRequest.FailResult result);
}
