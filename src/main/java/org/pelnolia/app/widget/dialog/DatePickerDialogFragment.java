/*
 * Shows a year, month and day chooser in a dialog and hands the chosen date back to a target
 * fragment. onCreateView reads the starting year, month and day from the arguments and sets up
 * three NumberPickers. It wires one shared change listener to the year and month pickers, which
 * keeps the day picker's maximum equal to that month's length. onStart then sizes and styles the
 * dialog window. Confirm sends the values through the target's onActivityResult and dismisses,
 * while Cancel only dismisses.
 */
package org.pelnolia.app.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import org.pelnolia.app.R;

public class DatePickerDialogFragment extends DialogFragment {

    /**
     * Argument and result keys: KEY_YEAR, KEY_MONTH and KEY_DATE are read from the arguments and
     * written back into the result Intent, while KEY_SELECTED_DATE carries the formatted string.
     */
    public static final String KEY_DATE = "key_date";
    public static final String KEY_MONTH = "key_month";
    public static final String KEY_YEAR = "key_year";
    public static final String KEY_SELECTED_DATE = "key_selected_date";
    /**
     * Starting values copied from the arguments, with months counted from 1. They are not updated
     * as the pickers change, and they stay 0 when there are no arguments.
     */
    private int month;
    private int date;
    private int year;

    private Button btnConfirm;
    private Button btnCancel;
    private NumberPicker npYear;
    private NumberPicker npMonth;
    private NumberPicker npDate;

    /**
     * Sizes and styles the dialog window each time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Activity activity = getActivity();
            Display display = activity.getWindowManager().
                    getDefaultDisplay();
            display.getMetrics(displayMetrics);
            getDialog().getWindow().setGravity(Gravity.TOP |
                    Gravity.CENTER);
            // This gravity replaces the one set just above, so the window is centered horizontally
            // only.
            dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
            WindowManager.LayoutParams params =
                    dialog.getWindow().getAttributes();
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Activity attachedActivity = getActivity();
            Display currentDisplay = attachedActivity.getWindowManager().
                    getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            currentDisplay.getMetrics(metrics);
            // The window width is 90% of the display width; for example, 1080 px gives 972.
            double width = metrics.widthPixels * 0.9;
            params.width = (int) width;
            dialog.getWindow().setAttributes(params);
            // A transparent window background lets the inflated layout's own background show.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View customView = inflater.inflate(R.layout.dialog_fragment_date_picker, container);
        npYear = (NumberPicker) customView.findViewById(R.id.np_year);
        npMonth = (NumberPicker) customView.findViewById(R.id.np_month);
        npDate = (NumberPicker) customView.findViewById(R.id.np_date);

        // Keys missing from a present Bundle fall back to year 1960, month 1 and day 1.
        Bundle arguments = getArguments();
        if (arguments != null) {
            year = arguments.getInt(KEY_YEAR, 1960);
            month = arguments.getInt(KEY_MONTH, 1);
            date = arguments.getInt(KEY_DATE, 1);
        }


        // Years run from 1900 to 2100. Under the listener's leap-year rule, 1900 and 2100 are not
        // leap years but 2000 is.
        npYear.setMaxValue(2100);
        npYear.setMinValue(1900);
        npYear.setValue(year);
        npYear.setOnValueChangedListener(onNumberChangedListener);


        npMonth.setMaxValue(12);
        npMonth.setMinValue(1);
        npMonth.setValue(month);
        npMonth.setOnValueChangedListener(onNumberChangedListener);

        // The change listener narrows this range to the month's length. It is also run once here
        // so the first display uses the right range.
        npDate.setMaxValue(31);
        npDate.setMinValue(1);
        npDate.setValue(date);
        // Passes the month picker with equal old and new values; the listener ignores these
        // arguments and reads both pickers directly.
        onNumberChangedListener.onValueChange(npMonth, npMonth.getValue(), npMonth.getValue());

        btnConfirm = (Button) customView.findViewById(R.id.btn_confirm);
        btnCancel = (Button) customView.findViewById(R.id.btn_cancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DatePickerDialogFragment.this.dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clearing focus commits any number typed into a picker's text field, so the
                // getValue calls below see it.
                npYear.clearFocus();
                npMonth.clearFocus();
                npDate.clearFocus();

                //yyyy/MM/dd
                String selectedDate = String.format(java.util.Locale.US, "%d/%02d/%02d", npYear.getValue(), npMonth.getValue(),
                        npDate.getValue());
                // Requires a target fragment set by the caller. The Intent carries the formatted
                // string plus the three numbers, with the month counted from 1. Locale.US keeps
                // the digits ASCII, and %02d pads month 3 to 03.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                        new Intent().putExtra(KEY_SELECTED_DATE, selectedDate).putExtra(KEY_YEAR
                                , npYear.getValue()).putExtra(KEY_MONTH, npMonth.getValue()).
                                putExtra(KEY_DATE, npDate.getValue()));
                DatePickerDialogFragment.this.dismiss();
            }
        });

        return customView;
    }

    private NumberPicker.OnValueChangeListener onNumberChangedListener =
            new NumberPicker.OnValueChangeListener() {

                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    int year = npYear.getValue();
                    int month = npMonth.getValue();

                    if ((((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0)) && month == 2) {
                        npDate.setMaxValue(29);
                    } else {
                        switch (month) {
                            case 1:
                            case 3:
                            case 5:
                            case 7:
                            case 8:
                            case 10:
                            case 12:
                                npDate.setMaxValue(31);
                                break;
                            case 2:
                                npDate.setMaxValue(28);
                                break;
                            case 4:
                            case 6:
                            case 9:
                            case 11:
                                npDate.setMaxValue(30);
                                break;
                            // Months outside 1 to 12 leave the maximum unchanged; the month
                            // picker's range never produces them.
                            default:
                                break;
                        }
                    }
                }
            };

}
