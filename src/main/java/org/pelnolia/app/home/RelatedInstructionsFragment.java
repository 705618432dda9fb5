/*
 * Shows the instructions text of an ExaminationRelated data object passed in the fragment
 * arguments, under a toolbar installed as the activity's action bar. onCreate reads the parcelable
 * and onCreateView fills the text if it is present. onResume sets the title and enables up
 * navigation that pops the back stack. It also hides the main activity's bottom navigation.
 */
package org.pelnolia.app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.home.ExaminationRelated;

/**
 * 檢查須知
 */

public class RelatedInstructionsFragment extends StateFragment {

    /**
     * Argument key under which callers put the parcelable data read in onCreate.
     */
    public static final String INTENT_KEY_INSPECTION_RESULT = "inspection_result";
    private Toolbar toolBar;
    private ExaminationRelated.Result.Data inspectionData;
    private TextView tvInspections;

    /**
     * Nothing is saved here; the data is read from the arguments again in onCreate, and the
     * framework keeps arguments across recreation.
     */
    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            inspectionData = getArguments().getParcelable(INTENT_KEY_INSPECTION_RESULT);
        }

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_related_instructions, container, false);
        toolBar = view.findViewById(R.id.toolbar);
        tvInspections = view.findViewById(R.id.tv_inspections);
        // Without arguments the text view keeps the layout's default text.
        if (inspectionData != null)
            tvInspections.setText(inspectionData.getInstructions());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Toolbar setup runs on every resume and is skipped entirely when the context is not an
        // AppCompatActivity.
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).setSupportActionBar(toolBar);
            ((AppCompatActivity) context).getSupportActionBar().setTitle("");
            TextView titleTextView = toolBar.findViewById(R.id.title);
            titleTextView.setText("相關說明");
            ((AppCompatActivity) context).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) context).getSupportActionBar().setHomeButtonEnabled(true);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            ((MainActivity) context).hideBottomNavigation();
        }

    }

    /**
     * Pops the top back stack entry; the toolbar's navigation icon calls this.
     */
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }
}
