/*
 * Shows a confirmation screen for one doctor's clinic slot and lets the user pick a patient and
 * submit a registration. onCreate reads the schedule entry, doctor model and history flag from the
 * arguments. onCreateView binds the views, creates the presenter and wires the buttons, which open
 * the doctor intro, the schedule, the patient picker or the presenter's register call. The
 * presenter answers through the CheckRegistrationView callbacks below, which show dialogs or
 * replace this screen with the next one, often through goToHome. The patient name and ID and the
 * division number are fields shared by the click handlers and these callbacks.
 */
package org.pelnolia.app.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.home.HomeFragment;
import org.pelnolia.app.network.api.register.RegDoctorSchedule;
import org.pelnolia.app.network.api.register.RegRegisterTask;
import org.pelnolia.app.util.DateUtils;
import org.pelnolia.app.util.Utility;
import org.pelnolia.app.widget.dialog.DialogTools;

/**
 * Implements CheckRegistrationView so the presenter can fill the views and report the outcome of a
 * registration back to this fragment.
 */
public class CheckRegistrationFragment extends StateFragment implements CheckRegistrationView {

    /**
     * Argument and extra keys shared with other screens; senders and readers must use these exact
     * strings, as spelled here, for values to be found.
     */
    public static final String INTENT_KEY_SELECTED_PATIENT = "seleted_patient";
    public static final String INTENT_KEY_SELECTED_PATIENT_IDX = "seleted_patient_idx";
    public static final String INTENT_KEY_SELECTED_PATIENT_NAME = "seleted_patient_name";
    public static final String INTENT_KEY_SELECTED_PATIENT_ID = "seleted_patient_id";
    public static final String INTENT_KEY_REG_DATA = "reg_data";
    public static final String INTENT_KEY_IS_HISTORY = "is_history";
    public static final String INTENT_KEY_IS_FIRST_REGISTRATION = "is_first_registration";

    private static final String TAG = CheckRegistrationFragment.class.getName();

    /**
     * Passed through setTargetFragment to the patient picker; onActivityResult accepts a result
     * only when it carries this code.
     */
    public static final int REQ_CODE_CHOOSE_PATIENT = 11;

    private TextView tvDoctorIntro, tvDoctorTitle, tvOtherTime, tvDivisionNumber, tvRepalce, tvHint, tvDoctorName, tvSeeDate,
            tvDivisionDoctor, tvStartSeeTime, tvDivisionName, tvRoomLocation;

    private Button btnSelectPatient, btnConfirmReg;

    /**
     * Schedule entry taken from the arguments; when it is null, setInitData leaves every field
     * blank.
     */
    private RegDoctorSchedule.Result.DataBean registrationData;
    private Toolbar toolBar;
    private CheckRegistrationPresenter checkRegistrationPresenter;

    private boolean isSelectPatientValid;

    private DoctorDataModel doctorDataModel;
    private ImageView ivProfileDoctor;
    /**
     * favoriteHospital is the division number sent with the registration request.
     */
    private String choosePatientName, choosePatientID, favoriteHospital;

    /**
     * Starts at 0, the same default onActivityResult uses when the picker sends no index.
     */
    private int choosePatientIdx = 0;

