/*
 * Shows the confirmation screen for a completed clinic registration and handles the follow-up
 * actions. onCreate reads the schedule entry, the register result and the patient from the
 * arguments, and onCreateView fills the views from them. On the first creation it asks
 * RegistrationSuccessPresenter to store a one-day reminder and the registration record. The
 * presenter then calls back through the view methods (insertRegDBSuccess, cancelRegSuccess,
 * cancelRegError), which drive the save-patient, login and survey prompts and the navigation back
 * to the tab the user came from. Reminder edits come back through onActivityResult, and alarm
 * scheduling is gated on the alarm permission in setReminderWithPermissionHandling.
 */
package org.pelnolia.app.registration;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.WebViewFragment;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.home.HomeFragment;
import org.pelnolia.app.inquire.InquireFragment;
import org.pelnolia.app.login.LoginActivity;
import org.pelnolia.app.more.MoreWebViewFragment;
import org.pelnolia.app.myAccount.InsertPatientFragment;
import org.pelnolia.app.network.api.register.RegDoctorSchedule;
import org.pelnolia.app.network.api.register.RegRegisterTask;
import org.pelnolia.app.util.AlarmPermissionCallback;
import org.pelnolia.app.util.AlarmPermissionHelper;
import org.pelnolia.app.util.DateUtils;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.DivisionUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.util.ToastUtils;
import org.pelnolia.app.util.Utility;
import org.pelnolia.app.widget.dialog.DialogTools;
import org.pelnolia.app.widget.dialog.ReminderScheduleDialogFragment;
import org.pelnolia.app.widget.localnotification.AlarmReceiver;
import org.pelnolia.app.widget.localnotification.NotificationScheduler;

/**
 * Implements RegistrationSuccessView so the presenter can report results here,
 * View.OnClickListener for the edit-time and location views, and AlarmPermissionCallback so the
 * presenter's reminder scheduling is routed through the permission check below.
 */
public class RegistrationSuccessFragment extends StateFragment implements RegistrationSuccessView, View.OnClickListener, AlarmPermissionCallback {

