/*
 * Schedules and cancels per-patient medication reminder notifications from the locally stored
 * medication list. setMedReminder groups a patient's medicines by reminder hour and decides which
 * ones are due at the next occurrence of each hour. For each hour it records a request code
 * through LocalDBHelper and schedules one notification with NotificationScheduler and
 * MedAlarmReceiver. The two cancel methods read request codes back from LocalDBHelper and cancel
 * each one with the same receiver class. The request code, built from the patient id and the hour,
 * is the key shared by scheduling and cancelling.
 */
package org.pelnolia.app.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.inquire.medicine.MedReminderModel;
import org.pelnolia.app.inquire.medicine.PatientMedModel;
import org.pelnolia.app.widget.localnotification.MedAlarmReceiver;
import org.pelnolia.app.widget.localnotification.NotificationScheduler;

public class MedReminderUtils {

    public static void setMedReminder(Context context,String patientId,String patientName) {
        LocalDBHelper localDBHelper = new LocalDBHelper(context);
        List<PatientMedModel> patientMedModels = localDBHelper.queryMedById(patientId);
        // Groups records by their reminder-time string, so two medicines both at "8" share one
        // list and one notification. "8" and "08" would form separate groups.
        Map<String, List<PatientMedModel>> patientMedModelMap = new HashMap<String, List<PatientMedModel>>();
        for (PatientMedModel patientMedModel : patientMedModels) {
            List<PatientMedModel> patientMedModelList = patientMedModelMap.get(patientMedModel.getRemindTime());
            if (patientMedModelList == null) {
                patientMedModelList = new ArrayList<PatientMedModel>();
                patientMedModelList.add(patientMedModel);
                patientMedModelMap.put(patientMedModel.getRemindTime(), patientMedModelList);
            } else {
                patientMedModelList.add(patientMedModel);
            }
        }
        List<MedReminderModel> medReminderModels = new ArrayList<MedReminderModel>();
        for (Map.Entry<String, List<PatientMedModel>> entry : patientMedModelMap.entrySet()) {
            medReminderModels.add(new MedReminderModel(entry.getKey(), entry.getValue()));
        }
        if (!medReminderModels.isEmpty()) {
            // HashMap iteration order is unspecified, so the hours are scheduled in no particular
            // order.
            for (int i = 0; i < medReminderModels.size(); i++) {
                StringBuffer medReminder = new StringBuffer();
                for (int j = 0; j < medReminderModels.get(i).getPatientMedModels().size(); j++) {
                    //天天都吃
                    if (medReminderModels.get(i).getPatientMedModels().get(j).getPeriodDay().equals("1")) {
                        medReminder.append(medReminderModels.get(i).getPatientMedModels().get(j).getMedName()).append(",");
                    } else {
                        // Handles periodic medicines. The start date is parsed as midnight of that
                        // day. A ParseException is only printed, which leaves startDate at the
                        // current time, and a null parse result throws NullPointerException.
                        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                        Calendar today = Calendar.getInstance();
                        Calendar startDate = Calendar.getInstance();
                        try {
                            startDate.setTime(Objects.requireNonNull(df.parse(medReminderModels.get(i).getPatientMedModels().get(j).getStartDate())));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Next occurrence of the reminder hour
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(medReminderModels.get(i).getRemindTime()));
                        c.set(Calendar.MINUTE, 0);
                        c.set(Calendar.SECOND, 0);
                        if (today.after(c)) {
                            c.add(java.util.Calendar.DATE, 1);
                        }

                        // daysOfTwo subtracts this occurrence from the start date, so past start
                        // dates give negative counts. For example, a start at midnight four days
                        // before an 08:00 occurrence gives -4.33 days, rounded up to -4. With a
                        // period of 2, -4 % 2 is 0 and the medicine is listed; with a period of 3,
                        // -4 % 3 is -1 and it is not.
                        int diff = daysOfTwo(c, startDate);
                        if (diff % Integer.parseInt(medReminderModels.get(i).getPatientMedModels().get(j).getPeriodDay()) == 0) {
                            medReminder.append(medReminderModels.get(i).getPatientMedModels().get(j).getMedName()).append(",");
                        }
                    }
                }
                String medReminderStr ="";
                if(medReminder.length()>0){
                     // Drops the trailing comma after the last name.
                     medReminderStr = medReminder.substring(0, medReminder.length() - 1);
                }
                // Throws StringIndexOutOfBoundsException when patientId is shorter than 7
                // characters. For example, an id ending in 1234567 with hour "8" gives request
                // code "123456708".
                String req=patientId.substring(patientId.length()-7);
                String hour=String.format("%02d", Integer.parseInt(medReminderModels.get(i).getRemindTime()));
                String reqCode= String.format("%s%s", req, hour);
                localDBHelper.insertMedReminderToLocalNotifySettings(reqCode);
                // A notification is still scheduled when no medicine is due at that hour, but its
                // content text is empty. Otherwise the text names the hour, the patient and the
                // comma-separated medicines.
                NotificationScheduler.setMedReminder(context, MedAlarmReceiver.class, Integer.parseInt(medReminderModels.get(i).getRemindTime())
                        , "該用藥了喔！！", medReminderStr.length()>0?String.format("%s點 %s要用%s",medReminderModels.get(i).getRemindTime(),patientName,medReminderStr):""
                ,reqCode,patientName,patientId);
            }
        }
    }

    /**
     * Cancels the reminders whose request codes LocalDBHelper returns for this patient id and
     * name. cancelPreReminderById does the same with a lookup by id alone.
     */
    public static void cancelPreReminder(Context context,String patinetId,String name) {
        LocalDBHelper localDBHelper = new LocalDBHelper(context);
        List<String> reqCodeStrs = localDBHelper.queryReminderReqCode(patinetId,name);
        for(int i=0;i<reqCodeStrs.size();i++){
            NotificationScheduler.cancelReminder(context, MedAlarmReceiver.class,reqCodeStrs.get(i));
        }
    }
    public static void cancelPreReminderById(Context context,String patinetId) {
        LocalDBHelper localDBHelper = new LocalDBHelper(context);
        List<String> reqCodeStrs = localDBHelper.queryReminderReqCodeById(patinetId);
        for(int i=0;i<reqCodeStrs.size();i++){
            NotificationScheduler.cancelReminder(context, MedAlarmReceiver.class,reqCodeStrs.get(i));
        }
    }

    /**
     * Whole days are rounded up. When the two are under a day apart but fall on
     * different days of the year, returns 1 whichever is earlier.
     */
    private static int daysOfTwo( Calendar fDate,  Calendar oDate) {
        long diff = oDate.getTimeInMillis() - fDate.getTimeInMillis();

        // For example, a difference of 1.2 days becomes 2 and one of -1.8 days becomes -1. Any gap
        // in (-1, 0] days gives 0, which the next check adjusts.
        long days = (long) Math.ceil(diff / (1000.0 * 60 * 60 * 24));
        if(days == 0 && oDate.get(Calendar.DAY_OF_YEAR) != fDate.get(Calendar.DAY_OF_YEAR)){
            days+=1;
        }

        return (int) days;

    }
}
