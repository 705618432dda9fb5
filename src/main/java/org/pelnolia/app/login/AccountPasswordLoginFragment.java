/*
 * Collects an ID of up to ten uppercase characters and a birthday, checks the ID locally, and
 * sends both with the stored favourite hospital in a User request. Text changes and date-picker
 * results both run checkLogin, which decides whether the login button is enabled and whether the
 * ID error label shows. The response decides the next step. Either the flow moves on to
 * SelectPhoneNumberFragment in the shared login_container, or a dialog is shown whose actions end
 * the activity through backPrePage or goToRegistration. The last picked year, month and day are
 * kept so that reopening the picker starts from them.
 */
package org.pelnolia.app.login;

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
import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentTransaction;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.CGHAPIRequestProcessStateListener;
import org.pelnolia.app.CGHAPIRequestResultReceivedListener;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.member.User;
import org.pelnolia.app.registration.TextValidator;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.util.Utility;
import org.pelnolia.app.widget.dialog.DatePickerDialogFragment;
import org.pelnolia.app.widget.dialog.DialogTools;

/**
 * 帳號登入介面
 */

public class AccountPasswordLoginFragment extends StateFragment {

    /**
     * Tag for the debug log written when the request cannot be built.
     */
    private static final String TAG = AccountPasswordLoginFragment.class.getName();

    /**
     * Keys for the result intent the hosting activity finishes with, plus the key under which the
     * response data is handed to SelectPhoneNumberFragment as its argument.
     */
    public static final String EXTRA_KEY_BACK_PRE_PAGE = "back_pre_page";
    public static final String EXTRA_KEY_MAIN_TAB = "main_tab";
    public static final String EXTRA_KEY_USER_DATA = "user_data";

    private Toolbar toolBar;
    private EditText etAccount;
    private TextView tvBirthday, tvAccountError;

    private Button btnLogin;

    /**
     * Passed to the picker through setTargetFragment so that onActivityResult can tell this
     * picker's result apart from others.
     */
    private final int REQUEST_CODE_DATEPICKER = 111;

    /**
     * Starting position for the date picker; onActivityResult overwrites these with the date the
     * picker returns.
     */
    private int preYear = 1960, preMonth = 1, preDate = 1;

