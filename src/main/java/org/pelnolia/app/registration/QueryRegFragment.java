/*
 * Shows one registration. onCreate reads the record and the optional RegData from the arguments.
 * onCreateView fills the fields from the record first, then overwrites them with RegData values
 * when they are present. Cancelling goes through a network check, a confirmation dialog and
 * callCancelRegisterAPI, whose callbacks only post messages to resultHandler, which then runs
 * cancelRegSuccess or cancelRegError. A successful cancel clears the matching reminder and local
 * history entry and pops the back stack. onResume installs the fragment's toolbar as the
 * activity's action bar.
 */
package org.pelnolia.app.registration;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.CGHAPIRequestProcessStateListener;
import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.myAccount.RegistrationRecord;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.network.api.register.CancelRegisterTask;
import org.pelnolia.app.util.DateUtils;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.DivisionUtils;
import org.pelnolia.app.util.NetworkUtils;
import org.pelnolia.app.util.ToastUtils;
import org.pelnolia.app.widget.dialog.DialogTools;
import org.pelnolia.app.widget.localnotification.AlarmReceiver;
import org.pelnolia.app.widget.localnotification.NotificationScheduler;

/**
 * Details of one registration chosen in RegistrationQueryAndCancelFragment, with a button that
 * cancels it. Arguments: INTENT_KEY_REGISTRATION_RECORD (RegistrationRecord, always) and
 * INTENT_KEY_REG_DATA (QueryRegisterTask.Result.RegData, when the query returned one for the
 * uuid). Without RegData only the record is shown and cancelling is not offered.
 */
public class QueryRegFragment extends StateFragment {

    private static final String TAG = QueryRegFragment.class.getName();

    public static final String INTENT_KEY_REGISTRATION_RECORD = "INTENT_KEY_REGISTRATION_RECORD";
    public static final String INTENT_KEY_REG_DATA = "INTENT_KEY_REG_DATA";

    private final String API_VERSION = "v1";
    private final String ACTION_CANCEL_NAME = "reg/cancelregister";

    /**
     * Message codes understood by resultHandler.
     */
    private final int CANCEL_REG_API_SUCCESS = 8;
    private final int CANCEL_REG_API_ERROR = 9;

    private RegistrationRecord registrationRecord;
    /**
     * Null when no RegData came with the arguments. All cancel logic reads from this field.
     */
    private QueryRegisterTask.Result.RegData regData;

    private Toolbar toolBar;
    private TextView tvPatientName;
    private TextView tvRegTime;
    private TextView tvHospitalName;
    private TextView tvCostDrName;
    private TextView tvLocation;
    private TextView tvRegNo;
    private TextView tvStatus;
    private TextView tvCancelRegistration;

