/*
 * Shows the details of one outpatient appointment, looked up by uuid, and lets the user refresh
 * the queue, hide the task, get directions, cancel the booking and choose a reminder. onCreate
 * reads the uuid and task bean from the arguments. onResume either re-renders a cached result or
 * starts the outpatient request, whose success callback stores the result and calls refreshUI on
 * the UI thread. refreshUI fills every view and makes sure a local reminder row exists, scheduling
 * the alarm and asking for alarm permission through alarmPermissionLauncher when needed. A cancel
 * request reports through resultHandler to cancelRegSuccess or cancelRegError, and the reminder
 * dialog reports its choice through onActivityResult, which stores it and reschedules.
 */
package org.pelnolia.app.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.CGHAPIRequestProcessStateListener;
import org.pelnolia.app.CGHAPIRequestResultReceivedListener;
import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.more.MoreWebViewFragment;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.network.api.home.HomeGetTaskOutpatient;
import org.pelnolia.app.network.api.home.HomeGetTasks;
import org.pelnolia.app.network.api.register.CancelRegisterTask;
import org.pelnolia.app.registration.DoctorSchedFragment;
import org.pelnolia.app.registration.RegistrationFragment;
import org.pelnolia.app.registration.ReminderModel;
import org.pelnolia.app.registration.RemindType;
import org.pelnolia.app.util.AlarmPermissionHelper;
import org.pelnolia.app.util.DateUtils;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.FirebaseAnalyitcsUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.util.ToastUtils;
import org.pelnolia.app.widget.dialog.DialogTools;
import org.pelnolia.app.widget.dialog.ReminderScheduleDialogFragment;
import org.pelnolia.app.widget.localnotification.AlarmReceiver;
import org.pelnolia.app.widget.localnotification.NotificationScheduler;

/**
 * Both StateFragment hooks at the end of the class are empty, so nothing is written to or read
 * from the saved-state bundle here. After recreation the fetched result starts as null and
 * onResume requests it again.
 */
public class ConsultationScheduleFragment extends StateFragment {
    private static final String TAG = ConsultationScheduleFragment.class.getName();
    /**
     * Bundle keys that onCreate reads: the serializable tasks bean goes under INTENT_KEY_Data and
     * the appointment uuid under INTENT_KEY_UUID.
     */
    public static final String INTENT_KEY_Data = "home_tasks_bean";
    public static final String INTENT_KEY_UUID = "uuid";
    private static final String TAG_CANCEL_SCHECDULE_DIALOG_FRAGMENT = "cancel_schecdule_dialog_fragment";
    /**
     * API_VERSION and ACTION_CANCEL_NAME are passed to CancelRegisterTask as the version and
     * action of the cancel call.
     */
    private final String API_VERSION = "v1";
    private final String ACTION_CANCEL_NAME = "reg/cancelregister";
    /**
     * Message codes for resultHandler. SUCCESS is sent only when the server returns rtn_code 1;
     * every other reported outcome sends ERROR.
     */
    private final int CANCEL_REG_API_SUCCESS = 8;
    private final int CANCEL_REG_API_ERROR = 9;
    /**
     * Request code that setTargetFragment attaches to the reminder dialog, so onActivityResult can
     * tell its result apart.
     */
    private final int REQUEST_CODE_OK = 111;
    /**
     * Position of the chosen reminder option. It is passed to the dialog as "selected", replaced
     * by the dialog's "remindIndex" extra (falling back to 6), and turned into a RemindType by
     * RemindType.getType.
     */
    private int remindIndex = 6;
    private HomeGetTasks.Result.DataBean.TasksBean tasksBean;
    private String uuid;
    /**
     * Kept so onStop can stop the request and detach its listeners.
     */
    private AbstractRequest getTaskOutpatientRequest;
    /**
     * Latest outpatient response. It is null until the first success, and while it is null
     * onResume fetches instead of rendering. refreshUI, the cancel flow and the reminder code all
     * read it.
     */
    private HomeGetTaskOutpatient.Result result;

    private Toolbar toolBar;
    // 就診項目
    private TextView tvTitleConsultationTime;
    private TextView tvConsultationTip;
    // 看診資訊
    private TextView tvDetailInfoDate;
    private TextView tvDetailInfoSuggestingTime;
    private TextView tvDetailInfoSuggestingTimeMemo;
    private TextView tvDetailInfoDivisionDoctor;
    private TextView tvDetailInfoSubstitutionMessage;
    private TextView tvDetailInfoOpeningTime;
    private TextView tvDetailInfoAppointmentNumber;
    private TextView tvDetailInfoOutpatientStatusDescription;
    private TextView tvDetailInfoCurrentProgressNumber;
    private TextView tvDetailInfoMemo;
    private ImageView ivScheduleLateHint;
    private ImageView ivMore;
    private RecyclerView rvScheduleNumber;
    private RelativeLayout rlOutpatientDetail;
    private RelativeLayout rlAlert;
    //看診邊號列表
    private ScheduleNumberListAdapter scheduleNumberListAdapter;
    // 當前號碼
    private TextView tvScheduleNowNumber;
    private TextView tvRefreshNumber;
    // 診所資訊
    private TextView tvHospitalBranch;  // 醫院與分行
    private TextView tvBranchRoom;  // 診療室與名稱
    private TextView tvLocationGo;  // 如何前往
    // 提醒＆取消掛號
    private TextView tvReminder;
    private ImageView ivReminderEdit;
    private TextView tvSchecduleCancel;

