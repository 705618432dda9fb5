/*
 * Wraps the platform DatePickerDialog in a DialogFragment, starting it on the year, month and day
 * from the arguments and reporting the picked date to the target fragment's onActivityResult.
 * Unlike the NumberPicker dialog, months here follow the platform's 0-based numbering on the way
 * in and out.
 */
package org.pelnolia.app.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    public static final String KEY_DATE = "key_date";
    public static final String KEY_MONTH = "key_month";
    public static final String KEY_YEAR = "key_year";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        Bundle arguments = getArguments();

        // getInt returns 0 for a missing key. KEY_MONTH must be 0-based because it goes straight
        // to DatePickerDialog.
        int pickerYear = arguments.getInt(KEY_YEAR);
        int pickerMonth = arguments.getInt(KEY_MONTH);
        int pickerDate = arguments.getInt(KEY_DATE);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                AlertDialog.THEME_HOLO_LIGHT, this, pickerYear, pickerMonth, pickerDate);

        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The string adds 1 to the 0-based month, so month 0 prints as 01. KEY_MONTH in the Intent
        // keeps the 0-based value, and the string is stored under "selectedDate".
        String selectedDate = String.format("%d/%02d/%02d", year, month + 1, day);
        getTargetFragment().onActivityResult
                (getTargetRequestCode(), Activity.RESULT_OK,
                        new Intent().putExtra("selectedDate", selectedDate)
                                .putExtra(KEY_YEAR, year).putExtra(KEY_MONTH, month).
                                putExtra(KEY_DATE, day));


    }

}
