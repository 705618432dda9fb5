/*
 * Shows a single-choice list of strings taken from the arguments and reports the tapped entry to
 * the target fragment through onActivityResult. A tap both sends the result and closes the dialog,
 * so there is no separate confirm step.
 */
package org.pelnolia.app.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.List;

public class ReminderScheduleDialogFragment extends DialogFragment {

    /**
     * The key is used to get data ( list ) for same case
     */
    public static final String DATA = "items";
    /**
     * Argument key for the row checked when the dialog opens; a missing key reads as 0.
     */
    public static final String SELECTED = "selected";
    /**
     * Kept after onCreateDialog so the click listener can map the tapped position back to its
     * string.
     */
    List<String> list;

    @Override
    public Dialog onCreateDialog(Bundle bundle) {

        Resources resource = getActivity().getResources();

        Bundle arguments = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The value under DATA is cast unchecked, so it must be a List of String.
        list = (List<String>) arguments.get(DATA);
        int selected = arguments.getInt(SELECTED);

        builder.setSingleChoiceItems(list.toArray(new CharSequence[list.size()]),
                selected, selectItemListener);


        final AlertDialog alertDialog = builder.create();
        return alertDialog;

    }

    DialogInterface.OnClickListener selectItemListener =
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the tapped row's position in list. The Intent carries the string
                    // under "Result" and the position under "remindIndex", and a target fragment
                    // must have been set.
                    int remindIndex = which;
                    getTargetFragment().onActivityResult
                            (getTargetRequestCode(), Activity.RESULT_OK,
                                    new Intent().putExtra("Result", list.get
                                            (which)).putExtra("remindIndex", remindIndex));
                    dialog.dismiss();
                }
            };

    class PositiveButtonClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
        }
    }

    public interface SelectListener {
        void onSelectComplete(String selectedItem);
    }
}
