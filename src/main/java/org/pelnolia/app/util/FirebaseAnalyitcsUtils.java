/*
 * Logs analytics events through Firebase Analytics. The event name comes from one of the tag
 * constants and the title from the caller. addEventLog fetches the FirebaseAnalytics instance for
 * the given context on every call and stores it in a static field. It then logs one event whose
 * parameters are the current time, a fixed platform value and the title.
 */
package org.pelnolia.app.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;

public class FirebaseAnalyitcsUtils {
    /**
     * Overwritten on each addEventLog call and not read anywhere else in this class.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The tag fields are public and static but not final, so any code can reassign them and change
     * the event name that later logs use.
     */
    public static String TAG_HOME_01="home_01";
    public static String TAG_HOME_02="home_02";
    public static String TAG_HOME_03="home_03";
    public static String TAG_HOME_04="home_04";
    public static String TAG_HOME_05="home_05";
    public static String TAG_HOME_06="home_06";
    public static String TAG_HOME_TASK="home_task";

    public static String TAG_INQUIRE_01_01 ="inquire_01_01";
    public static String TAG_INQUIRE_01_02 ="inquire_01_02";
    public static String TAG_INQUIRE_01_03 ="inquire_01_03";
    public static String TAG_INQUIRE_01_04 ="inquire_01_04";
    public static String TAG_INQUIRE_01_05 ="inquire_01_05";

    public static String TAG_INQUIRE_02_01 =""+"inquire_02_01";
    public static String TAG_INQUIRE_02_02 =""+"inquire_02_02";

    public static String TAG_INQUIRE_03_01 ="inquire_03_01";
    public static String TAG_INQUIRE_03_02 ="inquire_03_02";

    public static String TAG_INQUIRE_04_01 ="inquire_04_01";
    public static String TAG_INQUIRE_04_02 ="inquire_04_02";
    public static String TAG_INQUIRE_04_03 ="inquire_04_03";

    public static String TAG_MORE_01="more_01";
    public static String TAG_MORE_02="more_02";

    public static String TAG_PAYMENT_01="payment_01";
    public static String TAG_PAYMENT_02="payment_02";

    public static String TAG_REGISTRATION_01="registration_01";
    public static String TAG_REGISTRATION_02="registration_02";
    public static String TAG_REGISTRATION_03="registration_03";
    public static String TAG_REGISTRATION_04="registration_04";
    public static String TAG_REGISTRATION_05="registration_05";
    public static String TAG_REGISTRATION_01_DEPT_NAME="registration_01_dept_name";
    public static String TAG_REGISTRATION_01_SEEDATE="registration_01_seedate";

    public static String TAG_NOTIFICATION_CRASH_LOG="notification_crash_bug";
    public static String TAG_OUT_PATIENT_LOG = "out_patient";

        /**
         * The tag becomes the event name, and the name argument is sent as the "title" parameter.
         * click_time is the current moment as formatted by DateUtils.formatNon.
         */
        public static void addEventLog(Context context, String tag, String name) {
            mFirebaseAnalytics  = FirebaseAnalytics.getInstance(context);
            Bundle params = new Bundle();
            params.putString("click_time", DateUtils.formatNon(Calendar.getInstance()));
            params.putString("platform", "Android");
            params.putString("title", name);
            mFirebaseAnalytics.logEvent(tag, params);
        }
}