    /**
     * Bound to the main looper, so cancel results are handled on the main thread whichever thread
     * sends them.
     */
    private Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any code other than 8 or 9 goes to the default Handler handling.
            switch (msg.what) {
                case CANCEL_REG_API_SUCCESS:
                    cancelRegSuccess();
                    break;
                case CANCEL_REG_API_ERROR:
                    // The cast expects a String in obj. For server replies it holds rtn_msg, and
                    // otherwise it holds the fixed failure text.
                    cancelRegError((String) msg.obj);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Fragments need a public no-argument constructor so the system can recreate them, which is
     * why data arrives only through arguments.
     */
    public QueryRegFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, so the view shows only the layout defaults and
        // no cancel button.
        if (getArguments() != null) {
            registrationRecord = (RegistrationRecord) getArguments().getSerializable(INTENT_KEY_REGISTRATION_RECORD);
            regData = (QueryRegisterTask.Result.RegData) getArguments().getSerializable(INTENT_KEY_REG_DATA);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_query_reg, container, false);
        toolBar = view.findViewById(R.id.toolbar);
        tvPatientName = view.findViewById(R.id.tv_patient_name);
        tvRegTime = view.findViewById(R.id.tv_reg_time);
        tvHospitalName = view.findViewById(R.id.tv_hospital_name);
        tvCostDrName = view.findViewById(R.id.tv_cost_dr_name);
        tvLocation = view.findViewById(R.id.tv_location);
        tvRegNo = view.findViewById(R.id.tv_reg_no);
        tvStatus = view.findViewById(R.id.tv_status);
        tvCancelRegistration = view.findViewById(R.id.tv_cancel_registration);

        // Record values are set first so they remain when RegData is absent.
        if (registrationRecord != null) {
            tvPatientName.setText(registrationRecord.getPatientName());
            tvRegTime.setText(registrationRecord.getRegisteredDate());
            tvHospitalName.setText(registrationRecord.getHospitalBranch());
            tvCostDrName.setText(registrationRecord.getDivisionDoctor());
        }

        // RegData replaces the record's name, time, branch and doctor text, and adds location,
        // number and check-in status, which the record path leaves unset.
        if (regData != null) {
            tvPatientName.setText(regData.getChartname());
            // Example: timedivisionno "2" gives the parsed date, the weekday in brackets, then
            // 下午診. An unknown code leaves a trailing space.
            tvRegTime.setText(String.format("%s (%s) %s",
                    DateUtils.parserDateFormat(regData.getSeedate()),
                    DateUtils.parserDayOfWeekText(regData.getSeedate()),
                    parserTimeDivisionNo(regData.getTimedivisionno())));
            tvHospitalName.setText(DivisionUtils.parserDivision(regData.getDivisionno()));
            tvCostDrName.setText(String.format("%s %s醫師", regData.getDeptname(), regData.getDrname()));
            tvLocation.setText(String.format("%s %s診室", regData.getRoomlocation(), regData.getRoomno()));
            tvRegNo.setText(regData.getRegno());
            // getCheckin is a Boolean, so both null and false show 未報到.
            tvStatus.setText(Boolean.TRUE.equals(regData.getCheckin()) ? "已報到" : "未報到");
        }

        // Cancelling needs the RegData fields. A checked-in registration is not offered for
        // cancelling.
        boolean canCancel = regData != null && !Boolean.TRUE.equals(regData.getCheckin());
        tvCancelRegistration.setVisibility(canCancel ? View.VISIBLE : View.GONE);
        // The listener is set even when the view is GONE. It reads regData, which is non-null
        // whenever the view is visible and can be tapped.
        tvCancelRegistration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before the dialog, so an offline user is not asked to confirm a cancel
                // that cannot be sent.
                if (!NetworkUtils.isNetworkConnected(context)) {
                    DialogTools.showNoNetworkDialog(getFragmentManager(), null);
                    return;
                }
                // Only the confirming click starts callCancelRegisterAPI, with null passed as the
                // other listener.
                DialogTools.showCancelSchecduleDialog(getFragmentManager(), String.format("是否要取消 %s (%s)\n%s的掛號？",
                        DateUtils.parserDateFormat(regData.getSeedate()),
                        DateUtils.parserDayOfWeekText(regData.getSeedate()),
                        regData.getDeptname()), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callCancelRegisterAPI();
                    }
                }, null);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // context is cast only after the instanceof check, so in another kind of host the toolbar
        // is left as inflated.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) context;
            appCompatActivity.setSupportActionBar(toolBar);
            // The visible title is the custom TextView inside the toolbar. The action bar title is
            // blanked so the two do not both show.
            TextView title = toolBar.findViewById(R.id.title);
            title.setText("掛號查詢");
            appCompatActivity.getSupportActionBar().setTitle("");
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            appCompatActivity.getSupportActionBar().setHomeButtonEnabled(true);
            // Up navigation pops this fragment through the same onBackPressed used after a
            // successful cancel.
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            if (context instanceof MainActivity) {
                ((MainActivity) context).hideBottomNavigation();
            }
        }
    }

    /**
     * Same parameters as RegistrationSuccessPresenter.cancelRegisterAPI. The arguments carry no
     * patient ID, so u_id is the chart number, which the query API also accepts as u_id.
     */
    private void callCancelRegisterAPI() {
        try {
            ArrayMap<String, String> params = new ArrayMap<>();
            // Every value comes from regData, so this method needs it non-null.
            params.put(CancelRegisterTask.PARAMS_U_ID, regData.getChartno());
            params.put(CancelRegisterTask.PARAMS_U_U_ID, regData.getUuid());
            params.put(CancelRegisterTask.PARAMS_REGACCOUNT, regData.getRegaccount());
            params.put(CancelRegisterTask.PARAMS_SEE_DATE, regData.getSeedate());
            params.put(CancelRegisterTask.PARAMS_DR_NO, regData.getDrno());
            params.put(CancelRegisterTask.PARAMS_TIMEDIVISION_NO, regData.getTimedivisionno());
            // The hospital ID is derived from the division number through
            // DivisionUtils.parserDivisionCode.
            params.put(CancelRegisterTask.PARAMS_Favorite_Hospital_ID, DivisionUtils.parserDivisionCode(regData.getDivisionno()));
            // The full parameter map, with chart number and uuid, is written to the verbose log as
            // JSON.
            DebugLog.v(TAG, new Gson().toJson(params));

            // execute() starts the request. Each callback below turns its outcome into exactly one
            // message for resultHandler.
            new CancelRegisterTask(context, IRequest.Method.POST, params, new AbstractRequest.ResultReceivedListener() {
                @Override
                public void resultSuccess(Object o) {
                    // Every rtn_code arrives here; only 1 counts as cancelled.
                    CancelRegisterTask.Result result = new Gson().fromJson(new Gson().toJson(o), CancelRegisterTask.Result.class);
                    Message message = new Message();
                    message.obj = result.getRtn_msg();
                    // Example: rtn_code 1 posts CANCEL_REG_API_SUCCESS. rtn_code 0 posts
                    // CANCEL_REG_API_ERROR with the server's rtn_msg as the dialog text.
                    message.what = result.getRtn_code() == 1 ? CANCEL_REG_API_SUCCESS : CANCEL_REG_API_ERROR;
                    resultHandler.sendMessage(message);
                }

                @Override
                public void resultFail(Object o) {
                    // Failure, connection, session, status-code, certificate and parsing callbacks
                    // all post the same fixed text, so the user sees one dialog for any of them.
                    resultHandler.obtainMessage(CANCEL_REG_API_ERROR, "取消掛號失敗，請稍後再試").sendToTarget();
                }

                @Override
                public void initConnectionFail() {
                    resultHandler.obtainMessage(CANCEL_REG_API_ERROR, "取消掛號失敗，請稍後再試").sendToTarget();
                }

                @Override
                public void sessionTimeout(Object o) {
                    resultHandler.obtainMessage(CANCEL_REG_API_ERROR, "取消掛號失敗，請稍後再試").sendToTarget();
                }

                @Override
                public void errorStatusCode(int i) {
                    resultHandler.obtainMessage(CANCEL_REG_API_ERROR, "取消掛號失敗，請稍後再試").sendToTarget();
                }

                @Override
                public void certificateVerifyFail() {
                    resultHandler.obtainMessage(CANCEL_REG_API_ERROR, "取消掛號失敗，請稍後再試").sendToTarget();
                }

                @Override
                public void jsonParsingFail(int i, String s) {
                    resultHandler.obtainMessage(CANCEL_REG_API_ERROR, "取消掛號失敗，請稍後再試").sendToTarget();
                }
            }, new CGHAPIRequestProcessStateListener(getFragmentManager(), getId()), true, API_VERSION, ACTION_CANCEL_NAME).execute();
        } catch (UnsupportedEncodingException e) {
            // Only the encoding exception is caught. It is logged and no message is posted, so the
            // screen stays as it is.
            DebugLog.v("UnsupportedEncodingException", ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Cancels the visit reminder set for this uuid, removes the registration from the local
     * history, and returns to the query screen.
     */
    private void cancelRegSuccess() {
        ToastUtils.showToast(getActivity(), "掛號已取消", Toast.LENGTH_LONG);
        LocalDBHelper localDBHelper = new LocalDBHelper(context);
        // Looks up the reminder stored for this uuid. Its request code identifies the alarm
        // scheduled with AlarmReceiver.
        ReminderModel reminderModel = localDBHelper.getRemindRequestCodeByUuid(regData.getUuid());
        // No row, a null code or an empty code means there is no alarm to cancel.
        if (reminderModel != null && reminderModel.getRequestCode() != null && reminderModel.getRequestCode().length() > 0) {
            NotificationScheduler.cancelReminder(context, AlarmReceiver.class, reminderModel.getRequestCode());
        }
        // The local history entry is removed only when a record argument was given.
        if (registrationRecord != null) {
            localDBHelper.deleteRegDetailHistoryByUuid(registrationRecord);
        }
        onBackPressed();
    }

    private void cancelRegError(String rtnMsg) {
        // Shows rtnMsg in the shared API error dialog and leaves this fragment open, so the user
        // can try again.
        DialogTools.showAPIErrorDialog(context, getFragmentManager(), rtnMsg, null, false);
    }

    /**
     * Same labels as RegistrationSuccessFragment; a null or unknown code gives "".
     */
    private String parserTimeDivisionNo(String timeDivisionNo) {
        if (timeDivisionNo == null) {
            return "";
        }
        // Example: "7" returns 下午診, while "8" leaves the switch and returns the empty string.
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
        }
        return "";
    }

    public void onBackPressed() {
        // popBackStack is asynchronous and removes the top back-stack entry. It is used by the
        // toolbar's up button and after a successful cancel.
        getFragmentManager().popBackStack();
    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }
}
