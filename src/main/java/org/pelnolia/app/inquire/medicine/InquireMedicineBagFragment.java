/*
 * Screen for looking up a medicine bag by barcode, birth date and chosen patient, sending the
 * query through InquireMedicineBagPresenter and showing the answer in a result fragment. The birth
 * date comes from a date picker dialog and the patient from a chooser fragment. Both return
 * through onActivityResult, which stores them in fields and re-runs checkConfirm along with every
 * barcode edit. The query button hands the presenter the patient id, the upper-cased barcode and
 * the date without slashes. The presenter reports back through callAPISuccess, showFailDialog or
 * showNoNetworkDialog.
 */
package org.pelnolia.app.inquire.medicine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import org.apache.commons.lang3.StringUtils;
import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.inquire.MedicineRemind;
import org.pelnolia.app.registration.TextValidator;
import org.pelnolia.app.widget.dialog.DatePickerDialogFragment;
import org.pelnolia.app.widget.dialog.DialogTools;

/**
 * 藥包查詢頁面
 */
public class InquireMedicineBagFragment extends StateFragment implements InquireMedicineBagView {

    /**
     * Request code set on the chooser with setTargetFragment so onActivityResult can tell its
     * result apart from the date picker's.
     */
    public static final int REQ_CODE_CHOOSE_PATIENT = 11;
    public static final String INTENT_KEY_MEDICINE_REMIND_RESULT = "medicine_remind_result";
    public static final String INTENT_KEY_SELECTED_PATIENT_NAME = "seleted_patient_name";
    /**
     * The argument under this key is read into barcodeNo in onCreate and prefills the barcode
     * field.
     */
    public static final String INTENT_KEY_SELECTED_PATIENT_CHARTNO = "seleted_patient_chartno";
    public static final String INTENT_KEY_SELECTED_PATIENT_ID = "seleted_patient_id";
    public static final String INTENT_KEY_MEDICINE_NUMBER = "key_medicine_number";

    private Toolbar toolBar;
    private EditText etMedicineNumber;
    private TextView tvMedicineBirthdate;
    private TextView tvMedicineWhoChoose;
    private Button btnInquireMedicinebag;

    /**
     * Target request code for the date picker dialog; only a RESULT_OK with this code updates the
     * birth date.
     */
    private final int REQUEST_CODE_DATEPICKER = 111;
    /**
     * patientName, patientId and patientBirthDate live in fields, not views, so they survive the
     * view being rebuilt when this fragment returns from the back stack.
     */
    private String patientName;
    private String patientId;
    private String patientBirthDate;

    /**
     * Besides prefilling the field, barcodeNo is passed to the chooser as its SCAN_RESULT, and a
     * non-null value hides the bottom navigation in onResume.
     */
    private String barcodeNo;
    private InquireMedicineBagPresenter inquireMedicineBagPresenter;

