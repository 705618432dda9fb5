/*
 * Collects static helpers for validating form input, masking personal data for display, loading
 * drawables and string resources, and choosing a doctor's avatar. The validators match the whole
 * input against the precompiled patterns declared at the top and return a boolean. The masking
 * methods build and return new strings. The nested dialog class changes a date picker on one
 * Android release by reflection, and it keeps the stock picker if any reflective step throws.
 */
package org.pelnolia.app.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.pelnolia.app.R;
import org.pelnolia.app.network.api.inquire.RegProgressTask;
import org.pelnolia.app.network.api.register.RegDoctorSchedule;
import org.pelnolia.app.registration.DoctorDataModel;

public class Utility {
    /**
     * SimpleDateFormat keeps mutable parse state, so this shared instance is not thread-safe and
     * needs outside synchronization if threads share it.
     */
    public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Accepts one or more ASCII letters, digits, whitespace or CJK ideographs in U+4E00 to U+9FA5.
     * A string of only spaces matches here and is rejected by isValidName instead.
     */
    public static final Pattern NAME_PATTERN = Pattern.compile("^[a-zA-Z0-9\\s\\u4e00-\\u9fa5]{1,}$");
    /**
     * A letter, then 1 or 2, then eight digits. Used with matches(), the whole input must be
     * exactly these ten characters.
     */
    public static final Pattern TW_ID_PATTERN = Pattern.compile("^[a-zA-Z][12]\\d{8}");
    public static final Pattern CELLPHONE_PATTERN = Pattern.compile("^09\\d{8}");
    /**
     * PATIENT_ID_PATTERN takes 1 to 10 digits, and REFILL_PRESCRIPTIONS_PATTERN two lines below
     * takes exactly 13.
     */
    public static final Pattern PATIENT_ID_PATTERN = Pattern.compile("^\\d{1,10}");
    /**
     * Has the same ten-character shape as the local ID, but the second character may be a letter,
     * 8 or 9.
     */
    public static final Pattern FOREIGN_ID_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z89]\\d{8}");
    public static final Pattern REFILL_PRESCRIPTIONS_PATTERN = Pattern.compile("^\\d{13}");

    /**
     * Loads the drawable with a null theme, so theme attributes inside it are not resolved.
     */
    public static Drawable getDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resId, null);
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * 計算年齡
     */
    private static int getAge(int year, int month, int day) {
        // The month is zero-based, as Calendar expects, so January is 0.
        Calendar calendar = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        date.set(year, month, day);
        int yearDiff = calendar.get(Calendar.YEAR) - date.get(Calendar.YEAR);
        // Compares day of year to tell whether the birthday has passed yet this year. For example,
        // with years 30 apart, today on day 100 and the birthday on day 150, the difference is -50
        // and the age becomes 29.
        int monthDiff = calendar.get(Calendar.DAY_OF_YEAR) - date.get(Calendar.DAY_OF_YEAR);
        if(monthDiff < 0) {
            yearDiff--;
        }
        return new Integer(yearDiff);
    }

    public static boolean isValidName(String name){
        // The trim check rejects a name made only of whitespace, which the pattern alone would
        // accept.
        return NAME_PATTERN.matcher(name).matches()
                && name.length() > 0
                && !name.trim().equals("");
    }

    public static boolean isValidCellphone(String phone){
        // Accepts exactly ten digits starting with 09, for example 0912345678.
        return CELLPHONE_PATTERN.matcher(phone).matches()
                && phone.length() > 0
                && !phone.trim().equals("");
    }

    public static boolean isIDValid(boolean hasForeignID, String idNum){
        Pattern pattern = hasForeignID ? FOREIGN_ID_PATTERN : TW_ID_PATTERN;
        // Uppercasing first lets a lowercase leading letter pass, so a123456789 is checked as
        // A123456789.
        return pattern.matcher(idNum.toUpperCase()).matches();
    }

    public static boolean isPIDValid(String pid){
        return PATIENT_ID_PATTERN.matcher(pid).matches();
    }

    public static boolean isRefillPrescriptionsValid(String number){
        return REFILL_PRESCRIPTIONS_PATTERN.matcher(number).matches();
    }

    public static String getMaskEmail(String email) {
        if (email == null)
            return null;

        // The index comes from the trimmed text and is applied only to the trimmed copy below, so
        // leading spaces do not shift the split.
        int index = email.trim().indexOf('@');
        // With no '@' nothing is masked, and the original untrimmed string is returned.
        if (index < 0)
            return email;

        String suffix = email.trim();
        String prefix = suffix.substring(0, index);
        // The suffix keeps its '@', so skipping three characters below hides the '@' and the first
        // two domain characters.
        suffix = suffix.substring(index);

        StringBuilder sb = new StringBuilder();

        if (prefix.length() <= 3) {
            sb.append("***");
        } else {
            sb.append(prefix.substring(0, (prefix.length() - 3)));
            sb.append("***");
        }

        sb.append('@');

        if (suffix.length() <= 3) {
            sb.append("***");
        } else {
            sb.append("***");
            sb.append(suffix.substring(3));
        }

        return sb.toString();
    }

    public static String getMaskPassword(String pew) {
        // StringUtils.isEmpty treats null and "" alike, so both return an empty string.
        if (StringUtils.isEmpty(pew)) {
            return new String();
        }

        // Three or fewer characters are returned unmasked.
        if (pew.length() <= 3) {
            return pew;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(pew.substring(0, 3));

        // One asterisk replaces each remaining character, so the length is kept: secret1 becomes
        // sec****.
        char[] mask = pew.substring(3, pew.length()).toCharArray();
        for (char c : mask) {
            sb.append("*");
        }

        return sb.toString();
    }

    public static String getMaskCell(String cell) {
        if (StringUtils.isEmpty(cell)) {
            return new String();
        }

        // For 0912345678 this keeps 0912, adds four asterisks and keeps 78, giving 0912****78.
        return getMaskTail(cell, 3, 6);
    }

    // maskLength: 從尾端起算開始遮罩的位置, tailOffset: 保留的尾端字元數加一
    private static String getMaskTail(String s, int tailOffset, int maskLength) {
        // The input needs at least maskLength characters, or the first substring throws
        // StringIndexOutOfBoundsException. Exactly four asterisks are always written, so they
        // match the hidden span only when maskLength - tailOffset + 1 is 4, as it is with 6 and 3.
        StringBuffer sb = new StringBuffer();
        sb.append(s.substring(0, s.length() - maskLength))
          .append("****")
          .append(s.substring(s.length() - tailOffset + 1, s.length()));
        return sb.toString();
    }

    public static Drawable getNormalStyleBorder(final Context context) {
        // The three border getters load the correct, focused and error variants of the edit-text
        // background, each with a null theme.
        return context.getResources().getDrawable(R.drawable.bg_edittext_format_correct, null);
    }

    public static Drawable getFoucsStyleBorder(final Context context) {
        return context.getResources().getDrawable(R.drawable.bg_edittext_format_correct_focused, null);
    }

    public static Drawable getErrorStyleBorder(final Context context) {
        return context.getResources().getDrawable(R.drawable.bg_edittext_format_error, null);
    }

    public static String getString(Context context, String stringName) {
        try {
            String packageName = context.getPackageName();
            // getIdentifier returns 0 when no string of that name exists. getString(0) then throws
            // Resources.NotFoundException, and the catch turns that into an empty string.
            int resId = context.getResources().getIdentifier(stringName, "string", packageName);
            return context.getString(resId);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Returns one of two kinds of value. If the device is online and the URL is non-empty, it
     * returns the photo URL as a String. Otherwise it returns an Integer drawable ID chosen by sex
     * code: M, F, or a generic avatar for any other or null code. Any other object type gives
     * null, so callers must handle String, Integer and null.
     */
    public static Object getDoctorPhoto(Context context, Object object){
        if (object instanceof DoctorDataModel) {
            if (NetworkUtils.isNetworkConnected(context)
                    && ((DoctorDataModel) object).getPhotoUrl() != null
                    && !((DoctorDataModel) object).getPhotoUrl().isEmpty()) {
                return ((DoctorDataModel) object).getPhotoUrl();
            } else {
                if (((DoctorDataModel) object).getEmpsex() != null) {
                    switch (((DoctorDataModel) object).getEmpsex()){
                        case "M":
                            return R.drawable.ic_profile_doctor_m;
                        case "F":
                            return R.drawable.ic_profile_doctor_f;
                        default:
                            return R.drawable.ic_profile_new_user;
                    }
                } else
                    return R.drawable.ic_profile_new_user;
            }
        } else if (object instanceof RegDoctorSchedule.Result.DataBean) {
            // Applies the same rule to schedule entries, using their image path and sex getters.
            if (NetworkUtils.isNetworkConnected(context)
                    && ((RegDoctorSchedule.Result.DataBean) object).getDrimagepath() != null
                    && !((RegDoctorSchedule.Result.DataBean) object).getDrimagepath().isEmpty()) {
                return ((RegDoctorSchedule.Result.DataBean) object).getDrimagepath();
            } else {
                if (((RegDoctorSchedule.Result.DataBean) object).getDrnosex() != null) {
                    switch (((RegDoctorSchedule.Result.DataBean) object).getDrnosex()){
                        case "M":
                            return R.drawable.ic_profile_doctor_m;
                        case "F":
                            return R.drawable.ic_profile_doctor_f;
                        default:
                            return R.drawable.ic_profile_new_user;
                    }
                } else
                    return R.drawable.ic_profile_new_user;
            }
        } else if (object instanceof RegProgressTask.Result.Progress) {
            // Applies the same rule to progress entries, using their image path and sex getters.
            if (NetworkUtils.isNetworkConnected(context)
                    && ((RegProgressTask.Result.Progress) object).getDrimagepath() != null
                    && !((RegProgressTask.Result.Progress) object).getDrimagepath().isEmpty()) {
                return ((RegProgressTask.Result.Progress) object).getDrimagepath();
            } else {
                if (((RegProgressTask.Result.Progress) object).getDrsex() != null) {
                    switch (((RegProgressTask.Result.Progress) object).getDrsex()){
                        case "M":
                            return R.drawable.ic_profile_doctor_m;
                        case "F":
                            return R.drawable.ic_profile_doctor_f;
                        default:
                            return R.drawable.ic_profile_new_user;
                    }
                } else
                    return R.drawable.ic_profile_new_user;
            }
        }

        return null;
    }

    /**
     * On API 24 only, replaces the picker's delegate with a spinner delegate through reflection.
     * On every other release it behaves as a plain DatePickerDialog.
     */
    private static final class FixedHoloDatePickerDialog extends DatePickerDialog {
        private FixedHoloDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int day) {
            super(context, listener, year, month, day);

            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                try {
                    // findField can return null. The NullPointerException that follows, like any
                    // other reflection failure, lands in the catch and leaves the default picker.
                    Field mDatePickerField = findField(DatePickerDialog.class, DatePicker.class, "mDatePicker");
                    DatePicker mDatePicker = (DatePicker) mDatePickerField.get(this);

                    Field mDelegateField = findField(DatePicker.class,
                            Class.forName("android.widget.DatePicker$DatePickerDelegate"), "mDelegate");
                    Object delegate = mDelegateField.get(mDatePicker);
                    Class<?> spinnerDelegateClass = Class.forName("android.widget.DatePickerSpinnerDelegate");

                    // restore delegate to SPINNER mode
                    if(delegate.getClass() != spinnerDelegateClass ){
                        mDelegateField.set(mDatePicker, null);
                        mDatePicker.removeAllViews(); // get rid of the calendar

                        Constructor spinnerDelegateConstructor = spinnerDelegateClass.getDeclaredConstructor(
                                new Class[]{DatePicker.class, Context.class, AttributeSet.class, int.class, int.class});
                        spinnerDelegateConstructor.setAccessible(true);

                        // create a new SpinnerDelegate to attach
                        Object spinnerDelegate = spinnerDelegateConstructor.newInstance(
                                new Object[]{mDatePicker, context, null, android.R.attr.datePickerStyle, 0});

                        mDelegateField.set(mDatePicker, spinnerDelegate); // attach the spinner delegate
                        // The new delegate starts without the date or a listener, so init sets
                        // year, month and day again and registers this dialog for date changes.
                        mDatePicker.init(year, month, day, this);
                        mDatePicker.setCalendarViewShown(false);
                        mDatePicker.setSpinnersShown(true);
                    }

                } catch (Exception e) {
                    // keep the default picker if the reflection fails
                }
            }
        }

        // find a field by name, falling back to the first declared field of the given type
        private Field findField(Class objectClass, Class fieldClass, String expectedName) {
            try {
                Field field = objectClass.getDeclaredField(expectedName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) { } // ignore

            // search for it if it wasn't found under the expectedName
            for (Field searchField : objectClass.getDeclaredFields()) {
                // Compares the type with ==, so a field declared as a subtype is not matched. When
                // several fields share the type, declared-field order, which is unspecified,
                // decides which one is picked.
                if (searchField.getType() == fieldClass) {
                    searchField.setAccessible(true);
                    return searchField;
                }
            }
            return null;
        }
    }
}
