/*
 * Shows a single-choice list of strings and returns the tapped item through the Fragment Result
 * API instead of a target fragment. newInstance packs the items, the preselected index and the
 * request key into arguments. onCreateDialog unpacks them into fields that the click listener then
 * uses. A listener registered on the parent FragmentManager under the same request key receives
 * the string and its index, and then the dialog closes.
 */
package org.pelnolia.app.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;


import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.util.DebugLog;

public class SingleChooseDialogFragment extends DialogFragment {

    /**
     * The key is used to get data ( list ) for same case
     */
    public static final String REQUEST_KEY = "selection_request";
    public static final String BUNDLE_KEY_DATA = "items";
    /**
     * Keys inside the result Bundle: the chosen string and its position in the list.
     */
    public static final String BUNDLE_KEY_SELECT_RESULT = "select_result";
    public static final String BUNDLE_KEY_SELECT_INDEX = "select_result_index";
    public static final String BUNDLE_KEY_PRE_SELECTED = "selected";

    List<String> list;

    /**
     * Read from the arguments in onCreateDialog and used as the result key, so the receiver must
     * register with this same string.
     */
    private String requestKey;

    /**
     * Builds the fragment through arguments rather than constructor fields, so the data is
     * restored when the fragment is re-created. Passing -1 as selected leaves no row checked.
     */
    public static SingleChooseDialogFragment newInstance(ArrayList<String> data,
                                                         String requestKey,
                                                         int selected) {
        SingleChooseDialogFragment f = new SingleChooseDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(REQUEST_KEY, requestKey);
        arguments.putInt(BUNDLE_KEY_PRE_SELECTED, selected);
        arguments.putStringArrayList(BUNDLE_KEY_DATA, data);
        f.setArguments(arguments);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {

        Resources resource = getActivity().getResources();

        Bundle arguments = getArguments();
        requestKey = getArguments().getString(REQUEST_KEY);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        list = (List<String>) arguments.get(BUNDLE_KEY_DATA);
        int selected = arguments.getInt(BUNDLE_KEY_PRE_SELECTED);

        // Each row shows the string at the same index in list, so the listener's which indexes
        // list directly.
        builder.setSingleChoiceItems(list.toArray(new CharSequence[list.size()]),
                selected, selectItemListener);


        final AlertDialog alertDialog = builder.create();
        return alertDialog;

    }

    DialogInterface.OnClickListener selectItemListener =
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Bundle result = new Bundle();
                    result.putString(BUNDLE_KEY_SELECT_RESULT, list.get(which));
                    result.putInt(BUNDLE_KEY_SELECT_INDEX, which);
                    DebugLog.d("dev", "Dialog - Result sent: " + result);
                    // Delivered through the parent FragmentManager. If no listener is registered
                    // yet, the result is held until one registers for this key, and a later result
                    // for the same key replaces it.
                    getParentFragmentManager().setFragmentResult(requestKey, result);
                    dialog.dismiss();
                }
            };
}
