/*
 * Lets the user pick who a registration is for: either a stored patient from the list or an ID
 * typed into the input field. On creation it builds an empty adapter and asks the presenter to
 * read the local database; the presenter later calls upDateManagePatientAdapter on the main thread
 * with the loaded list. Choosing a list row unchecks the input radio, while clicking or focusing
 * the input clears the list selection, and each change re-runs validation to enable or disable the
 * confirm button. Confirm returns name, ID and index to the target fragment through
 * onActivityResult and pops the back stack.
 */
package org.pelnolia.app.registration;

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

import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.myAccount.PatientProfile;
import org.pelnolia.app.util.Utility;
import org.pelnolia.app.widget.edittext.KeyboardEditText;

public class RegistrationPatientFragment extends StateFragment implements KeyboardEditText.KeyboardListener, RegistrationPatientView {

    private static final String TAG = "org.pelnolia.app.registration.RegistrationPatientFragment";

    private RegistrationPatientPresenter registrationPatientPresenter;
    private ArrayList<PatientProfile> patientList;
    private PatientRecyclerViewAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout llHorizontal;
    private Toolbar toolBar;
    /**
     * Index of the chosen list row; -1 means none, and isValid then reports false while list mode
     * is active.
     */
    private int selectedPos = -1;
    private RadioButton rbInputPatient;
    private KeyboardEditText etInputPatient;
    private TextView tvInputError;
    private Button btnConfirm;
    /**
     * Result of the last input check; isValid reads it only while the input radio is checked.
     */
    private boolean isInputPatientValid;

    @Override
    protected void onSaveState(Bundle instanceState) {

    }

    @Override
    protected void onRestoreState(Bundle saveState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_registration_patient, container, false);

        // Created before populateRecyclerView runs, because that method uses it to start the
        // query.
        registrationPatientPresenter = new RegistrationPatientPresenter(this, context);

        toolBar = rootView.findViewById(R.id.toolbar);

        recyclerView = rootView.findViewById(R.id.rv_patient);

        rbInputPatient = rootView.findViewById(R.id.rb_select_input_patient);
        etInputPatient = rootView.findViewById(R.id.et_input_patient);

        btnConfirm = rootView.findViewById(R.id.btn_confirm);
        tvInputError = rootView.findViewById(R.id.tv_input_error);

        rbInputPatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!patientList.isEmpty())
                    // 清除recycle view選中狀態及選中位置
                    adapter.clearSelected();

                // Focusing the field also fires onStateChanged, which finds the radio already
                // checked and does not click it again.
                etInputPatient.requestFocus();
                showKeyboard();

            }
        });

        etInputPatient.setOnKeyboardListener(this);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String idStr;
                String nameStr;

                if (rbInputPatient.isChecked()) {
                    // 自行輸入
                    checkInputPatientValid();
                    // Checked again here so that a value typed without leaving the field is still
                    // validated.
                    if (!isInputPatientValid)
                        return;

                    idStr = etInputPatient.getText().toString().toUpperCase();
                    nameStr = etInputPatient.getText().toString().toUpperCase();
                    // Typed entries get the index just past the listed patients: 3 when three are
                    // shown, or 0 when the list is null.
                    selectedPos = patientList == null ? 0 : patientList.size();
                } else {

                    // Relies on selectedPos holding a list row here; isValid disables the button
                    // while it is negative.
                    nameStr = patientList.get(selectedPos).getPatientName();
                    idStr = patientList.get(selectedPos).getPatientId();
                }

                // Without a target fragment nothing is returned and the screen stays open.
                if (getTargetFragment() == null)
                    return;

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The key strings must match exactly wherever this result is read.
                bundle.putString("seleted_patient_name", nameStr);
                bundle.putString("seleted_patient_id", idStr);
                bundle.putInt("seleted_patient_idx", selectedPos);
                intent.putExtras(bundle);
                // 將結果回傳給目標fragment
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                // 回到前一個fragment
                onBackPressed();

            }
        });


        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

        recyclerView.setLayoutManager(linearLayoutManager);

        llHorizontal = rootView.findViewById(R.id.ll_horizontal);

        // 讀取本地 DB
        populateRecyclerView();

        // The query result arrives later through the main-thread handler, so the list is still
        // empty here and starts hidden until upDateManagePatientAdapter shows it.
        if (patientList.isEmpty()) {

            recyclerView.setVisibility(View.GONE);
            llHorizontal.setVisibility(View.GONE);
        } else {

            recyclerView.setVisibility(View.VISIBLE);
            llHorizontal.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    private void showKeyboard() {

        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(etInputPatient, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard() {

        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes the keyboard for the window that holds the input field.
        inputMethodManager.hideSoftInputFromWindow(etInputPatient.getRootView().getWindowToken(), 0);
    }

    private void populateRecyclerView() {

        // A fresh empty list backs the adapter until the presenter delivers data.
        patientList = new ArrayList<>();
        adapter = new PatientRecyclerViewAdapter(context, patientList);

        adapter.setOnCheckedChangeListener(new PatientRecyclerViewAdapter.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(String userId, int pos) {
                // Picking a row switches to list mode. It records the index, unchecks the input
                // radio, drops the field's focus and the keyboard, then re-evaluates the button.
                selectedPos = pos;
                rbInputPatient.setChecked(false);
                etInputPatient.clearFocus();
                hideKeyboard();
                checkCanNext();
            }
        });

        recyclerView.setAdapter(adapter);

        registrationPatientPresenter.queryPatientDB();

    }

    /**
     * 檢查,病歷號格式是否正確
     */
    private boolean validatePatient(String value) {

        // Accepts the value if any of the three Utility ID checks passes; the two isIDValid calls
        // differ only in their flag.
        return Utility.isIDValid(false, value) || Utility.isPIDValid(value) || Utility.isIDValid(true, value);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Installs this toolbar as the action bar on every resume. The title is shown in the
        // toolbar's own TextView, so the default title is blanked.
        if (context instanceof AppCompatActivity) {

            AppCompatActivity appCompatActivity = (AppCompatActivity) context;

            appCompatActivity.setSupportActionBar(toolBar);
            TextView tvTitle = toolBar.findViewById(R.id.title);
            tvTitle.setText("掛號對象");
            appCompatActivity.getSupportActionBar().setTitle("");
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            appCompatActivity.getSupportActionBar().setHomeButtonEnabled(true);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            ((MainActivity) context).hideBottomNavigation();
        }
    }

    public void onBackPressed() {

        // Pops this fragment off the back stack, returning to the screen beneath it.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onStateChanged(KeyboardEditText editText, boolean hasFocus) {
        switch (editText.getId()) {

            case R.id.et_input_patient:

                // Gaining focus switches to input mode by clicking the radio, which also clears
                // the list selection.
                if(hasFocus && !rbInputPatient.isChecked()){
                    rbInputPatient.performClick();
                }

                // Leaving the field validates it and updates the button.
                if(!hasFocus){
                    checkInputPatientValid();
                }

                break;
            default:
                break;
        }
    }

    private boolean checkPatientValid(String id, View etInputView, TextView tvErrorNotice) {
        // Treats the input as valid whenever list mode is active, so a leftover bad value shows no
        // error once a row is picked.
        if (validatePatient(id) || !rbInputPatient.isChecked()) {

            tvErrorNotice.setVisibility(View.GONE);

            Utility.setBackgroundDrawable(etInputView, Utility.getNormalStyleBorder(context));

            return true;
        } else {

            tvErrorNotice.setVisibility(View.VISIBLE);

            Utility.setBackgroundDrawable(etInputView, Utility.getErrorStyleBorder(context));

            return false;
        }
    }

    private void checkInputPatientValid(){

        isInputPatientValid = checkPatientValid(etInputPatient.getText().toString(), etInputPatient, tvInputError);

        checkCanNext();
    }

    private void checkCanNext() {

        // The only place where the confirm button's enabled state is set.
        btnConfirm.setEnabled(isValid());
    }

    private boolean isValid() {
        if (rbInputPatient.isChecked()) {
            return isInputPatientValid;
        } else {
            return selectedPos >= 0;
        }
    }

    @Override
    public void upDateManagePatientAdapter(ArrayList<PatientProfile> patientList) {
        // Keeps the presenter's list as the reference the confirm handler indexes into, then hands
        // it to the adapter.
        this.patientList = patientList;
        adapter.refreshData(this.patientList);

        if (this.patientList.isEmpty()) {

            recyclerView.setVisibility(View.GONE);
            llHorizontal.setVisibility(View.GONE);
        } else {

            recyclerView.setVisibility(View.VISIBLE);
            llHorizontal.setVisibility(View.VISIBLE);
        }

    }
}
