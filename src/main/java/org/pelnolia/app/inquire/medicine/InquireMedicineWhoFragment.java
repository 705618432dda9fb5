/*
 * Shows a screen for choosing who a medicine inquiry is for: either a saved patient from a list,
 * or an ID typed by hand. onCreateView wires the views and asks InquireMedicineWhoPresenter to
 * load patients on a background thread, and the presenter hands the list back through
 * upDateManagePatientAdapter. The confirm button is enabled only when the current mode has a valid
 * choice: a selected row, or a typed ID that passed validation when the field lost focus. On
 * confirm, the name and ID are sent straight to the target fragment's onActivityResult and this
 * fragment pops itself off the back stack.
 */
package org.pelnolia.app.inquire.medicine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.myAccount.PatientProfile;
import org.pelnolia.app.registration.PatientRecyclerViewAdapter;
import org.pelnolia.app.util.Utility;
import org.pelnolia.app.widget.edittext.KeyboardEditText;

/**
 * Acts as the KeyboardListener for the ID field and as the InquireMedicineWhoView that receives
 * the presenter's patient list.
 */
public class InquireMedicineWhoFragment extends StateFragment implements KeyboardEditText.KeyboardListener, InquireMedicineWhoView{
    public static final String SCAN_RESULT = "scan_result" ;
    private RecyclerView recyclerView;
    private RadioGroup rgSelectName;
    private RadioButton rbEnterId;
    private KeyboardEditText etEnterId ;
    private TextView tvInputError;
    private Button btnMedicineConfirm;
    private Toolbar toolBar;
    private PatientRecyclerViewAdapter adapter;
    private InquireMedicineWhoPresenter inquireMedicineWhoPresenter;
    private ArrayList<PatientProfile> patientList;
    private boolean isInputPatientValid ;
    /**
     * A value of -1 means no list row is chosen; isValid treats any value of 0 or more as a valid
     * list choice.
     */
    private int selectedPos = -1;
    private String barcodeNo = "";
    private LinearLayout llHorizontal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_inquire_medicine_who, container, false);
        toolBar = (Toolbar)v.findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_patient);
        rbEnterId = (RadioButton)v.findViewById(R.id.rb_enter_id);
        etEnterId = (KeyboardEditText)v.findViewById(R.id.et_enter_id);
        btnMedicineConfirm = (Button)v.findViewById(R.id.btn_medicine_who_confirm);
        tvInputError = (TextView)v.findViewById(R.id.tv_input_error);
        // getArguments() returns null when no arguments were set, so this fragment must be created
        // with an arguments bundle.
        barcodeNo = (String)getArguments().get(SCAN_RESULT);

        // Picking manual entry drops any row selection in the list, then moves focus to the ID
        // field and raises the keyboard.
        rbEnterId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!patientList.isEmpty())
                    adapter.clearSelected();
                etEnterId.requestFocus();
                showKeyboard();
            }
        });
        etEnterId.setOnKeyboardListener(this);
        btnMedicineConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name, id;
                // In manual mode the typed text serves as both name and ID. selectedPos is moved
                // one past the last row, so with 3 patients it becomes 3 and no row index is in
                // use.
                if(rbEnterId.isChecked()){
                    name = id = etEnterId.getText().toString();
                    selectedPos = patientList == null ? 0 : patientList.size();
                }else {
                    name = patientList.get(selectedPos).getPatientName();
                    id = patientList.get(selectedPos).getPatientId();
                }

                // With no target fragment, nothing is delivered and the screen stays open.
                if (getTargetFragment() == null) {
                    return;
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The receiving fragment must read these exact key spellings.
                bundle.putString("seleted_patient_name", name);
                bundle.putString("seleted_patient_id", id);
                intent.putExtras(bundle);

                // The result is delivered by calling the target directly rather than through the
                // activity, and the back stack is popped only after it has been handled.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                onBackPressed();
            }
        });


        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(llm);
        llHorizontal = (LinearLayout) v.findViewById(R.id.ll_horizontal);
        // populateRecyclerView assigns a fresh empty patientList, so the list and divider start
        // hidden until the presenter reports back.
        populateRecyclerView();
        if(patientList.isEmpty()){
            recyclerView.setVisibility(View.GONE);
            llHorizontal.setVisibility(View.GONE);
        }else {
            recyclerView.setVisibility(View.VISIBLE);
            llHorizontal.setVisibility(View.VISIBLE);
        }


        return v;
    }


    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etEnterId, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etEnterId.getRootView().getWindowToken(), 0);
    }

    /**
     * Builds the empty list and its adapter, then starts the presenter's background query; the
     * rows arrive later through upDateManagePatientAdapter.
     */
    private void populateRecyclerView() {
        patientList = new ArrayList<>();
        adapter = new PatientRecyclerViewAdapter(context, patientList);
        adapter.setOnCheckedChangeListener(new PatientRecyclerViewAdapter.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(String patientId, int pos) {
                selectedPos = pos;
                rbEnterId.setChecked(false);
                etEnterId.clearFocus();
                hideKeyboard();
                checkCanNext();
            }
        });
        recyclerView.setAdapter(adapter);

        inquireMedicineWhoPresenter = new InquireMedicineWhoPresenter(this, context);
        inquireMedicineWhoPresenter.queryPatientDB();
    }

    /**
     * Accepts the ID when any one of three checks passes: Utility.isIDValid with false,
     * Utility.isPIDValid, or Utility.isIDValid with true.
     */
    private boolean validatePatient(String patientId) {
        boolean idValid = Utility.isIDValid(false, patientId);
        boolean pidValid = Utility.isPIDValid(patientId);
        boolean passportValid = Utility.isIDValid(true, patientId);

        return idValid || pidValid || passportValid;
    }

    /**
     * The toolbar becomes the action bar only when the host is an AppCompatActivity. The title is
     * drawn in the toolbar's own TextView, so the default title is blanked, and the navigation
     * icon pops this fragment.
     */
    @Override
    public void onResume() {

        super.onResume();
        if (context instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) context;
            appCompatActivity.setSupportActionBar(toolBar);

            TextView tvTitle = (TextView) toolBar.findViewById(R.id.title);
            String title = "用藥對象" ;
            tvTitle.setText(title);

            appCompatActivity.getSupportActionBar().setTitle("");
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            appCompatActivity.getSupportActionBar().setHomeButtonEnabled(true);

            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    public void onBackPressed(){
        getFragmentManager().popBackStack();
    }


    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedState) {

    }
    /**
     * Shows or hides the error label and swaps the field border between its error style and normal
     * style, returning the validation result.
     */
    private boolean checkPatientValid(String patientId, View etPatientId, TextView tvPatientIdError) {
        boolean isPatientValid = validatePatient(patientId);
        if(isPatientValid) {
            tvPatientIdError.setVisibility(View.GONE);
            Utility.setBackgroundDrawable(etPatientId, Utility.getNormalStyleBorder(context));
            return true;
        }else {
            tvPatientIdError.setVisibility(View.VISIBLE);
            Utility.setBackgroundDrawable(etPatientId, Utility.getErrorStyleBorder(context));
            return false;
        }
    }

    /**
     * Runs when the ID field loses focus, so isInputPatientValid reflects the text as it was at
     * that moment.
     */
    private void checkInputPatientValid() {
        isInputPatientValid = checkPatientValid(etEnterId.getText().toString(), this.etEnterId, this.tvInputError);
        checkCanNext();
    }

    private void checkCanNext() {
        btnMedicineConfirm.setEnabled(isValid());
    }

    /**
     * Manual mode relies on the stored validation result; list mode only needs some row index to
     * be set.
     */
    private boolean isValid() {
        if(rbEnterId.isChecked()) {
            return isInputPatientValid;
        }else {
            return selectedPos >= 0;
        }
    }

    /**
     * When the field gains focus while manual mode is off, clicking the radio triggers its
     * listener, which clears the list selection and shows the keyboard. Losing focus runs
     * validation and refreshes the button.
     */
    @Override
    public void onStateChanged(KeyboardEditText v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_enter_id:
                if(hasFocus && !rbEnterId.isChecked()) {
                    rbEnterId.performClick();
                }
                if(!hasFocus) {
                    checkInputPatientValid();
                }
                break;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, long id);
    }

    /**
     * Called on the main thread through the presenter's Handler. The list reference is replaced,
     * so the confirm button's selectedPos lookup works against these new rows.
     */
    @Override
    public void upDateManagePatientAdapter(ArrayList<PatientProfile> patientList) {
        this.patientList = patientList ;
        adapter.refreshData(this.patientList);
        if(this.patientList.isEmpty()){
            recyclerView.setVisibility(View.GONE);
            llHorizontal.setVisibility(View.GONE);
        }else {
            recyclerView.setVisibility(View.VISIBLE);
            llHorizontal.setVisibility(View.VISIBLE);
        }

    }

}