    /**
     * Optional prefilled ID from the "Login_ID" argument; stays null when the fragment was created
     * without arguments.
     */
    private String LoginID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragemnt_account_password_login, container, false);
        toolBar = parent.findViewById(R.id.toolbar);
        tvAccountError = parent.findViewById(R.id.tv_account_error);
        etAccount = parent.findViewById(R.id.et_account);
        btnLogin = parent.findViewById(R.id.btn_login);
        tvBirthday = parent.findViewById(R.id.tv_birthday);

        // AllCaps turns typed letters into uppercase and LengthFilter stops input at ten
        // characters, the exact length checkLogin requires.
        etAccount.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});

        if(getArguments() != null){
            // The empty-string default applies only when arguments exist but lack the key.
            LoginID = getArguments().getString("Login_ID","");
        }

        // Every edit reruns checkLogin, so the button state follows the field as the user types.
        etAccount.addTextChangedListener(new TextValidator(etAccount) {
            @Override
            public void validate(TextView textView, String text) {
                checkLogin();
            }
        });

        // Set after the watcher is attached, so a prefilled ID goes through checkLogin straight
        // away.
        etAccount.setText(LoginID);

        tvBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is seeded with the last chosen date and returns its result to this
                // fragment under REQUEST_CODE_DATEPICKER.
                DatePickerDialogFragment datePickerFragment = new DatePickerDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("key_year", preYear);
                bundle.putInt("key_month", preMonth);
                bundle.putInt("key_date", preDate);
                datePickerFragment.setTargetFragment(AccountPasswordLoginFragment.this, REQUEST_CODE_DATEPICKER);
                datePickerFragment.setArguments(bundle);
                datePickerFragment.show(getFragmentManager(), "datePicker");
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkLogin is what enables or disables this button.
                checkUser();
            }
        });

        return parent;
    }

    /**
     * Builds the request parameters from the visible fields. The birthday is sent with its slashes
     * removed, so a shown 1990/05/20 goes out as 19900520, and is_family is always "false" here.
     * An UnsupportedEncodingException while building the request is only logged, so the user sees
     * no feedback.
     */
    private void checkUser(){
        try {
            ArrayMap<String, String> params = new ArrayMap<>();
            // The ID is uppercased again before sending, independent of the input filter.
            params.put("u_id", etAccount.getText().toString().toUpperCase());
            params.put("favorite_hospital_id", SharedPreferencesUtils.getFavoriteHospital(context));
            params.put("Birthday", tvBirthday.getText().toString().replace("/",""));
            params.put("is_family", "false");

            // The callbacks receive untyped objects that are cast to User.Result or
            // AbstractRequest.FailResult. Their work is posted with runOnUiThread so that fragment
            // transactions and dialogs run on the main thread.
            new User(context.getApplicationContext(), params, new CGHAPIRequestResultReceivedListener((AppCompatActivity) context, getFragmentManager(), true) {
                @Override
                public void resultSuccess(final Object respObj) {

                    ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            User.Result result = (User.Result) respObj;
                            // 確認是否有驗證權限
                            if (result.getData().isIs_login_by_otp()) {
                                SelectPhoneNumberFragment fragment = new SelectPhoneNumberFragment();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(EXTRA_KEY_USER_DATA, result.getData());
                                fragment.setArguments(bundle);
                                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.login_container, fragment, LoginActivity.TAG_SELECT_PHONE_NUMBER_FRAGMENT);
                                // Kept on the back stack so that SelectPhoneNumberFragment can
                                // return here with popBackStack.
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                            } else {
                                // 沒有這個權限時
                                DialogTools.showIncompleteRecordDialog(getFragmentManager(), result.getRtn_msg_title(), result.getRtn_msg(), backPrePage, goToRegistration);
                            }
                        }
                    });
                }

                @Override
                public void resultFail(final Object errorObj) {

                    ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AbstractRequest.FailResult result = (AbstractRequest.FailResult) errorObj;
                            // A failed request shows a different dialog, but it offers the same
                            // two exit actions as the no-permission case.
                            DialogTools.showNoVisitRecordDialog(getFragmentManager(), result.getTitle(), result.getMessage(), backPrePage, goToRegistration);
                        }
                    });
                }
            }, new CGHAPIRequestProcessStateListener(getFragmentManager(), R.id.login_container)).execute();

        } catch (UnsupportedEncodingException e) {
            DebugLog.v(TAG, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Ends the login activity with RESULT_OK and back_pre_page set to true.
     */
    private View.OnClickListener backPrePage = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean(EXTRA_KEY_BACK_PRE_PAGE, true);
            intent.putExtras(bundle);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    };

    /**
     * Ends the login activity with RESULT_OK, putting the tab_registration resource ID under
     * main_tab.
     */
    private View.OnClickListener goToRegistration = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt(EXTRA_KEY_MAIN_TAB, R.id.tab_registration);
            intent.putExtras(bundle);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    };


    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // SelectPhoneNumberFragment installs its own toolbar as the action bar, so this one is
        // installed again on every resume to take it back after popping.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            activity.setSupportActionBar(toolBar);
            activity.getSupportActionBar().setTitle("");
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Up navigation here finishes the whole activity instead of popping a
                    // fragment.
                    onBackPressed();
                }
            });
        }

        // The keyboard is shown on resume and hidden on pause, so it does not stay open across
        // fragment swaps.
        showSoftKeyboard(etAccount);
    }

    @Override
    public void onPause() {
        hideSoftKeyboard(etAccount);
        super.onPause();
    }

    public void onBackPressed() {
        getActivity().finish();
    }

    public void showSoftKeyboard(View v) {
        // The keyboard is toggled only when the field actually takes focus.
        if (v.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public void hideSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * With a ten-character ID and a non-empty birthday, both the button and the error label follow
     * validatePatient. With a shorter ID the button is disabled and the error label is left as it
     * was. A ten-character ID with no birthday changes nothing, so a nine-character ID disables
     * the button, while a ten-character one waits for a date.
     */
    private void checkLogin(){

        if ((etAccount.getText().length() == 10) && (tvBirthday.getText().length() > 0)) {
            final boolean isPatientValid = validatePatient(etAccount.getText().toString());

            tvAccountError.setVisibility(isPatientValid ? View.GONE : View.VISIBLE);
            btnLogin.setEnabled(isPatientValid);

        } else {
            if(etAccount.getText().length() < 10){
                btnLogin.setEnabled(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker's request code is handled; a cancelled pick leaves the previous date and
        // fields untouched.
        switch (requestCode) {
            case REQUEST_CODE_DATEPICKER:
                if (resultCode == Activity.RESULT_OK) {
                    String selectedDate = data.getStringExtra("key_selected_date");
                    // The defaults repeat the field initialisers in case the picker omits a value.
                    preYear = data.getIntExtra("key_year", 1960);
                    preMonth = data.getIntExtra("key_month", 1);
                    preDate = data.getIntExtra("key_date", 1);

                    tvBirthday.setText(selectedDate);
                    // Rechecked because choosing a birthday can complete the inputs that enable
                    // login.
                    checkLogin();
                }
                break;
            default:
                break;
        }
    }

    private boolean validatePatient(String patientID) {
        // The ID is accepted if Utility.isIDValid passes with either flag value.
        return Utility.isIDValid(false, patientID) || Utility.isIDValid(true, patientID);
    }
}
