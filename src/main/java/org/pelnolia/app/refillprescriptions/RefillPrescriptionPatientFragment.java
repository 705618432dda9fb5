/*
 * Screen for picking the patient for a prescription refill. The patient can be chosen from a list
 * or typed as an ID next to a radio button. onCreateView builds the presenter, which loads the
 * list in the background and hands it back through upDateManagePatientAdapter. Choosing a list row
 * unchecks the radio. Tapping the radio clears the list selection and validates the typed text.
 * Each change calls checkCanNext, which enables confirm only through isValid. On confirm, the
 * patient's name, id and index go straight to the target fragment's onActivityResult with
 * RESULT_OK, and then the back stack is popped.
 */
package org.pelnolia.app.refillprescriptions;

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
import org.pelnolia.app.registration.RegistrationPatientFragment;
import org.pelnolia.app.util.Utility;
import org.pelnolia.app.widget.edittext.KeyboardEditText;

public class RefillPrescriptionPatientFragment extends StateFragment implements KeyboardEditText.KeyboardListener,RefillPrescriptionPatientView {

    /**
     * Log tag
     */
    private static final String TAG = RegistrationPatientFragment.class.getName();


    private RadioButton rbInputPatient;
    private KeyboardEditText etInputPatient;
    private Button btnConfirm;
    private TextView tvInputError;


    private Toolbar toolBar;

    private RecyclerView recyclerView;
    private LinearLayout llHorizontal;
    private PatientRecyclerViewAdapter adapter;
    private ArrayList<PatientProfile> patientList;
    private boolean isInputPatientValid;
    /**
     * -1 means no list row is chosen. isValid treats any value of 0 or more as a usable selection
     * when the radio is unchecked.
     */
    private int selectedPos = -1;

    private RefillPrescriptionPatientPresenter refillPrescriptionPatientPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View tmpView = inflater.inflate(R.layout.fragment_registration_patient, container, false);
        // Must be created before populateRecyclerView, because that method calls queryPatientDB on
        // this presenter.
        refillPrescriptionPatientPresenter = new RefillPrescriptionPatientPresenter(this,context);

        toolBar = (Toolbar) tmpView.findViewById(R.id.toolbar);
        recyclerView = tmpView.findViewById(R.id.rv_patient);
        rbInputPatient = (RadioButton) tmpView.findViewById(R.id.rb_select_input_patient);
        etInputPatient = (KeyboardEditText) tmpView.findViewById(R.id.et_input_patient);
        btnConfirm = (Button) tmpView.findViewById(R.id.btn_confirm);
        tvInputError = (TextView) tmpView.findViewById(R.id.tv_input_error);

        rbInputPatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // patientList is set by populateRecyclerView during onCreateView, so it is
                // non-null by the time this tap can happen.
                if(!patientList.isEmpty()){
                    adapter.clearSelected();
                }
                etInputPatient.requestFocus();
                showKeyboard();
                // Only sets the validity flag and the button state. The error text and border are
                // changed only when the listener reports the input as no longer active, through
                // checkInputPatientValid.
                isInputPatientValid = validatePatient(etInputPatient.getText().toString());
                checkCanNext();
            }
        });

        etInputPatient.setOnKeyboardListener(this);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String patientId;
                String patientName;
                if (rbInputPatient.isChecked()) {
                    // The typed text, upper-cased, is used as both id and name. Its index is one
                    // past the list's end: with 3 listed patients, the typed entry is reported as
                    // index 3.
                    patientId = etInputPatient.getText().toString().toUpperCase();
                    patientName = etInputPatient.getText().toString().toUpperCase();
                    selectedPos = patientList==null?0:patientList.size();
                }else {
                    // Reachable only with selectedPos of 0 or more, since isValid keeps confirm
                    // disabled otherwise while the radio is unchecked.
                    patientName = patientList.get(selectedPos).getPatientName();
                    patientId = patientList.get(selectedPos).getPatientId();
                }
                // Without a target fragment nothing is sent and the screen stays open. The
                // typed-entry case has still set selectedPos.
                if (getTargetFragment() == null) {
                    return;
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("seleted_patient_name", patientName);
                bundle.putString("seleted_patient_id", patientId);
                bundle.putInt("seleted_patient_idx", selectedPos);
                intent.putExtras(bundle);
                // The result is delivered by calling the target directly rather than through the
                // activity, and the screen is then popped.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                onBackPressed();
            }
        });

        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        llHorizontal = tmpView.findViewById(R.id.ll_horizontal);
        populateRecyclerView();
        // patientList is still the empty list here. The presenter's result arrives through a
        // main-thread handler, so it can run only after this method returns. The list and its
        // divider therefore start hidden until upDateManagePatientAdapter shows them.
        if(patientList.isEmpty()){
            recyclerView.setVisibility(View.GONE);
            llHorizontal.setVisibility(View.GONE);
        }else {
            recyclerView.setVisibility(View.VISIBLE);
            llHorizontal.setVisibility(View.VISIBLE);
        }
        return tmpView;
    }

    private void showKeyboard(){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etInputPatient, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etInputPatient.getRootView().getWindowToken(), 0);
    }

    private void populateRecyclerView() {

        // A fresh empty list gives the adapter something to show until the presenter's list
        // replaces it through refreshData.
        patientList = new ArrayList<>();

        adapter = new PatientRecyclerViewAdapter(context, patientList);
        adapter.setOnCheckedChangeListener(new PatientRecyclerViewAdapter.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(String patientId, int position) {
                // Picking a row unchecks the radio and hides the keyboard, so the confirm state
                // now depends on selectedPos.
                selectedPos = position;
                rbInputPatient.setChecked(false);
                etInputPatient.clearFocus();
                hideKeyboard();
                checkCanNext();
            }
        });
        recyclerView.setAdapter(adapter);
        refillPrescriptionPatientPresenter.queryPatientDB();
    }


    private boolean validatePatient(String patientId) {
        // An ID passes if Utility.isIDValid accepts it under either flag value, false or true.
        return validateSSN(patientId) || validateAcctNo(patientId);
    }
    private boolean validateSSN(String ssn) {
        return Utility.isIDValid(false, ssn);
    }
    private boolean validateAcctNo(String patientId) {
        return Utility.isIDValid(true, patientId);
    }




    @Override
    public void onResume() {
        super.onResume();

        // The toolbar is installed, with an empty title and an up arrow that pops this screen,
        // only when the host context is an AppCompatActivity.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) context;
            appCompatActivity.setSupportActionBar(toolBar);
            TextView toolbarTitle = (TextView) toolBar.findViewById(R.id.title);
            toolbarTitle.setText("");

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

    // Define what will happen when the back arrow is clicked
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    /**
     * The method notify the change of user input keyboard
     *
     * @param textView
     * @param isEnabled
     */
    @Override
    public void onStateChanged(KeyboardEditText textView, boolean isEnabled) {
        switch (textView.getId()) {
            case R.id.et_input_patient:
                if (isEnabled) {
                    // When the listener reports true while the radio is unchecked, a simulated
                    // click runs the radio listener: it clears the list selection, shows the
                    // keyboard and validates.
                    if (!rbInputPatient.isChecked()) {
                        rbInputPatient.performClick();
                    }
                }
                if (!isEnabled) {
                    checkInputPatientValid();
                }
                break;
        }
    }
    /**
     * method for checking if any error exists for the input patient
     */
    private void checkInputPatientValid() {
        isInputPatientValid = checkPatientValid(etInputPatient.getText().toString(), etInputPatient, tvInputError);
        checkCanNext();
    }
    /**
     * method for checking if any error exists for the patient
     * @param patient
     * @param editText
     * @param errorTextView
     * @return true if the patient is valid
     */
    private boolean checkPatientValid(String patient, View editText, TextView errorTextView) {
           // The error appears only for invalid text while the radio is checked. With a list row
           // chosen, the error is hidden and true is returned whatever the text.
           if(!validatePatient(patient)&&rbInputPatient.isChecked()){
               errorTextView.setVisibility(View.VISIBLE);
               Utility.setBackgroundDrawable(editText, Utility.getErrorStyleBorder(context));
               return false;
           }else {
               errorTextView.setVisibility(View.GONE);
               Utility.setBackgroundDrawable(editText, Utility.getNormalStyleBorder(context));
               return true;
           }
    }


    /**
     * method for checking if user can go to next page
     */
    private void checkCanNext() {
        // The confirm button is enabled only if user input are valid.
        btnConfirm.setEnabled(isValid());
    }
    /**
     * method for checking if all user input are valid
     *
     * @return true or false, true means valid, false means invalid
     */
    private boolean isValid() {
        // For example, with the radio unchecked and row 2 chosen, this returns true. With the
        // radio checked and text that fails both ID checks, it returns false.
        if (rbInputPatient.isChecked()) {
            return isInputPatientValid;
        }
        return selectedPos>=0;
    }


    /**
     * Both state hooks are empty, so the selection and the typed-validity flag are not carried
     * across recreation.
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
    }

    @Override
    protected void onSaveState(Bundle outState) {
    }

    @Override
    public void upDateManagePatientAdapter(ArrayList<PatientProfile> patientList) {
        // Replacing the reference makes the confirm handler read the same list the adapter now
        // shows. An empty list hides both views again.
        this.patientList = patientList;
        adapter.refreshData(patientList);
        if(this.patientList.isEmpty()){
            recyclerView.setVisibility(View.GONE);
            llHorizontal.setVisibility(View.GONE);
        }else {
            recyclerView.setVisibility(View.VISIBLE);
            llHorizontal.setVisibility(View.VISIBLE);
        }
    }


}
