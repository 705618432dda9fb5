/*
 * Adds a family member's patient record by taking an ID-style account and a birthday, then handing
 * both to InsertPatientPresenter. The presenter calls back through the InsertPatientView methods.
 * A text watcher validates the account, and a date picker result fills the birthday. Both inputs
 * feed checkConfirm, which gates the insert button. On success, the fragment reports a refresh
 * flag to its target fragment by calling that fragment's onActivityResult directly, then pops
 * itself off the back stack.
 */
package org.pelnolia.app.myAccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Objects;

import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.registration.TextValidator;
import org.pelnolia.app.util.Utility;
import org.pelnolia.app.widget.dialog.DatePickerDialogFragment;
import org.pelnolia.app.widget.dialog.DialogTools;

/**
 * Implements InsertPatientView so the presenter can report server and database outcomes back to
 * this screen.
 */
public class InsertPatientFragment extends StateFragment implements InsertPatientView {
    private static final String TAG = InsertPatientFragment.class.getName();
    /**
     * Argument key a caller can set to prefill the account field; when it is absent, onCreate
     * falls back to an empty string.
     */
    public static final String INTENT_KEY_PATIENT_ID = "patient_id";

    private InsertPatientPresenter insertPatientPresenter;
    private Toolbar toolBar;

    private TextView tvAccountError, tvBirthday;
    private EditText etAccount;
    private Button btnInsert;
    /**
     * Tags the date picker's result so onActivityResult can tell it apart from other results.
     */
    private final int REQUEST_CODE_DATEPICKER = 111;
    /**
     * Last picked date, starting at 1960-1-1; it seeds the picker and is overwritten by each
     * picker result.
     */
    private int preYear = 1960, preMonth = 1, preDate = 1;
    private String patientId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stays null when the fragment has no arguments at all; the empty default applies only
            // when a bundle exists but lacks the key.
            patientId = getArguments().getString(INTENT_KEY_PATIENT_ID, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragemnt_insert_patient, container, false);
        insertPatientPresenter = new InsertPatientPresenter(this, context);

        toolBar = view.findViewById(R.id.toolbar);

        tvAccountError = view.findViewById(R.id.tv_account_error);

        etAccount = view.findViewById(R.id.et_account);
        // The prefill is set before the watcher is attached, so it does not trigger validation or
        // change the button.
        etAccount.setText(patientId);
        // Input is forced to upper case and capped at 10 characters, which is the only length the
        // watcher validates.
        etAccount.setFilters(new InputFilter[]{
                new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(10)});
        etAccount.addTextChangedListener(new TextValidator(etAccount) {
            @Override
            public void validate(TextView textView, String text) {
                // Example: 9 characters only disable the button; the 10th character runs the ID
                // checks and then checkConfirm.
                if (text.length() == 10) {
                    // The text is flagged only when all three Utility checks reject it, so passing
                    // any one of them hides the error.
                    boolean isError = !Utility.isIDValid(false, text) && !Utility.isPIDValid(text) && !Utility.isIDValid(true, text);

                    tvAccountError.setVisibility(isError ? View.VISIBLE : View.GONE);
                    checkConfirm();
                } else {
                    // btnInsert is assigned later in onCreateView, but the watcher only fires on
                    // edits made after the view is built.
                    btnInsert.setEnabled(false);
                }
            }
        });

        tvBirthday = view.findViewById(R.id.tv_birthday);
        tvBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialogFragment date = new DatePickerDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("key_year", preYear);
                bundle.putInt("key_month", preMonth);
                bundle.putInt("key_date", preDate);
                // The target fragment and request code route the picker's result into this
                // fragment's onActivityResult.
                date.setTargetFragment(InsertPatientFragment.this, REQUEST_CODE_DATEPICKER);
                date.setArguments(bundle);
                date.show(getFragmentManager(), "datePicker");
            }
        });

        btnInsert = view.findViewById(R.id.btn_insert);
        btnInsert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPatient();
            }
        });

        return view;
    }

    private void checkPatient() {
        // Any "/" is stripped from the shown birthday, so a value such as 1990/05/12 is sent as
        // 19900512.
        insertPatientPresenter.insertPatientAPI(etAccount.getText().toString().toUpperCase(), tvBirthday.getText().toString().replace("/", ""));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar becomes the action bar only when the hosting context is an
        // AppCompatActivity; otherwise it is left unwired.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) context;
            appCompatActivity.setSupportActionBar(toolBar);
            appCompatActivity.getSupportActionBar().setTitle("");
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            appCompatActivity.getSupportActionBar().setHomeButtonEnabled(true);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // The keyboard is shown on every resume and hidden again in onPause, keeping the two calls
        // paired.
        showSoftKeyboard(etAccount);
    }

    @Override
    public void onPause() {
        hideSoftKeyboard(etAccount);
        super.onPause();
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    public void onBackPressed() {
        Objects.requireNonNull(getFragmentManager()).popBackStack();
    }

    public void showSoftKeyboard(View view) {
        // The keyboard is toggled only if the field actually took focus.
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void insertDBSuccess(String patientId, String patientName) {
        // The success dialog's button is the only path that reports back and closes this screen.
        DialogTools.showCelebrateIKnowDialog(getFragmentManager(), "新增成功", String.format("%s %s", patientName, patientId), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a target fragment the button does nothing more, and this screen stays
                // open.
                if (getTargetFragment() == null) return;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean(ManagePatientFragment.INTENT_KEY_REFRESH_PATIENT, true);
                intent.putExtras(bundle);
                // Calls ManagePatientFragment's handler directly with RESULT_OK; the refresh flag
                // makes it re-read the local patient table.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                onBackPressed();
            }
        });
    }

    @Override
    public void insertDBError(AbstractRequest.FailResult result) {
        // Shows the server's title and message; the null listener means closing the dialog leaves
        // the form as it was.
        DialogTools.showNoRecordIKnowDialog(getFragmentManager(), result.getTitle(), result.getMessage(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_DATEPICKER && resultCode == Activity.RESULT_OK) {
            String selectDate = data.getStringExtra("key_selected_date");
            // These defaults match the field initializers, so a result missing an extra resets
            // that part of the seed date.
            preYear = data.getIntExtra("key_year", 1960);
            preMonth = data.getIntExtra("key_month", 1);
            preDate = data.getIntExtra("key_date", 1);
            tvBirthday.setText(selectDate);
            checkConfirm();
        }
    }

    /**
     * Enables the button only when both the account text and the birthday text are non-empty.
     */
    private void checkConfirm() {
        if (etAccount.getText().length() > 0 && tvBirthday.getText().length() > 0) {
            btnInsert.setEnabled(true);
        } else {
            btnInsert.setEnabled(false);
        }
    }
}