    /**
     * When true, the patient cannot be changed because the patient button is disabled.
     */
    private boolean isRegHistory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, every field read here stays null.
        if (getArguments() != null) {
            registrationData = getArguments().getParcelable(INTENT_KEY_SELECTED_PATIENT);
            doctorDataModel = getArguments().getParcelable("registration_doctor");
            isRegHistory = getArguments().getBoolean(INTENT_KEY_IS_HISTORY, false);

            // The arguments are expected to hold "registration_doctor", since its division number
            // is read here without a null check.
            favoriteHospital = doctorDataModel.getDivisionNo();

            if (registrationData != null && registrationData.getPatientName() != null) {
                choosePatientName = registrationData.getPatientName();
            }
            if (registrationData != null && registrationData.getPatientID() != null) {
                choosePatientID = registrationData.getPatientID();
            }

            // The schedule entry's division number, when present, replaces the doctor's one read
            // above.
            if (registrationData != null) {
                favoriteHospital = registrationData.getDivisionno();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_check_registration, container, false);

        toolBar = view.findViewById(R.id.toolbar);
        tvDoctorIntro = view.findViewById(R.id.tv_intro);
        tvOtherTime = view.findViewById(R.id.tv_other_time);
        tvDivisionNumber = view.findViewById(R.id.tv_division_number);
        tvHint = view.findViewById(R.id.tv_hint);
        tvDoctorName = view.findViewById(R.id.tv_doctor_name);
        tvDivisionDoctor = view.findViewById(R.id.tv_division_doctor);
        tvSeeDate = view.findViewById(R.id.tv_see_date);
        tvStartSeeTime = view.findViewById(R.id.tv_start_see_time);
        tvDivisionName = view.findViewById(R.id.tv_division_name);
        btnSelectPatient = view.findViewById(R.id.btn_select_patient);
        btnConfirmReg = view.findViewById(R.id.btn_confirm_registration);
        ivProfileDoctor = view.findViewById(R.id.iv_profile_doctor);
        tvRepalce = view.findViewById(R.id.tv_repalce);
        tvHint = view.findViewById(R.id.tv_hint);
        tvRoomLocation = view.findViewById(R.id.tv_room_location);
        tvDoctorTitle = view.findViewById(R.id.tv_doctor_title);

        // Built only after all views are bound, since the presenter's calls write into them
        // through this view.
        checkRegistrationPresenter = new CheckRegistrationPresenter(this, context);

        // Clears the layout's text so the fields stay blank unless setInitData fills them.
        tvDivisionNumber.setText("");
        tvDoctorName.setText("");
        tvSeeDate.setText("");
        tvDivisionDoctor.setText("");
        tvStartSeeTime.setText("");
        tvDivisionName.setText("");

        checkRegistrationPresenter.setInitData();

        // Opens the doctor intro in place of this screen inside the same parent container, with a
        // back-stack entry so back returns here.
        tvDoctorIntro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("registration_doctor", doctorDataModel);

                // A click that arrives after the view is gone does nothing.
                View rootView = getView();
                if (rootView == null) {
                    return;
                }
                ViewGroup container = (ViewGroup) rootView.getParent();
                if (container != null) {
                    DoctorIntroFragment fragment = new DoctorIntroFragment();
                    fragment.setArguments(bundle);

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(container.getId(), fragment, "doctor_intro_fragment");
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });

        // The schedule screen also gets the current entry and history flag, so it keeps the same
        // registration context.
        tvOtherTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("registration_doctor", doctorDataModel);
                bundle.putParcelable(INTENT_KEY_SELECTED_PATIENT, registrationData);
                bundle.putBoolean(INTENT_KEY_IS_HISTORY, isRegHistory);