    private static final String TAG = RegistrationSuccessFragment.class.getCanonicalName();
    private Toolbar toolBar;
    private TextView tvFinish, tvCancelRegistration;
    private TextView tvRegTime, tvCostDrName, tvSuggestDate, tvStartSeeTime, tvRegNo;
    private TextView tvDivision, tvLocation, tvLocationGo;
    private TextView tvOpenStatus, tvRemindTime, tvRepalce, tvConsultationTip;
    private ImageView ivEditTime;
    /**
     * Schedule entry taken from the "seleted_patient" argument. The cancel dialog, the location
     * link and the survey check all dereference it without a null check, so those paths expect the
     * argument to have been supplied.
     */
    private RegDoctorSchedule.Result.DataBean registrationData;
    private RegistrationSuccessPresenter registrationSuccessPresenter;
    private String choosePatientName;
    private String choosePatientID;
    /**
     * Register-task result from the "reg_data" argument. It supplies the registration number,
     * room, suggested arrival time, description, chart name and the uuid sent to the survey page.
     */
    private RegRegisterTask.Result.DataBean regDataBean;
    /**
     * When true, insertRegDBSuccess returns before any prompt and showLoginDialog shows nothing.
     */
    private Boolean isFirstRegistration = false;
    /**
     * Request code set on the reminder dialog's target; onActivityResult acts only on results
     * carrying it.
     */
    private final int REQUEST_CODE_OK = 111;
    /**
     * Index into RemindType. It is passed to the reminder dialog as the preselected item and used
     * to restore the reminder label when the view is rebuilt. It falls back to 6 when the dialog
     * result has no index.
     */
    private int remindIndex = 6;
    /**
     * Set before the first insert so that rebuilding the view does not store the reminder and
     * record again.
     */
    private boolean isRegReminderStored = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Assigned in onCreateView and used by the permission dialog to open the system alarm
     * settings.
     */
    private ActivityResultLauncher<Intent> alarmPermissionLauncher;

    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    public RegistrationSuccessFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The argument keys must match those written by the screen that opens this fragment. A
            // missing key leaves the field null, or false for the boolean.
            registrationData = getArguments().getParcelable("seleted_patient");
            choosePatientName = getArguments().getString("seleted_patient_name");
            choosePatientID = getArguments().getString("seleted_patient_id");
            regDataBean = getArguments().getParcelable("reg_data");
            isFirstRegistration = getArguments().getBoolean("is_first_registration", false);
            DebugLog.v("dev", new Gson().toJson(registrationData));
            DebugLog.v("dev", new Gson().toJson(regDataBean));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment must register for activity results before it reaches the started state, so
        // this is done while the view is created, before setReminderWithPermissionHandling can
        // launch it. The callback ignores the result code and always tries to apply the stored
        // reminder.
        alarmPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // 使用者從系統設定畫面返回時，套用先前暫存的提醒設定
                    AlarmPermissionHelper.autoSetStoredReminder(getContext());
                });
        View rootView = inflater.inflate(R.layout.fragment_registration_success, container, false);
        // The presenter holds this fragment as its view and calls back into the
        // RegistrationSuccessView methods below.
        registrationSuccessPresenter = new RegistrationSuccessPresenter(this, context);
        toolBar = rootView.findViewById(R.id.toolbar);
        tvFinish = rootView.findViewById(R.id.tv_my_account);
        tvFinish.setText("完成");
        tvFinish.setVisibility(View.VISIBLE);
        // Finish does not pop this fragment; it navigates to the originating tab through
        // backToRightFragment.
        tvFinish.setOnClickListener(v -> backToRightFragment());
        tvCancelRegistration = rootView.findViewById(R.id.tv_cancel_registration);
        tvCancelRegistration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation text is built from the seedate, week and cost name. Confirming
                // calls cancelRegisterAPI, whose outcome arrives in cancelRegSuccess or
                // cancelRegError.
                DialogTools.showCancelSchecduleDialog(getFragmentManager(), String.format("是否要取消 %s (%s)\n%s的掛號？",
                        DateUtils.parserDateFormat(registrationData.getSeedate()),
                        DateUtils.parserWeek(registrationData.getWeek()),
                        registrationData.getCostname()), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        registrationSuccessPresenter.cancelRegisterAPI(choosePatientID, registrationData, regDataBean);
                    }
                }, null);
            }
        });
        tvRegTime = rootView.findViewById(R.id.tv_reg_time);
        tvCostDrName = rootView.findViewById(R.id.tv_cost_dr_name);
        tvSuggestDate = rootView.findViewById(R.id.tv_suggest_date);
        tvStartSeeTime = rootView.findViewById(R.id.tv_start_see_time);
        tvRegNo = rootView.findViewById(R.id.tv_reg_no);
        tvOpenStatus = rootView.findViewById(R.id.tv_open_status);
        tvDivision = rootView.findViewById(R.id.tv_division);
        tvLocation = rootView.findViewById(R.id.tv_location);
        tvLocationGo = rootView.findViewById(R.id.tv_location_go);
        tvRemindTime = rootView.findViewById(R.id.tv_remind_time);
        tvRepalce = rootView.findViewById(R.id.tv_repalce);
        ivEditTime = rootView.findViewById(R.id.iv_edit_time);
        tvConsultationTip = rootView.findViewById(R.id.tv_consultation_tip);
        ivEditTime.setOnClickListener(this);
        tvLocationGo.setOnClickListener(this);

        if (registrationData != null) {
            // The session label comes from parserTimeDivisionNo; for example timedivisionno "1"
            // yields the morning-session label after the date and weekday.
            tvRegTime.setText(String.format("%s (%s) %s",
                    DateUtils.parserDateFormat(registrationData.getSeedate()),
                    DateUtils.parserWeek(registrationData.getWeek()),
                    parserTimeDivisionNo(registrationData.getTimedivisionno())));
            // Roomstate "0" shows the scheduled doctor name; any other roomstate shows the cover
            // doctor name.
            tvCostDrName.setText(String.format("%s %s醫師",
                    registrationData.getCostname(),
                    registrationData.getRoomstate().equals("0") ?
                            registrationData.getDrname() : registrationData.getCoverdrname()));
            // INVISIBLE rather than GONE keeps the replacement marker's space in the layout, so
            // the row does not shift.
            tvRepalce.setVisibility(registrationData.getRoomstate().equals("3") ? View.VISIBLE : View.INVISIBLE);

            // With no memo, the last check-in time is derived by feeding the session label back
            // into parserLastSeeTime. For example, code "2" gives the afternoon label and then
            // "16:00", while code "4" gives a label with no entry there and leaves that part
            // empty.
            if (registrationData.getMemo() == null || registrationData.getMemo().isEmpty()) {
                tvStartSeeTime.setText(String.format("此門診 %s 開診,最後報到時間 %s",
                        DateUtils.parserStartSeeTimeFormat(registrationData.getStartseetime()),
                        parserLastSeeTime(parserTimeDivisionNo(registrationData.getTimedivisionno()))));
            } else {
                // The red colour is applied only in the memo branch and only for division "001".
                if (registrationData.getDivisionno().equals("001")) {
                    tvStartSeeTime.setTextColor(ContextCompat.getColor(context, R.color.red));
                }
                tvStartSeeTime.setText(registrationData.getMemo());
            }

            tvDivision.setText(DivisionUtils.parserDivision(registrationData.getDivisionno()));
            // The open status is set only when both seedate and startseetime are non-empty;
            // otherwise the view keeps its layout text.
            if (registrationData.getSeedate() != null && !registrationData.getSeedate().isEmpty() &&
                    registrationData.getStartseetime() != null && !registrationData.getStartseetime().isEmpty()) {
                tvOpenStatus.setText(String.format("%s", isOpen(DateUtils.parserDateFormat(registrationData.getSeedate()),
                        DateUtils.parserStartSeeTimeFormat(registrationData.getStartseetime())) ? "目前開診" : "尚未開診"));
            }
        }

        if (regDataBean != null) {
            tvRegNo.setText(regDataBean.getRegno());
            tvLocation.setText(String.format("%s %s診室", regDataBean.getRoomlocation(), regDataBean.getRoomno()));
            // getArrivetime is expected to be non-null here, since isEmpty is called on it
            // directly; an empty value leaves the suggested time unset.
            if (!regDataBean.getArrivetime().isEmpty()) {
                tvSuggestDate.setText(String.format("建議就診時間 %s", regDataBean.getArrivetime()));
            }
            if (regDataBean.getDescription() != null && !regDataBean.getDescription().isEmpty()) {
                tvConsultationTip.setText(regDataBean.getDescription());
            }

        }

        // This runs once per fragment, so coming back to this view keeps the chosen reminder
        // and does not store the registration again.
        if (!isRegReminderStored && savedInstanceState == null) {
            // The flag is set before the presenter calls so that a re-entry during the first pass
            // cannot repeat them.
            isRegReminderStored = true;
            // The initial reminder is always OneDay. insertRegistrationData reports back through
            // insertRegDBSuccess, which decides between the save-patient prompt and the survey.
            registrationSuccessPresenter.insertRegRemind(context, AlarmReceiver.class, registrationData, regDataBean, RemindType.OneDay);
            registrationSuccessPresenter.insertRegistrationData(registrationData, choosePatientID, regDataBean);
        } else {
            // On re-creation, the label is restored from remindIndex instead of storing a new
            // reminder.
            tvRemindTime.setText(RemindType.getType(remindIndex).getRegWord());
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = new Bundle();
        // Logs a "regist_event" with the click time and the originating tab key, the same key
        // backToRightFragment uses to pick a tab.
        bundle.putLong("click_time", System.currentTimeMillis());
        bundle.putString("key", SharedPreferencesUtils.getfromWhichTabIn(context));
        mFirebaseAnalytics.logEvent("regist_event", bundle);
        return rootView;
    }

    /**
     * The prompt appears only when no user id is stored and this is not a first registration.
     * Confirming opens LoginActivity with the patient ID under "Login_ID".
     */
    private void showLoginDialog() {
        if (SharedPreferencesUtils.getUserId(context) == null && !isFirstRegistration) {
            DialogTools.showWantLoginDialog(getFragmentManager(), String.format("%s 已是範例診所專屬貴賓，若您是本人，現在登入即可享受更多個人化的貼心服務喔！", choosePatientName), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("Login_ID", choosePatientID);
                    startActivity(intent);
                }
            }, null);
        }
    }

    /**
     * Loads Satisfaction.html from the app's local_html files folder and passes the registration
     * uuid. It is added on top of the registration container with the back stack, so back returns
     * here. commitAllowingStateLoss lets the commit go through even after the activity state has
     * been saved.
     */
    private void showSatisfactionDialog() {
        String url = "file:///" + getActivity().getFilesDir() + "/local_html/";
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url + "Satisfaction.html");
        bundle.putString("uuid", regDataBean.getUuid());
        webViewFragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in_dialog, R.anim.fade_out_dialog)
                .add(R.id.tab_registration_container, webViewFragment, "webViewFragment");
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is installed on every resume. The later cast expects the host to be
        // MainActivity, since only AppCompatActivity is checked.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) context;
            appCompatActivity.setSupportActionBar(toolBar);
            appCompatActivity.getSupportActionBar().setTitle("");
            ((TextView) toolBar.findViewById(R.id.title)).setText("");
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            appCompatActivity.getSupportActionBar().setHomeButtonEnabled(true);
            // Up navigation goes to the originating tab via backToRightFragment rather than
            // popping the back stack.
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    backToRightFragment();
                }
            });
            ((MainActivity) context).hideBottomNavigation();
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    /**
     * This is not a framework override; it pops whatever is on top of the fragment manager's back
     * stack.
     */
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    /**
     * Codes "5", "7" and "9" reuse the labels of "1", "2" and "3", and any other code returns "".
     * A null code throws NullPointerException, because a switch on a String dereferences it.
     */
    private String parserTimeDivisionNo(String timeDivisionNo) {
        switch (timeDivisionNo) {
            case "1":
                return "上午診";
            case "2":
                return "下午診";
            case "3":
                return "夜診";
            case "4":
                return "早安診";
            case "5":
                return "上午診";
            case "6":
                return "午安診";
            case "7":
                return "下午診";
            case "9":
                return "夜診";
        }
        return "";
    }


    /**
     * Takes the session label, not the code, so the codes sharing a label share a last check-in
     * time. Labels without an entry return "".
     */
    private String parserLastSeeTime(String timeDivision) {
        switch (timeDivision) {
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

    /**
     * Returns true only when the current minute is strictly after the parsed "date time". The two
     * strings must match "yyyy/MM/dd HH:mm" in the default locale.
     */
    private boolean isOpen(String date, String time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        String currentDate = simpleDateFormat.format(new Date());
        try {
            Calendar currentTime = Calendar.getInstance();
            // Formatting and re-parsing the current time truncates it to the minute, so during the
            // opening minute itself the clinic still reports as not open.
            currentTime.setTime(simpleDateFormat.parse(currentDate));

            Calendar officalTime = Calendar.getInstance();
            officalTime.setTime(simpleDateFormat.parse(String.format("%s %s", date, time)));
            if (currentTime.after(officalTime)) {
                return true;
            }
        } catch (ParseException e) {
        }
        // A parse failure falls through to false, so malformed dates show the not-yet-open text.
        return false;
    }

    private boolean validatePatient(String patientId) {
        // The false flag is passed through unchanged to Utility.isIDValid.
        return Utility.isIDValid(false, patientId);
    }

    @Override
    public void insertRegDBSuccess() {
        // An invalid patient ID or a first registration ends the flow here, so neither the save
        // prompt nor the survey is shown.
        if (!validatePatient(choosePatientID) || isFirstRegistration) {
            return;
        }
        // When the patient is not yet stored, the user is offered the chance to save them;
        // declining leads to the login prompt instead of the survey.
        if (!registrationSuccessPresenter.checkPatientID(choosePatientID)) {
            DialogTools.showSuccessRegDialog(getFragmentManager(),
                    String.format("是否將 %s %s 資料儲存，方便下次掛號時使用呢？", regDataBean.getChartname(), choosePatientID),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            InsertPatientFragment insertPatientFragment = new InsertPatientFragment();
                            // The target request code is 32, while onActivityResult here handles
                            // only REQUEST_CODE_OK.
                            insertPatientFragment.setTargetFragment(RegistrationSuccessFragment.this, 32);
                            Bundle bundle = new Bundle();
                            bundle.putString("patient_id", choosePatientID);
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            insertPatientFragment.setArguments(bundle);
                            transaction.add(R.id.tab_registration_container, insertPatientFragment, "insert_patient_fragment");
                            transaction.addToBackStack(null);
                            transaction.commit();
                        }
                    }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLoginDialog();
                }
            });
        } else {
            // The survey window excludes division "005". Both bounds are strict: the stored dates
            // have their dashes stripped and are compared as integers with today's formatted date,
            // so the start and end days themselves fall outside the window. A non-numeric stored
            // value makes parseInt throw NumberFormatException.
            if (!registrationData.getDivisionno().equals("005") &&
                    Integer.parseInt(DateUtils.DATE_FORMAT_ORIGINAL.format(new Date())) >
                            Integer.parseInt(SharedPreferencesUtils.getSatisfactionSurveyStartDate(context).replace("-", "").trim()) &&
                    Integer.parseInt(SharedPreferencesUtils.getSatisfactionSurveyEndDate(context).replace("-", "").trim()) >
                            Integer.parseInt(DateUtils.DATE_FORMAT_ORIGINAL.format(new Date()))
            ) {
                // In one-time mode the first qualifying registration shows the survey and sets
                // the flag, which stays set. So the survey appears only once.
                if (SharedPreferencesUtils.isSatisfactionOneTime(context)) {
                    // Only the branch where the flag is still unset opens the survey.
                    if (!SharedPreferencesUtils.isSatisfactionAlready(context)) {
                        SharedPreferencesUtils.setSatisfactionOneAlready(context, true);
                        showSatisfactionDialog();
                    } else {
                        SharedPreferencesUtils.setSatisfactionOneAlready(context, true);
                    }
                } else {
                    showSatisfactionDialog();
                }
            }
        }
    }

    @Override
    public void cancelRegSuccess(String message) {
        ToastUtils.showToast(getActivity(), "掛號已取消", Toast.LENGTH_LONG);
        // The reminder is cancelled on a plain background thread. Navigation below does not wait
        // for it, and the thread reads the fields of this fragment.
        new Thread(new Runnable() {
            @Override
            public void run() {
                registrationSuccessPresenter.cancelReminder(context, AlarmReceiver.class, registrationData, regDataBean);
            }
        }).start();
        backToRightFragment();
    }

    @Override
    public void cancelRegError(String message) {
        // The error dialog shows the presenter's message; the registration stays in place.
        DialogTools.showAPIErrorDialog(context, getFragmentManager(), message, null, false);
    }

    @Override
    public void insertPatientDBSuccess() {

    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the two views registered in onCreateView.
        switch (v.getId()) {
            case R.id.iv_edit_time:
                FragmentManager fm = getActivity().getSupportFragmentManager();
                ReminderScheduleDialogFragment reminderScheduleDialogFragment = new ReminderScheduleDialogFragment();
                Bundle bundle = new Bundle();
                // The items are listed in RemindType order, so the index the dialog returns maps
                // back through RemindType.getType.
                bundle.putStringArrayList("items", getItems());
                bundle.putInt("selected", remindIndex);
                reminderScheduleDialogFragment.setTargetFragment(RegistrationSuccessFragment.this, REQUEST_CODE_OK);
                reminderScheduleDialogFragment.setArguments(bundle);
                reminderScheduleDialogFragment.show(fm, "Dialog");
                break;
            case R.id.tv_location_go:
                String url = "file:///" + getActivity().getFilesDir() + "/local_html/";
                MoreWebViewFragment moreWebViewFragment = new MoreWebViewFragment();
                bundle = new Bundle();
                bundle.putString("title", "如何前往");
                // The page name is "F2_" followed by the division code from DivisionUtils, in the
                // same local_html folder as the survey.
                bundle.putString("url", url + "F2_" + DivisionUtils.parserDivisionCode(registrationData.getDivisionno()) + ".html");
                moreWebViewFragment.setArguments(bundle);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                // Replaces whatever container holds this fragment's view, found through the view's
                // parent id; getView must be non-null at this point.
                ft.replace(((ViewGroup) (getView().getParent())).getId(), moreWebViewFragment, "moreWebViewFragment");
                ft.addToBackStack(null);
                ft.commit();
                break;
        }
    }

    /**
     * Builds one label per RemindType constant, in declaration order.
     */
    private ArrayList<String> getItems() {
        ArrayList<String> regTypes = new ArrayList<>();
        for (RemindType remindType : RemindType.values()) {
            regTypes.add(String.valueOf(remindType.getRegWord()));
        }
        return regTypes;
    }

    /**
     * The stored tab key "1", "2" or "3" selects the home, inquire or registration container, and
     * any other value leaves the screen unchanged. Each branch adds to the back stack.
     */
    private void backToRightFragment() {
        if (SharedPreferencesUtils.getfromWhichTabIn(context).equals("1")) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.tab_home_container, new HomeFragment(), "home_fragment");
            ft.addToBackStack(null);
            ft.commit();
        } else if (SharedPreferencesUtils.getfromWhichTabIn(context).equals("2")) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.tab_inquire_container, new InquireFragment(), "inquire_fragment");
            ft.addToBackStack(null);
            ft.commit();
        } else if (SharedPreferencesUtils.getfromWhichTabIn(context).equals("3")) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.tab_registration_container, new RegistrationFragment(), "registration_fragment");
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed result from the reminder dialog is applied; any other request code or
        // result is ignored.
        if (requestCode == REQUEST_CODE_OK && resultCode == Activity.RESULT_OK) {
            String remindType = data.getStringExtra("Result");
            remindIndex = data.getIntExtra("remindIndex", 6);
            tvRemindTime.setText(remindType);
            // The reminder is rescheduled with the chosen RemindType, and the label above shows
            // the dialog's text for it.
            registrationSuccessPresenter.updateRegRemind(context, AlarmReceiver.class, registrationData, regDataBean, RemindType.getType(remindIndex), "1", "1");
        }
    }
    /**
     * Called by the presenter to schedule a reminder. The alarm is set at once when allowed;
     * otherwise the user is prompted once to open the system setting.
     */
    @Override
    public void setReminderWithPermissionHandling(Context context, Class<?> cls, String regNo, String divisionName,
                                              RemindType remindType, String seeDate, String startSeeTime, String action) {
        // The helper runs the first callback when the alarm permission is available and the second
        // when it is not; the launcher is passed through to it.
        AlarmPermissionHelper.handlePermissionCheck(
                context,
                // 權限已授予，直接設定提醒
                () -> {
                    NotificationScheduler.setRegReminder(context, cls, regNo, divisionName, remindType, seeDate,
                            startSeeTime, action);
                },
                // 權限被拒絕
                () -> {
                    // Both dialog buttons set the shown flag, so the prompt appears at most once
                    // for the whole app, whichever choice was made.
                    if (!SharedPreferencesUtils.isAlarmPermissionDialogShown(context)) {
                        // 尚未提示過，顯示提示對話框
                        DialogTools.showCustomConfirmDialog(
                                getParentFragmentManager(),
                                "alarm_permission_dialog",
                                "為了準時提醒您就診，需要開啟「設定鬧鐘和提醒」權限。點擊確定前往設定。",
                                "確定",
                                "取消",
                                positiveView -> {
                                    // 標記對話框已顯示
                                    SharedPreferencesUtils.setAlarmPermissionDialogShown(context, true);
                                    // 使用 ActivityResultLauncher 來處理權限請求
                                    if (alarmPermissionLauncher != null) {
                                        Intent permissionIntent = AlarmPermissionHelper.getPermissionRequestIntent();
                                        // The settings are saved before launching because the
                                        // launcher callback reads them back through
                                        // autoSetStoredReminder when the user returns.
                                        if (permissionIntent != null) {
                                            // 儲存提醒設定以便權限獲得後自動設定
                                            AlarmPermissionHelper.saveTempReminderSettings(context, regNo, divisionName, 
                                                remindType, seeDate, startSeeTime, action, cls);
                                            alarmPermissionLauncher.launch(permissionIntent);
                                        }
                                    }
                                },
                                negativeView -> {
                                    // 写入标志，避免再次询问
                                    SharedPreferencesUtils.setAlarmPermissionDialogShown(context, true);
                                }
                        );
                    }
                    // 如果已經顯示過對話框，則不再顯示
                },
                alarmPermissionLauncher
        );
    }
}