    /**
     * Bound to the main looper so the cancel callbacks, whatever thread they run on, reach the
     * dialog, toast and fragment code on the UI thread. msg.obj carries the message text to show.
     */
    private Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CANCEL_REG_API_SUCCESS:
                    cancelRegSuccess((String) msg.obj);
                    break;
                case CANCEL_REG_API_ERROR:
                    cancelRegError((String) msg.obj);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    public ConsultationScheduleFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, uuid and tasksBean stay null, and the request and database lookups
        // then run with a null uuid.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            // Falls back to an empty string when the bundle has no uuid entry.
            this.uuid = getArguments().getString(INTENT_KEY_UUID, "");
            this.tasksBean = (HomeGetTasks.Result.DataBean.TasksBean) getArguments().getSerializable(INTENT_KEY_Data);
        }
    }

    /**
     * Assigned in onCreateView, so it is null before the view exists; setRegRemind checks for null
     * before launching.
     */
    private ActivityResultLauncher<Intent> alarmPermissionLauncher;

    /**
     * Inflates the layout, binds the views and wires the listeners that do not depend on the
     * response. The cancel, directions and alert listeners need result data, so refreshUI sets
     * them. The launcher registered first runs AlarmPermissionHelper.autoSetStoredReminder
     * whenever the settings screen returns, whatever the result code.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // 註冊鬧鐘權限請求結果處理
        alarmPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // 從設定頁面返回後，嘗試自動設定暫存的提醒
                    AlarmPermissionHelper.autoSetStoredReminder(getContext());
                }
        );

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_consultation_schedule, container, false);
        toolBar = (Toolbar) view.findViewById(R.id.toolbar);
        ivMore = (ImageView) view.findViewById(R.id.iv_more);
        // The more button opens a popup built from menu_delete. Its only handled item hides this
        // task from the home page.
        ivMore.setVisibility(View.VISIBLE);
        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(context, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_delete, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_delete:
                                // The helper is created on the menu click and captured by the
                                // confirm listener below.
                                LocalDBHelper localDBHelper = new LocalDBHelper(context);
                                // The dialog's confirm listener marks this uuid as not shown on
                                // the home page. No second listener is passed.
                                DialogTools.showDeleteTaskDialog(getFragmentManager(), "隱藏後，首頁將不再出現此通知可至「本機掛號記錄」開啟顯示", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // This changes only the local database flag; the screen
                                        // stays open and unchanged.
                                        localDBHelper.HomePageSettingNotShow(uuid);
                                        ToastUtils.showToast(context, "隱藏通知", Toast.LENGTH_SHORT);
                                    }
                                }, null);
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popup.show();
            }
        });

        tvTitleConsultationTime = (TextView) view.findViewById(R.id.tv_title_consultation_time);
        tvConsultationTip = (TextView) view.findViewById(R.id.tv_consultation_tip);

        tvDetailInfoDate = (TextView) view.findViewById(R.id.tv_detail_info_date);
        tvDetailInfoSuggestingTime = (TextView) view.findViewById(R.id.tv_detail_info_suggesting_time);
        tvDetailInfoSuggestingTimeMemo = (TextView) view.findViewById(R.id.tv_detail_info_suggesting_time_memo);
        tvDetailInfoDivisionDoctor = (TextView) view.findViewById(R.id.tv_detail_info_division_doctor);
        tvDetailInfoSubstitutionMessage = (TextView) view.findViewById(R.id.tv_detail_info_substitution_message);
        tvDetailInfoOpeningTime = (TextView) view.findViewById(R.id.tv_detail_info_opening_time);
        tvDetailInfoAppointmentNumber = (TextView) view.findViewById(R.id.tv_detail_info_appointment_number);
        tvDetailInfoOutpatientStatusDescription = (TextView) view.findViewById(R.id.tv_detail_info_outpatient_status_description);
        tvDetailInfoCurrentProgressNumber = (TextView) view.findViewById(R.id.tv_detail_info_current_progress_number);
        tvDetailInfoMemo = (TextView) view.findViewById(R.id.tv_detail_info_memo);
        tvHospitalBranch = (TextView) view.findViewById(R.id.tv_hospital_branch);
        tvBranchRoom = (TextView) view.findViewById(R.id.tv_branch_room);
        ivScheduleLateHint = (ImageView) view.findViewById(R.id.iv_schedule_late_hint);

        rlOutpatientDetail = (RelativeLayout) view.findViewById(R.id.rl_outpatient_detail);
        rlAlert = (RelativeLayout) view.findViewById(R.id.rl_alert);
        rvScheduleNumber = (RecyclerView) view.findViewById(R.id.rv_schedule_nubmer_list);
        rvScheduleNumber.setHasFixedSize(true);
        rvScheduleNumber.setNestedScrollingEnabled(false);
        // Nine columns, so the progress numbers wrap into rows of nine; with 20 numbers you get
        // rows of 9, 9 and 2.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 9);
        rvScheduleNumber.setLayoutManager(layoutManager);
        // The adapter starts empty, and refreshUI supplies the list through refreshData.
        scheduleNumberListAdapter = new ScheduleNumberListAdapter();
        rvScheduleNumber.setAdapter(scheduleNumberListAdapter);

        // Bound to the same view id as tvDetailInfoCurrentProgressNumber; refreshUI writes the
        // current number through that other field.
        tvScheduleNowNumber = (TextView) view.findViewById(R.id.tv_detail_info_current_progress_number);
        tvRefreshNumber = (TextView) view.findViewById(R.id.tv_schedule_refresh_number);
        tvRefreshNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refetches the outpatient data. On success the cached result is replaced and the
                // whole screen is rendered again, reminder check included.
                callTaskOutpatientRequest();
            }
        });

        tvLocationGo = (TextView) view.findViewById(R.id.tv_location_go);

        tvReminder = (TextView) view.findViewById(R.id.tv_reminder);
        ivReminderEdit = (ImageView) view.findViewById(R.id.iv_reminder_edit);
        // Opens the reminder picker with one label per RemindType and the current remindIndex
        // preselected. The target fragment plus REQUEST_CODE_OK send the choice back to
        // onActivityResult.
        ivReminderEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the activity's fragment manager, so getActivity() must be non-null when the
                // icon is tapped.
                FragmentManager manager = getActivity().getSupportFragmentManager();
                ReminderScheduleDialogFragment dialog = new ReminderScheduleDialogFragment();
                Bundle bundle = new Bundle();
                ArrayList<String> items = getItems();
                bundle.putStringArrayList("items", items);
                bundle.putInt("selected", remindIndex);
                dialog.setTargetFragment(ConsultationScheduleFragment.this, REQUEST_CODE_OK);
                dialog.setArguments(bundle);
                dialog.show(manager, "Dialog");
            }
        });
        tvSchecduleCancel = (TextView) view.findViewById(R.id.tv_schecdule_cancel);
        return view;
    }

    /**
     * The toolbar is set up again on every resume because the host activity's action bar is shared
     * with other fragments. It gets an empty built-in title, a custom title view and an up button
     * that pops this fragment. On MainActivity the bottom navigation is also hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).setSupportActionBar(toolBar);
            ((AppCompatActivity) context).getSupportActionBar().setTitle("");
            TextView textView = toolBar.findViewById(R.id.title);
            textView.setText("門診行程");
            ((AppCompatActivity) context).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) context).getSupportActionBar().setHomeButtonEnabled(true);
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
        // A cached result is drawn without a network call, for example when the user comes back to
        // this fragment from the directions page on the back stack and the view is rebuilt.
        // Otherwise the data is fetched.
        if (result != null && result instanceof HomeGetTaskOutpatient.Result) {
            refreshUI();
        } else {
            callTaskOutpatientRequest();
        }
    }

    /**
     * Sends the uuid as the only parameter. The process-state listener receives the id of the
     * view's parent container, so getView() must be non-null; the method is only called from
     * onResume and the refresh button, when the view exists.
     */
    private void callTaskOutpatientRequest() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("uuid", uuid);
        try {
            getTaskOutpatientRequest = new HomeGetTaskOutpatient(
                    context.getApplicationContext(),
                    params,
                    new CGHAPIRequestResultReceivedListener((AppCompatActivity) context, getFragmentManager(), true, false) {
                        @Override
                        public void resultSuccess(Object result) {
                            // The field is set before the UI post, so refreshUI and the later
                            // click handlers read this response.
                            ConsultationScheduleFragment.this.result = (HomeGetTaskOutpatient.Result) result;
                            ((AppCompatActivity) ConsultationScheduleFragment.this.context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshUI();
                                }
                            });
                        }
                    },
                    new CGHAPIRequestProcessStateListener(getFragmentManager(), ((ViewGroup) getView().getParent()).getId())
            );
            getTaskOutpatientRequest.execute();
        } catch (UnsupportedEncodingException e) {
            DebugLog.v(TAG, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Stops the running request and detaches both listeners, so no callback reaches this fragment
     * after it stops. The field is not cleared, so a later onStop repeats this on the same object
     * until a new request replaces it.
     */
    @Override
    public void onStop() {
        if (getTaskOutpatientRequest != null) {
            getTaskOutpatientRequest.stopExecution();
            getTaskOutpatientRequest.removeResultReceivedListener();
            getTaskOutpatientRequest.removeProcessStateListener();
        }
        super.onStop();
    }

    /**
     * Pops one entry from the parent fragment manager's back stack; both the toolbar up button and
     * the host's back handling can call it.
     */
    public void onBackPressed() {
        getParentFragmentManager().popBackStack();
    }

    /**
     * Shows a cancelable list dialog titled with title; picking an entry writes that string into v
     * and does nothing else.
     */
    private void pickData(final String title, final String[] items, final TextView v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                v.setText(items[item]);
            }
        });

        // Now configure the AlertDialog
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Renders result into every view, so result must be non-null. STRING_YOU replaces the owner's
     * name when the owner id equals the signed-in user id from shared preferences.
     */
    private void refreshUI() {
        final String STRING_YOU = "您";
        final HomeGetTaskOutpatient.Result.DataBean data = result.getData();

        try {
            // For a visit today the title is "<who> <period> 要看診", for example timedivisionno "2"
            // gives the 下午 period. On any other day the date is added as MM/dd between the person
            // and the period.
            tvTitleConsultationTime.setText(
                    isToday(data.getOutpatient_detail_info().getDate())
                            ? String.format("%s %s 要看診",
                            data.getMeta_owner_id().equals(SharedPreferencesUtils.getUserId(context)) ? STRING_YOU : data.getOwner().getOwner_name(),
                            parserTimeDivisionNoToTitle(data.getOutpatient_detail_info().getTimedivisionno()))
                            : String.format("%s %s %s 要看診",
                            data.getMeta_owner_id().equals(SharedPreferencesUtils.getUserId(context)) ? STRING_YOU : data.getOwner().getOwner_name(),
                            parserReportCompletedDateFormat(data.getOutpatient_detail_info().getDate()),
                            parserTimeDivisionNoToTitle(data.getOutpatient_detail_info().getTimedivisionno()))
            );
        } catch (ParseException e) {
            // Only isToday throws ParseException here. The fallback still shows the MM/dd date but
            // puts the start time as HH:mm where the period would go.
            DebugLog.v(TAG, ExceptionUtils.getStackTrace(e));
            tvTitleConsultationTime.setText(
                    String.format("%s %s %s 要看診",
                            data.getMeta_owner_id().equals(SharedPreferencesUtils.getUserId(context)) ? STRING_YOU : data.getOwner().getOwner_name(),
                            parserReportCompletedDateFormat(data.getOutpatient_detail_info().getDate()),
                            DateUtils.parserStartSeeTimeFormat(data.getOutpatient_detail_info().getStartseetime()))
            );
        }

        tvConsultationTip.setText(data.getDescription());

        final HomeGetTaskOutpatient.Result.DataBean.OutpatientDetailInfoBean outpatientDetailInfo = data.getOutpatient_detail_info();

        // Builds "yyyy/MM/dd (weekday) period". A null timedivisionno is passed as "", which
        // yields an empty period. Any exception blanks the whole line.
        try {
            tvDetailInfoDate.setText(
                    String.format("%s (%s) %s",
                            parserDateFormat(outpatientDetailInfo.getDate()),
                            getWeek(outpatientDetailInfo.getDate()),
                            parserTimeDivisionNo(
                                    outpatientDetailInfo.getTimedivisionno() != null
                                            ? outpatientDetailInfo.getTimedivisionno() : ""))
            );
        } catch (Exception e) {
            DebugLog.v(TAG, ExceptionUtils.getStackTrace(e));
            tvDetailInfoDate.setText("");
        }

        // The suggested arrival time is shown unless the arrive time is empty and the visit is a
        // video visit. In that one case the line instead names the chart name, the division name
        // and the cost name of the video booking.
        if (!outpatientDetailInfo.getArrivetime().equals("") || !outpatientDetailInfo.isVideoODP()) {
            tvDetailInfoSuggestingTime.setText(
                    String.format("建議就診時間 %s",
                            outpatientDetailInfo.getArrivetime()
                    )
            );
        } else {
            tvDetailInfoSuggestingTime.setText(String.format("%s 已預約%s看%s視訊診療門診",
                    outpatientDetailInfo.getChartname(),
                    parserDivisionNo(outpatientDetailInfo.getDivisionno()),
                    outpatientDetailInfo.getCostname()
            ));
        }

        // The doctor line joins the cost name and the doctor name, followed by the 醫師 suffix.
        tvDetailInfoDivisionDoctor.setText(
                String.format("%s %s醫師",
                        outpatientDetailInfo.getCostname(),
                        outpatientDetailInfo.getDrname()
                )
        );

        // The substitute-doctor line appears only when coverdrname is non-empty and is hidden
        // otherwise.
        if (!outpatientDetailInfo.getCoverdrname().isEmpty()) {
            tvDetailInfoSubstitutionMessage.setVisibility(View.VISIBLE);
            tvDetailInfoSubstitutionMessage.setText(String.format("%s醫師代診", outpatientDetailInfo.getCoverdrname()));
        } else {
            tvDetailInfoSubstitutionMessage.setVisibility(View.GONE);
        }

        try {
            // With a non-empty memo the opening-time text is set and then replaced, so the memo is
            // what ends up displayed; for division "001" it is also colored red. Without a memo
            // the start time is shown as HH:mm.
            if (!"".equals(outpatientDetailInfo.getMemo())) {
                if (data.getOutpatient_detail_info().getDivisionno().equals("001"))
                    tvDetailInfoOpeningTime.setTextColor(ContextCompat.getColor(context, R.color.red));

                tvDetailInfoOpeningTime.setText(String.format("此門診 %s 開診", DateUtils.parserStartSeeTimeFormat(outpatientDetailInfo.getStartseetime())));
                tvDetailInfoOpeningTime.setText(outpatientDetailInfo.getMemo());
            } else {
                tvDetailInfoOpeningTime.setText(String.format("此門診 %s 開診", DateUtils.parserStartSeeTimeFormat(outpatientDetailInfo.getStartseetime())));
            }
            // The booking number is zero-padded to two digits, so "7" becomes "07". A non-numeric
            // regno throws NumberFormatException, and the catch then shows it unpadded.
            tvDetailInfoAppointmentNumber.setText(String.format("%02d", Integer.valueOf(outpatientDetailInfo.getRegno())));
            // The status code is mapped by parserInfoCurrentStatus: "0" not yet open, "1" current
            // number, anything else finished.
            tvDetailInfoOutpatientStatusDescription.setText(parserInfoCurrentStatus(String.valueOf(outpatientDetailInfo.getOutpatient_status_code())));
        } catch (Exception e) {
            // On any failure in this block the opening time is blanked, the raw regno is shown and
            // the status reads 目前未看診.
            DebugLog.v(TAG, ExceptionUtils.getStackTrace(e));
            tvDetailInfoOpeningTime.setText("");
            tvDetailInfoAppointmentNumber.setText(outpatientDetailInfo.getRegno());
            tvDetailInfoOutpatientStatusDescription.setText("目前未看診");
        }
        // The current progress number is shown exactly as the server sends it.
        tvDetailInfoCurrentProgressNumber.setText(outpatientDetailInfo.getNowregno());

        // Status "-1" shows the alert bar, and tapping it opens the doctor schedule screen. Any
        // other status hides the bar.
        if (outpatientDetailInfo.getOutpatient_status_code().equals("-1")) {
            rlAlert.setVisibility(View.VISIBLE);
            rlAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopOutpatientClick();
                }
            });
        } else {
            rlAlert.setVisibility(View.GONE);
        }

        // The late-hint icon is shown only for status "2".
        if (outpatientDetailInfo.getOutpatient_status_code().equals("2")) {
            ivScheduleLateHint.setVisibility(View.VISIBLE);
        } else {
            ivScheduleLateHint.setVisibility(View.GONE);
        }
        // The cancel button is enabled, colored red and given a click listener only when the
        // booking is cancelable; otherwise it is disabled and grey. The confirm text is built from
        // result when the button is tapped, not when it is rendered.
        if (outpatientDetailInfo.isIs_cancelable()) {
            tvSchecduleCancel.setEnabled(true);
            tvSchecduleCancel.setTextColor(ContextCompat.getColor(context, R.color.red));
            tvSchecduleCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogTools.showCancelSchecduleDialog(
                            getFragmentManager(),
                            String.format("是否要取消 %s (%s)\n%s的掛號？",
                                    parserDateFormat(result.getData().getOutpatient_detail_info().getDate()),
                                    getWeek(result.getData().getOutpatient_detail_info().getDate()),
                                    result.getData().getOutpatient_detail_info().getChartname()),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Passes the result field as it is when the user confirms, so
                                    // a refresh in between is picked up.
                                    callCancelRegisterAPI(uuid, result);
                                }
                            },
                            null
                    );
                }
            });
        } else {
            tvSchecduleCancel.setEnabled(false);
            tvSchecduleCancel.setTextColor(ContextCompat.getColor(context, R.color.warm_grey));
        }

        // The branch name comes from parserDivisionNo; an unknown division code shows an empty
        // string.
        tvHospitalBranch.setText(parserDivisionNo(data.getOutpatient_detail_info().getDivisionno()));
        tvBranchRoom.setText(String.format("%s %s診室",
                data.getOutpatient_detail_info().getRoomlocation(),
                data.getOutpatient_detail_info().getRoomno())
        );

        // Directions open a local HTML file from the app's files dir under local_html, named
        // F2_<letter>.html, where the letter comes from parserDivisionCode; for example "003"
        // gives F2_C.html. The transaction replaces the parent container and is put on the back
        // stack, so back returns here.
        tvLocationGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String previousWebPageUrl = "file:///" + getActivity().getFilesDir() + "/local_html/";
                MoreWebViewFragment moreWebViewFragment = new MoreWebViewFragment();
                Bundle args = new Bundle();
                args.putString("title", "如何前往");
                args.putString("url", previousWebPageUrl + "F2_" + parserDivisionCode(data.getOutpatient_detail_info().getDivisionno()) + ".html");
                moreWebViewFragment.setArguments(args);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(((ViewGroup) getView().getParent()).getId(), moreWebViewFragment, "moreWebViewFragment");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // An empty or missing list hides the grid and clears the adapter. Otherwise the status
        // code is parsed to int before each number is converted for the adapter.
        final List<HomeGetTaskOutpatient.Result.DataBean.OutpatientDetailInfoBean.ProgressNumbersBean> progressNumberList = result.getData().getOutpatient_detail_info().getProgress_numbers();
        if (progressNumberList == null || progressNumberList.isEmpty()) {
            rvScheduleNumber.setVisibility(View.GONE);
            scheduleNumberListAdapter.refreshData(new ArrayList<ScheduleNumberData>());
        } else {
            rvScheduleNumber.setVisibility(View.VISIBLE);
            scheduleNumberListAdapter.refreshData(
                    parseScheduleNumber(
                            Integer.parseInt(result.getData().getOutpatient_detail_info().getOutpatient_status_code()),
                            progressNumberList
                    )
            );
        }

        // The detail block is made visible only after every field above has been filled.
        rlOutpatientDetail.setVisibility(View.VISIBLE);

        // Runs on every render. The first render of an appointment with no reminder row stores and
        // schedules a one-day reminder; later renders only show the stored choice.
        checkIsExistInRemindTbl(AlarmReceiver.class, uuid);
        // Logs the division, time division, date, cost name and doctor name joined by slashes
        // under the outpatient log tag.
        FirebaseAnalyitcsUtils.addEventLog(
                context,
                FirebaseAnalyitcsUtils.TAG_OUT_PATIENT_LOG,
                String.format(
                        "%s/%s/%s/%s/%s",
                        data.getOutpatient_detail_info().getDivisionno(),
                        data.getOutpatient_detail_info().getTimedivisionno(),
                        data.getOutpatient_detail_info().getDate(),
                        data.getOutpatient_detail_info().getCostname(),
                        data.getOutpatient_detail_info().getDrname()
                )
        );
    }

    /**
     * Replaces the parent container with DoctorSchedFragment, tagged registration_fragment, on the
     * back stack, so back returns to this screen.
     */
    private void stopOutpatientClick() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(((ViewGroup) getView().getParent()).getId(), new DoctorSchedFragment(), "registration_fragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Keeps the server's order and creates one ScheduleNumberData per entry. The type is taken
     * from each entry's own status, and getScheduleNumberType does not read outpatientStatusCode.
     */
    private ArrayList<ScheduleNumberData> parseScheduleNumber(
            int outpatientStatusCode,
            List<HomeGetTaskOutpatient.Result.DataBean.OutpatientDetailInfoBean.ProgressNumbersBean> progressNumberList
    ) {
        ArrayList<ScheduleNumberData> scheduleNumberList = new ArrayList<>();
        for (HomeGetTaskOutpatient.Result.DataBean.OutpatientDetailInfoBean.ProgressNumbersBean progressNumber : progressNumberList) {
            scheduleNumberList.add(
                    new ScheduleNumberData(progressNumber.getNumber(), getScheduleNumberType(outpatientStatusCode, progressNumber))
            );
        }
        return scheduleNumberList;
    }

    /**
     * Sends a POST built from the cached response: the owner id as u_id, the uuid, the
     * registration account, the visit date as seedate, the doctor number, the time division, and
     * the division letter as favorite_hospital_id.
     */
    private void callCancelRegisterAPI(String uuid, HomeGetTaskOutpatient.Result result) {
        try {
            ArrayMap<String, String> params
                    = new ArrayMap<>();
            params.put("u_id", result.getData().getMeta_owner_id());
            params.put("uuid", uuid);
            params.put("regaccount", result.getData().getOutpatient_detail_info().getRegaccount());
            params.put("seedate", result.getData().getOutpatient_detail_info().getDate());
            params.put("drno", result.getData().getOutpatient_detail_info().getDrno());
            params.put("timedivisionno", result.getData().getOutpatient_detail_info().getTimedivisionno());
            params.put("favorite_hospital_id", parserDivisionCode(result.getData().getOutpatient_detail_info().getDivisionno()));
            // Logs the outgoing parameters as JSON.
            DebugLog.v("devuser", new Gson().toJson(params));
            AbstractRequest cancelRegisterRequest = new CancelRegisterTask(
                    context,
                    IRequest.Method.POST,
                    params,
                    new AbstractRequest.ResultReceivedListener() {
                        @Override
                        public void resultSuccess(Object result) {
                            // Round-trips the untyped result through Gson to turn it into
                            // CancelRegisterTask.Result.
                            CancelRegisterTask.Result cancelRegisterResult = new Gson().fromJson(new Gson().toJson(result), CancelRegisterTask.Result.class);
                            DebugLog.v("devuser", new Gson().toJson(cancelRegisterResult));
                            Message msg = new Message();
                            msg.obj = cancelRegisterResult.getRtn_msg();
                            // Either way the server's rtn_msg goes to the handler; only rtn_code 1
                            // counts as success.
                            if (cancelRegisterResult.getRtn_code() == 1) {
                                msg.what = CANCEL_REG_API_SUCCESS;
                                resultHandler.sendMessage(msg);
                            } else {
                                msg.what = CANCEL_REG_API_ERROR;
                                resultHandler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void resultFail(Object error) {
                            // Transport, status-code, parsing, connection and certificate failures
                            // all show the same fixed retry message.
                            resultHandler.sendMessage(resultHandler.obtainMessage(CANCEL_REG_API_ERROR, "取消掛號失敗，請稍後再試"));
                        }

                        @Override
                        public void errorStatusCode(int code) {
                            resultHandler.sendMessage(resultHandler.obtainMessage(CANCEL_REG_API_ERROR, "取消掛號失敗，請稍後再試"));
                        }

                        @Override
                        public void jsonParsingFail(int id, String resultText) {
                            resultHandler.sendMessage(resultHandler.obtainMessage(CANCEL_REG_API_ERROR, "取消掛號失敗，請稍後再試"));
                        }

                        @Override
                        public void initConnectionFail() {
                            resultHandler.sendMessage(resultHandler.obtainMessage(CANCEL_REG_API_ERROR, "取消掛號失敗，請稍後再試"));
                        }

                        // A session timeout sends no message, so neither handler branch runs for
                        // it.
                        @Override
                        public void sessionTimeout(Object result) {

                        }

                        @Override
                        public void certificateVerifyFail() {
                            resultHandler.sendMessage(resultHandler.obtainMessage(CANCEL_REG_API_ERROR, "取消掛號失敗，請稍後再試"));
                        }
                    },
                    null,
                    true,
                    API_VERSION,
                    ACTION_CANCEL_NAME
            );
            // The request object is kept only in this local, so onStop does not stop it.
            cancelRegisterRequest.execute();
        } catch (UnsupportedEncodingException e) {
            DebugLog.v("UnsupportedEncodingException", ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Cancels the stored alarm for this uuid first, then shows a toast. It then posts a task to
     * the current (main) looper that switches to the home tab, shows the bottom navigation and
     * replaces both the registration and home containers with new fragments, so both reload after
     * the cancellation. That transaction is added to the back stack.
     */
    private void cancelRegSuccess(String rtnMsg) {
        cancelReminder(AlarmReceiver.class, this.uuid);
        ToastUtils.showToast(getActivity(), "掛號已取消", Toast.LENGTH_LONG);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) context).clickTab(R.id.tab_home);
                ((MainActivity) context).showBottomNavigation();
                FragmentManager fragmentManager = getFragmentManager();
                HomeFragment homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("home_fragment");
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.tab_registration_container, new RegistrationFragment(), "registration_fragment");
                transaction.replace(R.id.tab_home_container, new HomeFragment(), "home_fragment");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }

    /**
     * Shows the server's or the fixed failure message in the shared API error dialog.
     */
    private void cancelRegError(String rtnMsg) {
        DialogTools.showAPIErrorDialog(context, getFragmentManager(), rtnMsg, null, false);
    }

    /**
     * Maps each number's status: "1" ON, "2" NOW, "3" ME, "4" LATE, and any other value, including
     * an unexpected code, OFF.
     */
    private ScheduleNumberData.ScheduleNumberType getScheduleNumberType(
            int outpatientStatusCode,
            HomeGetTaskOutpatient.Result.DataBean.OutpatientDetailInfoBean.ProgressNumbersBean progressNumber
    ) {
        ScheduleNumberData.ScheduleNumberType type = ScheduleNumberData.ScheduleNumberType.OFF;
        if (progressNumber.getStatus().equals("1")) {
            type = ScheduleNumberData.ScheduleNumberType.ON;
        } else if (progressNumber.getStatus().equals("2")) {
            type = ScheduleNumberData.ScheduleNumberType.NOW;
        } else if (progressNumber.getStatus().equals("3")) {
            type = ScheduleNumberData.ScheduleNumberType.ME;
        } else if (progressNumber.getStatus().equals("4")) {
            type = ScheduleNumberData.ScheduleNumberType.LATE;
        }
        return type;
    }

    /**
     * Parses a yyyyMMdd date and compares year and day-of-year with the device clock. A malformed
     * date throws ParseException, which refreshUI catches for the title.
     */
    private boolean isToday(String date) throws ParseException {
        boolean isToady = false;
        final Calendar today = Calendar.getInstance();
        today.setTime(new Date(System.currentTimeMillis()));

        final Calendar findDate = Calendar.getInstance();
        findDate.setTime(getDateFormat().parse(date));

        // 同一年且同一天
        if (findDate.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                findDate.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) == 0) {
            isToady = true;
        }
        return isToady;
    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own yyyyMMdd instance per
     * fragment.
     */
    private ThreadLocal<SimpleDateFormat> DateLocal = new ThreadLocal<>();

    private SimpleDateFormat getDateFormat() {
        if (DateLocal.get() == null) {
            DateLocal.set(new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN));
        }
        return DateLocal.get();
    }

    /**
     * Turns an HHmm time into HH:mm, so "1330" becomes "13:30". A parse failure leaves date null,
     * formatting it throws, and the outer catch returns "".
     */
    private String parserStartSeeTimeFormat(final String startseetime) {
        try {
            DateFormat inputFormat = new SimpleDateFormat("HHmm");
            DateFormat outputFormat = new SimpleDateFormat("HH:mm");

            Date date = null;
            try {
                date = inputFormat.parse(startseetime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return outputFormat.format(date);
        } catch (Exception e) {
            DebugLog.v(TAG, ExceptionUtils.getStackTrace(e));
            return "";
        }
    }

    /**
     * Maps the four known division codes to display names; any other code gives "".
     */
    private String parserDivisionNo(final String divisionNo) {
        switch (divisionNo) {
            case "005":
                return "內湖國泰診所";
            case "003":
                return "新竹國泰";
            case "004":
                return "汐止國泰";
            case "001":
                return "台北總院";
            default:
                return "";
        }
    }


    /**
     * Turns yyyyMMdd into MM/dd. If parsing fails, formatting the null date throws, and the
     * original string is returned unchanged.
     */
    private String parserReportCompletedDateFormat(final String completedDate) {
        try {
            DateFormat inputFormat = new SimpleDateFormat("yyyyMMdd");
            DateFormat outputFormat = new SimpleDateFormat("MM/dd");

            Date date = null;
            try {
                date = inputFormat.parse(completedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return outputFormat.format(date);
        } catch (Exception e) {
            DebugLog.v(TAG, ExceptionUtils.getStackTrace(e));
            return completedDate;
        }
    }

    /**
     * Turns yyyyMMdd into yyyy/MM/dd, returning the input unchanged when it cannot be parsed.
     */
    private String parserDateFormat(final String date) {
        try {
            DateFormat inputFormat = new SimpleDateFormat("yyyyMMdd");
            DateFormat outputFormat = new SimpleDateFormat("yyyy/MM/dd");

            Date formatDate = null;
            try {
                formatDate = inputFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return outputFormat.format(formatDate);
        } catch (Exception e) {
            DebugLog.v(TAG, ExceptionUtils.getStackTrace(e));
            return date;
        }
    }

    //轉換xxxx年xx月xx日為星期幾
    private String getWeek(String date) {
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and each value adds one
        // character. If parsing fails the calendar keeps the current time, so today's weekday is
        // returned.
        String Week = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 1) {
            Week += "日";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 2) {
            Week += "一";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 3) {
            Week += "二";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 4) {
            Week += "三";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 5) {
            Week += "四";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 6) {
            Week += "五";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 7) {
            Week += "六";
        }
        return Week;
    }

    /**
     * Period names for the detail line. These differ from the title mapping: "6" is 午安診 here but
     * 下午 in the title, and "4" has its own 早安診 name here.
     */
    private String parserTimeDivisionNo(final String timeDivisionNo) {
        switch (timeDivisionNo) {
            case "2":
            case "7":
                return "下午診";
            case "3":
            case "9":
                return "夜診";
            case "4":
                return "早安診";
            case "1":
            case "5":
                return "上午診";
            case "6":
                return "午安診";
            default:
                return "";
        }
    }

    /**
     * Single-letter branch codes used for the directions file name and the cancel request's
     * favorite_hospital_id; unknown codes give "".
     */
    private String parserDivisionCode(final String divisionNo) {
        String hospitalname = "";
        switch (divisionNo) {
            case "005":
                hospitalname = "E";
                break;
            case "004":
                hospitalname = "D";
                break;
            case "003":
                hospitalname = "C";
                break;
            case "001":
                hospitalname = "A";
                break;
            default:
                break;
        }
        return hospitalname;
    }

    /**
     * Only "0" and "1" have their own text; every other code, "-1" and "2" included, reads as
     * finished.
     */
    private String parserInfoCurrentStatus(final String outpatientStatusCode) {
        switch (outpatientStatusCode) {
            case "0":
                return "目前未開診";
            case "1":
                return "目前診號";
            default:
                return "已結束看診";
        }
    }

    /**
     * Coarser periods for the title: 2, 6 and 7 are afternoon, 3 and 9 evening, and 1, 4 and 5
     * morning; anything else gives "".
     */
    private String parserTimeDivisionNoToTitle(final String timeDivisionNo) {
        switch (timeDivisionNo) {
            case "2":
            case "6":
            case "7":
                return "下午";
            case "3":
            case "9":
                return "晚上";
            case "4":
            case "5":
            case "1":
                return "上午";
            default:
                return "";

        }
    }

    /**
     * Produces one label per RemindType in values() order, so a list position is also that
     * constant's position in values().
     */
    private ArrayList<String> getItems() {
        ArrayList<String> items = new ArrayList<>();
        RemindType[] values = RemindType.values();
        for (RemindType value : values) {
            items.add(String.valueOf(value.getRegWord()));
        }
        return items;
    }

    /**
     * Saves the new choice to the local table, then reloads the row to get its request code and
     * reschedules with it. If no row exists, nothing is scheduled.
     */
    private void updateRegRemind(final Class<?> zClass, final HomeGetTaskOutpatient.Result result, RemindType remindType, final String SType, String SValue) {
        LocalDBHelper tDBhelper = new LocalDBHelper(context);
        tDBhelper.updateLocalNotifySettings(this.uuid, SType, SValue, remindType);
        ReminderModel reminderModel = tDBhelper.getRemindRequestCodeByUuid(this.uuid);
        if (reminderModel != null) {
            setRegRemind(zClass, result, remindType, reminderModel.getRequestCode());
        }
    }

    /**
     * Looks up the stored request code for uuid and cancels the matching alarm; a null or empty
     * code cancels nothing.
     */
    private void cancelReminder(final Class<?> zClass, final String uuid) {   // 取消就醫提醒
        LocalDBHelper tDBhelper = new LocalDBHelper(context);
        ReminderModel reminderModel = tDBhelper.getRemindRequestCodeByUuid(uuid);
        if (reminderModel.getRequestCode() != null && reminderModel.getRequestCode().length() > 0) {
            NotificationScheduler.cancelReminder(context, zClass, reminderModel.getRequestCode());
        }
    }

    /**
     * The notification title is the chart name, the formatted visit date and 要看診. With alarm
     * permission the reminder is scheduled at once. Without it a dialog is shown, and confirming
     * saves the settings temporarily and opens the system settings page; when that page returns,
     * the launcher callback set in onCreateView applies the saved reminder. If the launcher or the
     * settings intent is null, nothing is saved or launched.
     */
    private void setRegRemind(final Class<?> zClass, final HomeGetTaskOutpatient.Result result, RemindType remindType, final String requestCode) {
        String msg_title = result.getData().getOutpatient_detail_info().getChartname() + DateUtils.parserDateFormat(result.getData().getOutpatient_detail_info().getDate()) + " 要看診";
        String msg_content = "當天請攜帶健保卡前往診間插卡報到唷！";
        
        // 【統一權限處理】
        AlarmPermissionHelper.handlePermissionCheck(
            context,
            // 有權限 - 直接設置提醒
            () -> {
                NotificationScheduler.setRegReminder(context, zClass, result.getData().getOutpatient_detail_info().getDate(), result.getData().getOutpatient_detail_info().getTimedivisionno(), remindType, msg_title, msg_content, requestCode);
            },
            // 無權限 - 顯示自定義對話框並儲存暫存設定
            () -> {
                DialogTools.showCustomConfirmDialog(
                    getParentFragmentManager(),
                    "alarm_permission_dialog",
                    "為了準時提醒您就診，需要開啟「設定鬧鐘和提醒」權限。點擊確定前往設定。",
                    "確定",
                    "取消",
                    view -> {
                        // 使用權限啟動器前往設定頁面
                        if (alarmPermissionLauncher != null) {
                            Intent settingsIntent = AlarmPermissionHelper.getPermissionRequestIntent();
                            if (settingsIntent != null) {
                                // 儲存暫存設定
                                AlarmPermissionHelper.saveTempReminderSettings(
                                    context, 
                                    result.getData().getOutpatient_detail_info().getDate(), 
                                    result.getData().getOutpatient_detail_info().getTimedivisionno(),
                                    remindType, 
                                    msg_title, 
                                    msg_content, 
                                    requestCode, 
                                    zClass
                                );
                                
                                alarmPermissionLauncher.launch(settingsIntent);
                            }
                        }
                    },
                    null
                );
            },
            alarmPermissionLauncher // 傳入權限啟動器
        );
    }

    /**
     * The current time, formatted with DATE_FORMAT_DAY_TO_SEC, is stored as the registration time
     * and reused as the alarm request code. Later updates and cancellations find the alarm through
     * this code.
     */
    private void insertRegRemind(final Class<?> zClass, final HomeGetTaskOutpatient.Result result, RemindType remindType) {
        String registerTimes = DateUtils.DATE_FORMAT_DAY_TO_SEC.format(new Date());
        LocalDBHelper tDBhelper = new LocalDBHelper(context);
        tDBhelper.insertLocalNotifySettings(this.uuid, registerTimes, remindType, result.getData().getOutpatient_detail_info().getDate());
        setRegRemind(zClass, result, remindType, registerTimes);
    }

    /**
     * With no stored row a one-day reminder is inserted and scheduled. Otherwise the label of the
     * stored notification type, parsed as an int, is shown.
     */
    private void checkIsExistInRemindTbl(final Class<?> zClass, final String uuid) {
        LocalDBHelper tDBhelper = new LocalDBHelper(context);
        ReminderModel reminderModel = tDBhelper.getRemindRequestCodeByUuid(uuid);
        if (reminderModel == null) {
            insertRegRemind(zClass, result, RemindType.OneDay);
        } else {
            tvReminder.setText(String.valueOf(RemindType.getType(Integer.parseInt(reminderModel.getNotificationType())).getRegWord()));
        }
    }

    /**
     * Only an OK result with REQUEST_CODE_OK is handled. The "Result" label is shown directly, the
     * index defaults to 6, and the choice is stored with type and value "1" before the alarm is
     * rescheduled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_OK && resultCode == Activity.RESULT_OK) {
            String Result = data.getStringExtra("Result");
            remindIndex = data.getIntExtra("remindIndex", 6);
            tvReminder.setText(Result);
            updateRegRemind(AlarmReceiver.class, result, RemindType.getType(remindIndex), "1", "1");
        }
    }


    /**
     * Left empty: no fragment state is restored from the bundle.
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    /**
     * Left empty: nothing is saved, so result and remindIndex are not kept across recreation.
     */
    @Override
    protected void onSaveState(Bundle outState) {

    }

}