                View rootView = getView();
                if (rootView == null) {
                    return;
                }
                ViewGroup container = (ViewGroup) rootView.getParent();
                if (container != null) {
                    DoctorSchedFragment fragment = new DoctorSchedFragment();
                    fragment.setArguments(bundle);

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(container.getId(), fragment, "doctor_sched_fragment");
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });

        // Sends the chosen patient ID, the schedule entry and the division number; the ID is null
        // until a patient is set from the entry or the picker.
        btnConfirmReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkRegistrationPresenter.regRegisterAPI(choosePatientID, registrationData, favoriteHospital);
            }
        });

        // The picker is made the target of this fragment with REQ_CODE_CHOOSE_PATIENT, so its
        // result comes back through onActivityResult.
        btnSelectPatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegistrationPatientFragment fragment = new RegistrationPatientFragment();

                View rootView = getView();
                if (rootView == null) {
                    return;
                }
                ViewGroup container = (ViewGroup) rootView.getParent();
                if (container != null) {
                    fragment.setTargetFragment(CheckRegistrationFragment.this, REQ_CODE_CHOOSE_PATIENT);

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(container.getId(), fragment, "registration_patient_fragment");
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });

        // Re-checks on each change of the button's text whether confirming is allowed.
        btnSelectPatient.addTextChangedListener(new TextValidator(btnSelectPatient) {
            @Override
            public void validate(TextView textView, String text) {
                checkCanNext();
            }
        });

        // The watcher is registered first, so this prefill goes through it.
        if (StringUtils.isNotBlank(choosePatientName)) {
            btnSelectPatient.setText(choosePatientName);
        }

        // History entries keep the patient they were booked with.
        if (isRegHistory){
            btnSelectPatient.setEnabled(false);
        }

        return view;
    }

    /**
     * Runs on each resume, so coming back from the back stack installs this toolbar as the action
     * bar again.
     */
    @Override
    public void onResume() {
        super.onResume();


        // Only an AppCompatActivity gets the toolbar; that branch also hides the bottom navigation
        // on MainActivity.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            activity.setSupportActionBar(toolBar);

            // Blanks both the custom title view and the action bar title.
            TextView toolBarTitle = toolBar.findViewById(R.id.title);
            toolBarTitle.setText("");
            activity.getSupportActionBar().setTitle("");
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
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
     * Each forward navigation here adds a back-stack entry, so popping returns to the previous
     * screen.
     */
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        // Only a successful result from the patient picker is used; cancelled or other request
        // codes leave the current patient unchanged.
        if (requestCode == REQ_CODE_CHOOSE_PATIENT && resultCode == Activity.RESULT_OK) {
            choosePatientIdx = intentData.getIntExtra(INTENT_KEY_SELECTED_PATIENT_IDX, 0);
            choosePatientName = intentData.getStringExtra(INTENT_KEY_SELECTED_PATIENT_NAME);
            choosePatientID = intentData.getStringExtra(INTENT_KEY_SELECTED_PATIENT_ID);
        }
    }

    /**
     * Nothing is written, so on recreation only the values re-read from the arguments in onCreate
     * come back.
     */
    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    /**
     * Confirm is enabled when the button text has at least one character; "" disables it, while a
     * single space still enables it because isNotEmpty does not trim.
     */
    private void checkCanNext() {
        btnConfirmReg.setEnabled(StringUtils.isNotEmpty(btnSelectPatient.getText().toString()));
    }

    @Override
    public void setInitData() {
        if (registrationData != null) {
            tvDivisionNumber.setText(registrationData.getCostname());
            tvDoctorName.setText(doctorDataModel.getDrName());
            tvDoctorTitle.setText(registrationData.getJobtitle());
            // Builds "MM/dd(weekday) session": the yyyyMMdd date becomes MM/dd, week "3" gives its
            // weekday character, and time code "2" gives the afternoon label.
            tvSeeDate.setText(String.format("%s(%s) %s", parserDateFormat(registrationData.getSeedate()), parserWeek(registrationData.getWeek()), parserTimeDivisionNo(registrationData.getTimedivisionno())));
            // Roomstate "0" shows the scheduled doctor's name and any other value shows the
            // covering doctor's; the job title follows the name with no space.
            tvDivisionDoctor.setText(String.format("%s %s%s", registrationData.getCostname(), (registrationData.getRoomstate().equals("0") ? registrationData.getDrname() : registrationData.getCoverdrname()), registrationData.getJobtitle()));
            // Roomstate "3" shows the replacement marker; INVISIBLE keeps its space in the layout.
            tvRepalce.setVisibility(registrationData.getRoomstate().equals("3") ? View.VISIBLE : View.INVISIBLE);

            // With no memo, the line states the opening time and the last check-in time; if
            // startseetime is also empty, the line stays blank.
            if (registrationData.getMemo() == null || registrationData.getMemo().isEmpty()) {
                if (registrationData.getStartseetime() != null && !registrationData.getStartseetime().isEmpty()) {
                    // Time code "1" gives the morning label, and parserLastSeeTime turns that into
                    // "11:30"; codes "4" and "6" give labels it does not map, so the last check-in
                    // time is empty.
                    tvStartSeeTime.setText(String.format("此門診 %s 開診,最後報到時間 %s", DateUtils.parserStartSeeTimeFormat(registrationData.getStartseetime()), parserLastSeeTime(parserTimeDivisionNo(registrationData.getTimedivisionno()))));
                }
            } else {
                // A memo replaces the time line, and division "001" also turns it red.
                if (registrationData.getDivisionno().equals("001")) {
                    tvStartSeeTime.setTextColor(ContextCompat.getColor(context, R.color.red));
                }
                tvStartSeeTime.setText(registrationData.getMemo());
            }

            tvDivisionName.setText(parserDivisionNo(registrationData.getDivisionno()));
            // The room number is followed by the room suffix.
            tvRoomLocation.setText(registrationData.getRoomno() + "診室");

            if (doctorDataModel != null) {
                tvHint.setText(doctorDataModel.getMedicalEP());

                RequestOptions requestOptions = new RequestOptions();
                // The placeholder is the generic user icon in every case; only the image shown on
                // a load error depends on the doctor's sex code, with codes other than "M" and "F"
                // keeping the generic icon.
                switch (registrationData.getDrnosex()) {
                    case "M": {
                        requestOptions.placeholder(R.drawable.ic_profile_new_user);
                        requestOptions.error(R.drawable.ic_profile_doctor_m);
                        break;
                    }
                    case "F": {
                        requestOptions.placeholder(R.drawable.ic_profile_new_user);
                        requestOptions.error(R.drawable.ic_profile_doctor_f);
                        break;
                    }
                    default: {
                        requestOptions.placeholder(R.drawable.ic_profile_new_user);
                        requestOptions.error(R.drawable.ic_profile_new_user);
                    }
                }

                // The two apply calls merge, so the placeholder and error images and the circle
                // crop all hold for this load.
                Glide.with(context)
                        .load(Utility.getDoctorPhoto(context, doctorDataModel))
                        .apply(requestOptions)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(ivProfileDoctor);
            }
        }
    }

    /**
     * Unlike the other transitions, this one replaces the container whose id is this fragment's
     * own id, passing the registration number, the doctor and the entry.
     */
    @Override
    public void firstRegistration(String exReg, RegDoctorSchedule.Result.DataBean dataBean) {
        FirstRegistrationFragment fragment = new FirstRegistrationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("registration_id", exReg);
        bundle.putParcelable("registration_doctor", doctorDataModel);
        bundle.putParcelable("registration_data", dataBean);
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getFragmentManager();
        // With no fragment manager, as when detached, the screen is not shown.
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(getId(), fragment, "first_registration_fragment");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void showDialog(String msg, boolean flog) {
        if (flog) {
            DialogTools.showSuccessRegDialog(getFragmentManager(),
                    null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkRegistrationPresenter.insertRegistrationData(registrationData, choosePatientName, choosePatientID);
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            goToHome();
                        }
                    });
        } else {
            DialogTools.showAPIErrorDialog(context, getFragmentManager(), msg, null);
        }
    }

    @Override
    public void showErrorRegFull(String status, String positiveBtnName) {
        DialogTools.showErrorRegFull(getFragmentManager(),
                status,
                positiveBtnName,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (positiveBtnName.equals("看其他門診時間")) {
                            View rootView = getView();
                            if (rootView == null) {
                                return;
                            }
                            ViewGroup container = (ViewGroup) rootView.getParent();
                            if (container != null) {
                                // Only the doctor is passed, so the schedule opens without the
                                // current entry or history flag.
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("registration_doctor", doctorDataModel);
                                DoctorSchedFragment fragment = new DoctorSchedFragment();
                                fragment.setArguments(bundle);

                                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                transaction.replace(container.getId(), fragment, "doctor_sched_fragment");
                                transaction.addToBackStack(null);
                                transaction.commit();
                            }
                        } else {
                            goToHome();
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToHome();
                    }
                });
    }

    @Override
    public void registrationSuccess(RegRegisterTask.Result.DataBean regData) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(INTENT_KEY_SELECTED_PATIENT, registrationData);
        bundle.putString(INTENT_KEY_SELECTED_PATIENT_NAME, choosePatientName);
        bundle.putString(INTENT_KEY_SELECTED_PATIENT_ID, choosePatientID);
        bundle.putParcelable(INTENT_KEY_REG_DATA, regData);

        View rootView = getView();
        if (rootView == null) {
            return;
        }
        ViewGroup container = (ViewGroup) rootView.getParent();
        if (container != null) {
            RegistrationSuccessFragment fragment = new RegistrationSuccessFragment();
            fragment.setArguments(bundle);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(container.getId(), fragment, "registration_success_fragment");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void insertDBSuccess() {
        goToHome();
    }

    /**
     * Maps a division code to its display name; unknown codes give "", which leaves the division
     * field blank.
     */
    private String parserDivisionNo(String divisionNo) {
        switch (divisionNo) {
            case "001":
                return "台北總院";
            case "003":
                return "新竹國泰";
            case "004":
                return "汐止國泰";
            case "005":
                return "內湖國泰診所";
            default:
                return "";
        }
    }

    /**
     * This switches to the home tab and shows navigation, then new RegistrationFragment and
     * HomeFragment instances replace the contents of their tab containers in one back-stack
     * transaction.
     */
    private void goToHome() {
        ((MainActivity) context).clickTab(R.id.tab_home);
        ((MainActivity) context).showBottomNavigation();

        // Both tab containers must belong to this fragment manager for the replacements to find
        // them.
        FragmentManager fm = getFragmentManager();
        HomeFragment homeFragment = (HomeFragment) fm.findFragmentByTag("home_fragment");
        FragmentTransaction transaction = fm.beginTransaction();
        // Fresh instances drop any state left in both tabs, so the registration tab starts over at
        // its first screen.
        transaction.replace(R.id.tab_registration_container, new RegistrationFragment(), "registration_fragment");
        transaction.replace(R.id.tab_home_container, new HomeFragment(), "home_fragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Codes are grouped in pairs per session label (1 and 5, 2 and 7, 3 and 9); codes 4 and 6 have
     * their own labels, and anything else gives "".
     */
    private String parserTimeDivisionNo(String timeDivisionNo) {
        switch (timeDivisionNo) {
            case "1":
            case "5":
                return "上午診";
            case "2":
            case "7":
                return "下午診";
            case "3":
            case "9":
                return "夜診";
            case "4":
                return "早安診";
            case "6":
                return "午安診";
            default:
                return "";
        }
    }

    /**
     * Only codes 1 to 6 are mapped; any other code gives "", so the date line shows empty
     * parentheses.
     */
    private String parserWeek(String week) {
        switch (week) {
            case "1":
                return "一";
            case "2":
                return "二";
            case "3":
                return "三";
            case "4":
                return "四";
            case "5":
                return "五";
            case "6":
                return "六";
            default:
                return "";
        }
    }

    /**
     * Converts a yyyyMMdd date to MM/dd with new formatters on each call, using the default
     * locale.
     */
    private String parserDateFormat(String seeDate) {
        DateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        DateFormat outputSdf = new SimpleDateFormat("MM/dd");
        Date d = null;
        try {
            d = sdf.parse(seeDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputSdf.format(d);
    }

    /**
     * Converts HHmm to HH:mm, for example "0830" to "08:30".
     */
    private String parserStartSeeTimeFormat(String startSeeTime) {
        DateFormat sdf = new SimpleDateFormat("HHmm");
        DateFormat outputSdf = new SimpleDateFormat("HH:mm");
        Date d = null;
        try {
            d = sdf.parse(startSeeTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputSdf.format(d);
    }

    // Last check-in time for a session, keyed by the session name from parserTimeDivisionNo
    private String parserLastSeeTime(String timeDivisionName) {
        // The labels for codes 4 and 6 fall through to the default, so no last check-in time is
        // shown for them.
        switch (timeDivisionName) {
            case "上午診":
                return "11:30";
            case "下午診":
                return "16:00";
            case "夜診":
                return "20:30";
            default:
                return "";
        }
    }
}
