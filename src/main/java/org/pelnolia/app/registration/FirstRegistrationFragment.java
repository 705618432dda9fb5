/*
 * Collects a first-time patient's details for a registration, checks each required field as it
 * changes, and submits them through FirstRegistrationPresenter. The ID, the schedule entry and the
 * doctor model arrive as fragment arguments. Choice fields are filled from list dialogs opened by
 * pickData, and the birthday comes from a DatePickerDialogFragment whose result returns in
 * onActivityResult. Each field check stores a flag and calls checkCanNext, which enables the
 * confirm button only when isValid agrees. The FirstRegistrationView callbacks open the success
 * screen, show error dialogs, store the city list or show the region choices.
 */
package org.pelnolia.app.registration;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.home.HomeFragment;
import org.pelnolia.app.network.api.register.RegDoctorSchedule;
import org.pelnolia.app.network.api.register.RegRegisterTask;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.Utility;
import org.pelnolia.app.widget.dialog.DatePickerDialogFragment;
import org.pelnolia.app.widget.dialog.DialogTools;
import org.pelnolia.app.widget.edittext.KeyboardEditText;

/**
 * Registers itself as the KeyboardListener of the editable fields, so a field losing selection
 * triggers its check. It is also the view the presenter is built with.
 */
public class FirstRegistrationFragment extends StateFragment implements KeyboardEditText.KeyboardListener, FirstRegistrationView {
    private static final String TAG = FirstRegistrationFragment.class.getName();

    // constant
    public static final String INTENT_KEY_REGISTRATION_ID = "registration_id";
    public static final String INTENT_KEY_REGISTRATION_DATA = "registration_data";

    private Dialog dgBirthday;

    /**
     * Adapter whose last list item is a prompt, kept out of the drop-down by reporting one item
     * fewer.
     */
    public static class HintAdapter extends ArrayAdapter<String> {

        public HintAdapter(Context context, int i, List<String> items) {
            super(context, i, items);
        }

        /**
         * With items [a, b, prompt], super returns 3 and this returns 2, so only a and b are
         * listed. An empty list still reports 0 rather than -1.
         */
        @Override
        public int getCount() {
            int count = super.getCount();
            // The display prompt takes 1 item
            return count > 0 ? count - 1 : count;
        }
    }

    // define UI
    private CheckBox cbPhoneSameSetting;
    private Button btnConfirm;
    private TextView tvBirthday, tvBirthdayError;
    private TextView tvGender, tvGenderError;
    private TextView tvBloodType, tvBloodTypeError;
    private TextView tvAddress1, tvAddress2, tvAddress1Error, tvAddress2Error, tvAddress3Error;
    private TextView tvPolicySetting;
    private KeyboardEditText etID;
    private KeyboardEditText etName;
    private TextView tvNameError;
    private KeyboardEditText etAddress, etHomePhone, etPhone;
    private TextView tvHomePhoneError, tvPhoneError;

    private LinearLayout llHomePhoneGroup;

    private Toolbar toolBar;


    // Tools
    private DoctorDataModel doctorDataModel;
    private FirstRegistrationPresenter firstRegistrationPresenter;


    // Parameters
    private String registrationID;
    private RegDoctorSchedule.Result.DataBean registrationData;
    private List<String> cityDataList;
    /**
     * Per-field results of the check methods. All start false and only the matching checkX method
     * changes them, except isHomePhoneValid, which the phone-same checkbox also clears.
     */
    private boolean isNameValid,
            isBirthdayValid,
            isGenderValid,
            isBloodTypeValid,
            isAddress1Valid,
            isAddress2Valid,
            isAddress3Valid,
            isPhoneValid,
            isHomePhoneValid;

