/*
 * Callback the presenter uses to deliver the split medication records.
 */
package org.pelnolia.app.myAccount;

import java.util.List;

interface MyMedicationRecordView {
    void loadMedicationRecord(List<MedicationRecord> unexpiredRecord, List<MedicationRecord> expiredRecord);
}
