/*
 * Main-thread callbacks for the check-in list: refreshed matches, success at a list position, and
 * failure.
 */
package org.pelnolia.app.checkIn;

import java.util.List;

import org.pelnolia.app.network.api.register.CheckInTask;

interface CheckInView {

  void updateList(List<Object> mappingList);

  void checkInSuccess(CheckInModel checkInModel, int position);

  void checkInFail(CheckInTask.Result checkInResult);

}