    /**
     * Last birthday chosen in the picker, seeded with 1960-1-1. It is passed back to the picker so
     * it reopens on that date.
     */
    private int preYear = 1960,
            preMonth = 1,
            preDate = 1;
    /**
     * Passed to setTargetFragment and matched in onActivityResult to recognise the date picker's
     * reply.
     */
    private final int REQUEST_CODE_DATEPICKER = 111 ;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_first_registration, container, false);
        // Without arguments, registrationID, registrationData and doctorDataModel stay null, and
        // etID is then given null text.
        if (getArguments() != null) {
            registrationID = getArguments().getString(INTENT_KEY_REGISTRATION_ID);
            registrationData = getArguments().getParcelable(INTENT_KEY_REGISTRATION_DATA);
            doctorDataModel = getArguments().getParcelable("registration_doctor");
        }
        firstRegistrationPresenter = new FirstRegistrationPresenter(this, context);
        // The root view has to be focusable and focused to receive the key events handled by the
        // listener below.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acting only on ACTION_UP means one press pops the back stack once, not once for
                // key down and again for key up; other keys fall through by returning false.
                if (keyCode == KeyEvent.KEYCODE_BACK &&
                        event.getAction() == KeyEvent.ACTION_UP) {
                    onBackPressed();
                    return true;
                }
                return false;
            }
        });

        toolBar = rootView.findViewById(R.id.toolbar);
        etID = rootView.findViewById(R.id.et_id);
        etName = rootView.findViewById(R.id.et_name);
        etPhone = rootView.findViewById(R.id.et_phone);
        etHomePhone = rootView.findViewById(R.id.et_home_phone);
        etAddress = rootView.findViewById(R.id.et_address);

        tvGender = rootView.findViewById(R.id.tv_gender);
        tvBloodType = rootView.findViewById(R.id.tv_blood_type);
        tvAddress1 = rootView.findViewById(R.id.tv_address_1);
        tvAddress2 = rootView.findViewById(R.id.tv_address_2);
        tvPolicySetting = rootView.findViewById(R.id.tv_policy_setting);


        tvNameError = rootView.findViewById(R.id.tv_name_error);
        tvBirthdayError = rootView.findViewById(R.id.tv_birthday_error);
        tvGenderError = rootView.findViewById(R.id.tv_gender_error);
        tvBloodTypeError = rootView.findViewById(R.id.tv_blood_type_error);
        tvPhoneError = rootView.findViewById(R.id.tv_phone_error);
        tvPhoneError = rootView.findViewById(R.id.tv_phone_error);
        tvHomePhoneError = rootView.findViewById(R.id.tv_home_phone_error);
        tvAddress1Error = rootView.findViewById(R.id.tv_address_1_error);
        tvAddress2Error = rootView.findViewById(R.id.tv_address_2_error);
        tvAddress3Error = rootView.findViewById(R.id.tv_address_3_error);

        llHomePhoneGroup = rootView.findViewById(R.id.ll_home_phone_group);

        // The ID is shown but cannot be edited; the confirm handler sends this text as u_id.
        etID.setText(registrationID);
        etID.setFocusable(false);

        // These four fields report selection changes to onStateChanged, which validates the one
        // that was left.
        etName.setOnKeyboardListener(this);
        etPhone.setOnKeyboardListener(this);
        etHomePhone.setOnKeyboardListener(this);
        etAddress.setOnKeyboardListener(this);

        cbPhoneSameSetting = rootView.findViewById(R.id.cb_phone_same);
        cbPhoneSameSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checked, the home phone group is hidden and filled with the mobile number;
                // isValid then ignores the home phone flag, so it need not be rechecked here.
                if (isChecked) {

                    llHomePhoneGroup.setVisibility(View.GONE);
                    etHomePhone.setText(etPhone.getText());
                    etAddress.requestFocus();
                }else {

                    // Unchecking clears the home phone and marks it invalid, so the button is
                    // disabled until the user fills it and leaves the field.
                    llHomePhoneGroup.setVisibility(View.VISIBLE);
                    etHomePhone.setText("");
                    isHomePhoneValid = false;
                    checkCanNext();
                }
            }
        });

        // 生日
        tvBirthday = rootView.findViewById(R.id.tv_birthday);
        // Opens the date picker seeded with the previously chosen date; the choice comes back
        // through onActivityResult via the target fragment set below.
        tvBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialogFragment dfDatePicker = new DatePickerDialogFragment();

                Bundle data = new Bundle();
                data.putInt("key_year", preYear);
                data.putInt("key_month", preMonth);
                data.putInt("key_date", preDate);
                dfDatePicker.setTargetFragment(FirstRegistrationFragment.this,REQUEST_CODE_DATEPICKER);
                dfDatePicker.setArguments(data);

                dfDatePicker.show(getFragmentManager(), "datePicker");
            }
        });
        // The birthday has no KeyboardListener, so it is revalidated through the TextValidator
        // callback when its text is set.
        tvBirthday.addTextChangedListener(new TextValidator(tvBirthday) {
            @Override
            public void validate(TextView textView, String text) {
                checkBirthdayValid();
            }
        });

        // 性別
        tvGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gender choices come from a resource array; picking one sets tvGender and so
                // triggers its validator.
                pickData("請選擇性別", getResources().getStringArray(R.array.spinner_gender), tvGender);
            }
        });
        tvGender.addTextChangedListener(new TextValidator(tvGender) {
            @Override
            public void validate(TextView textView, String text) {
                checkGenderValid();
            }
        });

        // 血型
        tvBloodType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickData("請選擇血型", getResources().getStringArray(R.array.spinner_blood_type), tvBloodType);
            }
        });
        tvBloodType.addTextChangedListener(new TextValidator(tvBloodType) {
            @Override
            public void validate(TextView textView, String text) {
                checkBloodTypeValid();
            }
        });

        // 縣市, 行政區
        firstRegistrationPresenter.queryCity();
        // The city list is stored by getCityList after the queryCity call above, and this click
        // turns it into the picker's items.
        tvAddress1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickData("請選擇縣市"
                        , cityDataList.toArray(new String[cityDataList.size()])
                        , tvAddress1
                );
                // dialog.show returns at once, so the region is cleared when the city dialog
                // opens, not after a city is picked; the cleared text then fails its own check.
                if (!tvAddress2.getText().toString().isEmpty()) {
                    tvAddress2.setText("");
                }
            }
        });

        tvAddress1.addTextChangedListener(new TextValidator(tvAddress1) {
            @Override
            public void validate(TextView textView, String text) {
                checkAddress1Valid();
            }
        });
        tvAddress2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Regions are only requested once a city is set; the choices are shown when
                // getRegionList is called with them.
                if (!tvAddress1.getText().toString().isEmpty()) {
                    firstRegistrationPresenter.queryRegion(tvAddress1.getText().toString());
                }
            }
        });
        tvAddress2.addTextChangedListener(new TextValidator(tvAddress2) {
            @Override
            public void validate(TextView textView, String text) {
                checkAddress2Valid();
            }
        });

        // 個人隱私設定
        final String[] arrayPolicySetting = getResources().getStringArray(R.array.spinner_policy_setting);
        // The first policy entry is preselected, so this field is never empty and has no validity
        // flag.
        String strDefaultPolicy = arrayPolicySetting[0];
        tvPolicySetting.setText(strDefaultPolicy);
        tvPolicySetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickData("個人隱私設定", arrayPolicySetting, tvPolicySetting);
            }
        });

        // 確認按鈕
        btnConfirm = rootView.findViewById(R.id.btn_confirm_first_registration);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads every field at the moment of the click and hands the bundle, together with
                // the schedule entry from the arguments, to the presenter.
                FirstRegistrationData firstRegistrationData = new FirstRegistrationData();
                firstRegistrationData.setU_id(etID.getText().toString());
                firstRegistrationData.setName(etName.getText().toString());
                // Any slashes are removed, e.g. "1990/05/01" becomes "19900501".
                firstRegistrationData.setBirthday(tvBirthday.getText().toString().replace("/", ""));

                firstRegistrationData.setSex(genderParser(tvGender.getText().toString()));

                firstRegistrationData.setAddressphone(etHomePhone.getText().toString());
                firstRegistrationData.setPhone(etPhone.getText().toString());

                // City, region and street are joined without separators, e.g. "A", "B" and "C"
                // give "ABC".
                String address = String.format("%s%s%s", tvAddress1.getText().toString(), tvAddress2.getText().toString(), etAddress.getText().toString());
            
                firstRegistrationData.setAdderss(address);
                firstRegistrationData.setBloodtype(bloodtypeParser(tvBloodType.getText().toString()));
                firstRegistrationData.setSecretlevel(secretlevelParser(tvPolicySetting.getText().toString()));
                firstRegistrationPresenter.callFirstRegistrationAPI(firstRegistrationData, registrationData);
            }
        });
        return rootView;
    }

    /**
     * Maps the displayed policy label to the code sent to the server; an unknown label gives an
     * empty string.
     */
    private String secretlevelParser(String string) {
        switch (string) {
            case "門診表顯示全名":
                return "2";
            case "門診表顯示部分姓名":
                return "0";
            case "門診表不顯示姓名":
                return "1";
            default:
                return "";
        }
    }

    /**
     * Maps the displayed blood type to its code, e.g. "AB" gives "3"; anything not listed gives an
     * empty string.
     */
    private String bloodtypeParser(String string) {
        switch (string) {
            case "A":
                return "0";
            case "B":
                return "1";
            case "O":
                return "2";
            case "AB":
                return "3";
            case "不知道":
                return "4";
            default:
                return "";
        }
    }

    /**
     * Maps the two gender labels to "M" and "F"; any other text, including an empty field, gives
     * an empty string.
     */
    private String genderParser(String gender) {
        switch (gender) {
            case ("男"):
                return "M";
            case ("女"):
                return "F";
            default:
                return "";
        }
    }

    /**
     * Fills a spinner from dataList through HintAdapter, whose last item is treated as the prompt,
     * and sets the prompt title only when promptHint is not blank.
     */
    private void initSpinner(String promptHint, List<String> dataList, Spinner spinner, AdapterView.OnItemSelectedListener listener) {
        if (StringUtils.isNotBlank(promptHint)) {
            spinner.setPrompt(promptHint);
        }
        HintAdapter adapter = new HintAdapter(context, android.R.layout.simple_spinner_item, dataList);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // getCount already excludes the prompt, so it equals the prompt's index; with [a, b,
        // prompt] this selects index 2 and shows the prompt.
        spinner.setSelection(adapter.getCount());
        if (listener != null)
            spinner.setOnItemSelectedListener(listener);
    }

    /**
     * Builds a stock DatePickerDialog that writes the chosen date as year-month-day. The listener
     * adds 1 to the zero-based month, e.g. year 1990, month 4, day 1 gives "1990-05-01".
     */
    private void createDateDatePilcker() {
        DatePickerDialog.OnDateSetListener datePickerListener
                = new DatePickerDialog.OnDateSetListener() {

            // when dialog box is closed, below method will be called.
            @Override
            public void onDateSet(DatePicker view, int selectedYear,
                                  int selectedMonth, int selectedDay) {
                tvBirthday.setText(String.format("%d-%02d-%02d", selectedYear, (selectedMonth + 1), selectedDay));
            }
        };

        final Calendar c = Calendar.getInstance();
        int myYear = c.get(Calendar.YEAR);
        int myMonth = c.get(Calendar.MONTH) + 1;
        int myDay = c.get(Calendar.DAY_OF_MONTH);

        dgBirthday = new DatePickerDialog(context,
                android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
                datePickerListener,
                myYear, myMonth, myDay);
    }

    @Override
    public void onResume() {
        super.onResume();

            // The toolbar and bottom navigation are set up only when the context is an
            // AppCompatActivity; the bottom navigation hidden here is shown again in goToHome.
            if (context instanceof AppCompatActivity) {

                AppCompatActivity appCompatActivity = (AppCompatActivity) context;
                appCompatActivity.setSupportActionBar(toolBar);
                appCompatActivity.getSupportActionBar().setTitle("");
                appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                appCompatActivity.getSupportActionBar().setHomeButtonEnabled(true);
                // The toolbar's up arrow goes back the same way as the hardware back key.
                toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                ((MainActivity) context).hideBottomNavigation();
            }


    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
    }

    @Override
    protected void onSaveState(Bundle outState) {
    }

    /**
     * Going back only pops the fragment back stack; nothing typed is kept.
     */
    public void onBackPressed() {
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStack();

    }

    /**
     * Shows a single-choice list dialog and writes the picked entry into targetView. A null or
     * empty array returns without a dialog, and failures while building it are only logged.
     */
    private void pickData(String title, final String[] array, final TextView targetView) {
        if (array != null && array.length > 0) {
            DebugLog.d("PickData", "First element: " + array[0]);
        }

        if (array == null || array.length == 0) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        try {
            builder.setItems(array, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Guards the index before reading array, logging anything out of range
                        // instead of setting text.
                        if (which >= 0 && which < array.length) {
                            targetView.setText(array[which]);
                        } else {
                            DebugLog.e("PickData", "Invalid index: " + which);
                        }
                    } catch (Exception e) {
                        DebugLog.e("PickData", "Error in onClick: " + e.getMessage());
                    }
                }
            });
            builder.setCancelable(true);  // Allow canceling the dialog

            final AlertDialog dialog = builder.create();
            dialog.show();
            DebugLog.d("PickData", "Dialog shown successfully");
        } catch (Exception e) {
            DebugLog.e("PickData", "Error creating dialog: " + e.getMessage());
        }
    }

    /**
     * Each field is checked only when isSelected is false, that is when the field reports it is no
     * longer selected, so errors do not appear while typing.
     */
    @Override
    public void onStateChanged(KeyboardEditText editText, boolean isSelected) {
        switch (editText.getId()) {
            case R.id.et_name:
                if (!isSelected)
                    checkNameValid();
                break;
            case R.id.et_phone:
                if (!isSelected) {
                    checkPhoneValid();
                }
                break;
            case R.id.et_home_phone:
                if (!isSelected)
                    checkHomePhoneValid();
                break;
            case R.id.et_address:
                if (!isSelected)
                    checkAddress3Valid();
                break;

        }
    }

    /**
     * Passes any non-empty text, including whitespace only, because StringUtils.isEmpty tests
     * length alone. The result toggles the error label and the field's border style, and the
     * returned flag is stored by the caller.
     */
    private boolean checkRequiredValid(String string, View view, TextView errorText) {
        if (StringUtils.isEmpty(string)) {
            errorText.setVisibility(View.VISIBLE);
            Utility.setBackgroundDrawable(view, Utility.getErrorStyleBorder(context));
            return false;
        } else {
            errorText.setVisibility(View.GONE);
            Utility.setBackgroundDrawable(view, Utility.getNormalStyleBorder(context));
            return true;
        }
    }

    private void checkNameValid() {
        isNameValid = checkRequiredValid(etName.getText().toString(), etName, tvNameError);
        checkCanNext();
    }

    private void checkBirthdayValid() {
        isBirthdayValid = checkRequiredValid(tvBirthday.getText().toString(), tvBirthday, tvBirthdayError);
        checkCanNext();
    }

    private void checkGenderValid() {
        isGenderValid = checkRequiredValid(tvGender.getText().toString(), tvGender, tvGenderError);
        checkCanNext();
    }

    private void checkBloodTypeValid() {
        isBloodTypeValid = checkRequiredValid(tvBloodType.getText().toString(), tvBloodType, tvBloodTypeError);
        checkCanNext();
    }

    private void checkPhoneValid() {
        isPhoneValid = checkRequiredValid(etPhone.getText().toString(), etPhone, tvPhoneError);
        checkCanNext();
    }

    private void checkHomePhoneValid() {
        isHomePhoneValid = checkRequiredValid(etHomePhone.getText().toString(), etHomePhone, tvHomePhoneError);
        checkCanNext();
    }

    private void checkAddress1Valid() {
        isAddress1Valid = checkRequiredValid(tvAddress1.getText().toString(), tvAddress1, tvAddress1Error);
        checkCanNext();
    }

    private void checkAddress2Valid() {
        isAddress2Valid = checkRequiredValid(tvAddress2.getText().toString(), tvAddress2, tvAddress2Error);
        checkCanNext();
    }

    private void checkAddress3Valid() {
        isAddress3Valid = checkRequiredValid(etAddress.getText().toString(), etAddress, tvAddress3Error);
        checkCanNext();
    }

    /**
     * Called after every field check and when the phone-same box is unchecked, so the button
     * always reflects the latest flags.
     */
    private void checkCanNext() {
        btnConfirm.setEnabled(isValid());
    }

    /**
     * All eight required flags must be true; the home phone flag is added only when the phone-same
     * box is unchecked. For example, with all eight true and the box checked, the result is true
     * even though isHomePhoneValid is false.
     */
    private boolean isValid() {
        boolean isValid = isNameValid
                && isBirthdayValid
                && isGenderValid
                && isBloodTypeValid
                && isPhoneValid
                && isAddress1Valid
                && isAddress2Valid
                && isAddress3Valid;

        if (!cbPhoneSameSetting.isChecked()) {
            isValid = isValid && isHomePhoneValid;
        }
        return isValid;
    }

    /**
     * The parameter is the server's result and shadows the field, so this.registrationData is the
     * schedule entry from the arguments; both go into the success screen's bundle.
     */
    @Override
    public void registrationSuccess(RegRegisterTask.Result.DataBean registrationData) {
        Bundle dataBundle = new Bundle();
        dataBundle.putParcelable("seleted_patient", this.registrationData);
        dataBundle.putString("seleted_patient_name", etName.getText().toString());
        dataBundle.putString("seleted_patient_id", etID.getText().toString());
        dataBundle.putParcelable("reg_data", registrationData);
        dataBundle.putBoolean("is_first_registration", true);
        RegistrationSuccessFragment fragment = new RegistrationSuccessFragment();
        fragment.setArguments(dataBundle);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Replaces whatever fills this fragment's parent container and adds the step to the back
        // stack.
        transaction.replace(((ViewGroup) getView().getParent()).getId(), fragment, "registration_success_fragment").addToBackStack(null).commit();
    }

    @Override
    public void showDialog(String message) {
        DialogTools.showAPIErrorDialog(context, getFragmentManager(), message, null);
    }

    /**
     * The first button reopens the doctor's schedule only when message equals that label, and
     * otherwise goes home; the second button always goes home.
     */
    @Override
    public void showErrorRegFull(String message, String buttonText) {
        DialogTools.showErrorRegFull(getFragmentManager(), message, buttonText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.equals("看其他門診時間")) {
                    Bundle arguments = new Bundle();
                    arguments.putParcelable("registration_doctor", doctorDataModel);
                    DoctorSchedFragment fragment = new DoctorSchedFragment();
                    fragment.setArguments(arguments);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(((ViewGroup) getView().getParent()).getId(), fragment, "doctor_sched_fragment").addToBackStack(null).commit();
                } else {
                    goToHome();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToHome();
            }
        });
    }

    /**
     * Only stores the list; it is read when the city field is clicked.
     */
    @Override
    public void getCityList(List<String> stringList) {
        cityDataList  = stringList;
    }


    /**
     * Shows the region choices right away and writes the one picked into tvAddress2.
     */
    @Override
    public void getRegionList(List<String> stringList) {
        pickData("請選擇鄉鎮市區"
                , stringList.toArray(new String[stringList.size()])
                , tvAddress2
        );
    }
    /**
     * Switches to the home tab and restores the bottom navigation. Fresh registration and home
     * fragments then replace the contents of their tab containers in one back-stack transaction.
     */
    private void goToHome(){
        // switch to the home tab and show the bottom navigation again
        ((MainActivity) context).clickTab(R.id.tab_home);
        ((MainActivity) context).showBottomNavigation();

        FragmentManager fragmentManager = getFragmentManager();
        HomeFragment homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("home_fragment");

        // Both replacements share one transaction on the back stack, so a back press reverts them
        // together.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // recreate registration fragment
        transaction.replace(R.id.tab_registration_container, new RegistrationFragment(), "registration_fragment");

        // recreate home fragment
        transaction.replace(R.id.tab_home_container, new HomeFragment(), "home_fragment");

        // add to back stack
        transaction.addToBackStack(null);

        // apply changes
        transaction.commit();
    }

    /**
     * Stores the picked year, month and day for the next picker launch, with the same defaults as
     * the fields, and sets the birthday text, which runs its validator.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode==REQUEST_CODE_DATEPICKER){
            if(resultCode == Activity.RESULT_OK){
                String selectedDate = intent.getStringExtra("key_selected_date");
                preYear = intent.getIntExtra("key_year", 1960);
                preMonth = intent.getIntExtra("key_month", 1);
                preDate = intent.getIntExtra("key_date", 1);
                tvBirthday.setText(selectedDate);
            }
        }
    }
}
