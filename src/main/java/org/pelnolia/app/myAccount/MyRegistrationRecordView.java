/*
 * Callback through which the presenter delivers unexpired and expired registration records.
 */
package org.pelnolia.app.myAccount;

import java.util.ArrayList;

public interface MyRegistrationRecordView {
    void upDateRegistrationRecordAdapter(ArrayList<RegistrationRecord> unexpiredRecord, ArrayList<RegistrationRecord> expiredRecord);
}