    /**
     * Last picked date, handed to the picker as its starting point; it starts at 1960, 1, 1 and is
     * replaced by each picker result.
     */
    private int preYear = 1960;
    private int preMonth = 1;
    private int preDate = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them barcodeNo stays null and the barcode field starts
        // empty.
        if(getArguments()!= null){
            barcodeNo = (String) getArguments().get(INTENT_KEY_SELECTED_PATIENT_CHARTNO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_inquire_medicine_bag, container, false);
        toolBar = rootView.findViewById(R.id.toolbar);
        btnInquireMedicinebag = rootView.findViewById(R.id.btn_inquire_medicinebag);
        tvMedicineBirthdate = rootView.findViewById(R.id.tv_medicine_birthdate);
        tvMedicineWhoChoose = rootView.findViewById(R.id.tv_medicine_who_choose);
        etMedicineNumber = rootView.findViewById(R.id.et_medicine_number);
        // Refills the views from the fields each time the view is built, which is how a patient
        // picked in the chooser shows up after the back stack pops.
        if (StringUtils.isNotBlank(barcodeNo)) etMedicineNumber.setText(barcodeNo);
        if(StringUtils.isNotBlank(patientBirthDate)) tvMedicineBirthdate.setText(patientBirthDate);
        if(StringUtils.isNotBlank(patientName)) tvMedicineWhoChoose.setText(patientName);
        // A new presenter is made each time the view is built, with this fragment as its view
        // callback.
        inquireMedicineBagPresenter = new InquireMedicineBagPresenter(this, context);

        // Each barcode edit re-checks whether the query button may be enabled.
        etMedicineNumber.addTextChangedListener(new TextValidator(etMedicineNumber) {
            @Override
            public void validate(TextView textView, String text) {
                checkConfirm();
            }
        });

        btnInquireMedicinebag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, barcode "ab12" with date "1985/03/07" is sent as "AB12" and
                // "19850307".
                inquireMedicineBagPresenter.callMedicineRemindAPI(patientId,etMedicineNumber.getText().toString().toUpperCase(),
                        patientBirthDate.replace("/","").trim());
            }
        });

        tvMedicineBirthdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("key_year", preYear);
                bundle.putInt("key_month", preMonth);
                bundle.putInt("key_date", preDate);
                // Setting the target fragment routes the picker's result into this fragment's
                // onActivityResult under REQUEST_CODE_DATEPICKER.
                datePickerDialogFragment.setTargetFragment(InquireMedicineBagFragment.this, REQUEST_CODE_DATEPICKER);
                datePickerDialogFragment.setArguments(bundle);
                datePickerDialogFragment.show(getParentFragmentManager(), "datePicker");
            }
        });

        tvMedicineWhoChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InquireMedicineWhoFragment inquireMedicineWhoFragment = new InquireMedicineWhoFragment();
                Bundle args = new Bundle();
                args.putString(InquireMedicineWhoFragment.SCAN_RESULT, barcodeNo);
                inquireMedicineWhoFragment.setArguments(args);
                inquireMedicineWhoFragment.setTargetFragment(InquireMedicineBagFragment.this, REQ_CODE_CHOOSE_PATIENT);
                FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                // Replaces whatever container holds this fragment's view, and adds the change to
                // the back stack so going back returns here with the fields intact.
                ft.replace(((ViewGroup)getView().getParent()).getId(), inquireMedicineWhoFragment, "inquire_medicine_who_fragment");
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Toolbar setup runs only when the host is an AppCompatActivity.
        if(context instanceof AppCompatActivity){
            AppCompatActivity activity = (AppCompatActivity) context;
            activity.setSupportActionBar(toolBar);
            activity.getSupportActionBar().setTitle("");
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            // The toolbar's up arrow pops the back stack, the same as onBackPressed.
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // A fragment opened with a barcode argument hides the bottom navigation; the cast expects
        // the host to be MainActivity.
        if(barcodeNo != null){
            ((MainActivity)context).hideBottomNavigation();
        }
    }

    /**
     * No extra state is restored here.
     */
    @Override
    protected void onRestoreState(Bundle bundle) {

    }

    /**
     * No extra state is saved here.
     */
    @Override
    protected void onSaveState(Bundle bundle) {

    }

    /**
     * 查詢按鈕 enabled控制
     */
    private void checkConfirm() {
        // The button is enabled only when barcode, patient and birth date views all have text; for
        // example, with a barcode and date but no patient it stays disabled.
        if ((etMedicineNumber.getText().length() > 0) && (tvMedicineWhoChoose.getText().length() > 0) && (tvMedicineBirthdate.getText().length() > 0)) {
            btnInquireMedicinebag.setEnabled(true);
        } else {
            btnInquireMedicinebag.setEnabled(false);
        }
    }

    public void onBackPressed() {
        getParentFragmentManager().popBackStack();
    }

    @Override
    public void callAPISuccess(MedicineRemind.Result result) {
        // The result fragment gets the patient id, the displayed patient name, the typed barcode
        // and the parsed result.
        InquireMedicineBagResultFragment inquireMedicineBagResultFragment= new InquireMedicineBagResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_KEY_SELECTED_PATIENT_ID, patientId);
        bundle.putString(INTENT_KEY_SELECTED_PATIENT_NAME, tvMedicineWhoChoose.getText().toString());
        bundle.putString(INTENT_KEY_MEDICINE_NUMBER, etMedicineNumber.getText().toString());
        bundle.putParcelable(INTENT_KEY_MEDICINE_REMIND_RESULT, result);
        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        inquireMedicineBagResultFragment.setArguments(bundle);
        // Unlike the chooser, the result fragment goes into the fixed tab container. It is added
        // to the back stack so back returns to this form.
        ft.replace(R.id.tab_inquire_container, inquireMedicineBagResultFragment,
                "inquire_medicineBag_result_fragment");
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void showFailDialog(AbstractRequest.FailResult failResult) {
        // Skips the dialog once the fragment is detached, since a request callback can arrive
        // after the user has left.
        if (!isAdded()) return;
        // The fail title fills both title arguments. The single "我知道了" button just closes the
        // dialog.
        DialogTools.showCustomAlertDialog(getFragmentManager(), failResult.getTitle(), failResult.getTitle(),
                failResult.getMessage(), "我知道了", null, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, null,
                null);
    }

    @Override
    public void showNoNetworkDialog() {
        // Reached when the presenter finds no network before sending anything.
        DialogTools.showNoNetworkDialog(getFragmentManager(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The readable date string is shown and kept for the query. The separate year, month and
        // day are kept so the next picker opens on the same date, with the same defaults as the
        // fields if extras are missing.
        if(requestCode == REQUEST_CODE_DATEPICKER && resultCode == Activity.RESULT_OK){
            String date = data.getStringExtra("key_selected_date");
            preYear = data.getIntExtra("key_year", 1960);
            preMonth = data.getIntExtra("key_month", 1);
            preDate = data.getIntExtra("key_date", 1);
            patientBirthDate = date;
            tvMedicineBirthdate.setText(date);
            checkConfirm();
        }
        // Only the name and id are stored here. The patient view is filled from patientName when
        // the view is next built.
        if (requestCode == REQ_CODE_CHOOSE_PATIENT && resultCode == Activity.RESULT_OK ) {
            patientName = data.getStringExtra(INTENT_KEY_SELECTED_PATIENT_NAME);
            patientId = data.getStringExtra(INTENT_KEY_SELECTED_PATIENT_ID);
            checkConfirm();
        }
    }
}
