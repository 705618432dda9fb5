/*
 * Dialog callbacks for the outcome of one check-in, each given the server result.
 */
package org.pelnolia.app.checkIn;

import org.pelnolia.app.network.api.register.CheckInTask;

public interface NeihuCheckInView {
  void showSuccessDialog(CheckInTask.Result checkInResult);
  void showFailDialog(CheckInTask.Result checkInResult);
}
