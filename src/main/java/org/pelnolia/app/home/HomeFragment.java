/*
 * Runs the app's home screen: a header with date, greeting, motto and account name, a two-column
 * grid of feature buttons, and a list of tasks. On each resume it reads the user id and patient
 * ids, registers a local receiver for "home_get_tasks" and calls reloadAll. reloadAll clears the
 * list, starts a worker that fills medTasksBean from the local database, and fires preload request
 * 1. The receiver records the result state and then, through the main-looper handler, checkResult
 * passes the cached result to applyDataToTasksList. That method builds the header rows, merges in
 * the local medicine tasks and publishes today's check-in list. Scanner and permission results
 * come back through onActivityResult and onRequestPermissionsResult.
 */
package org.pelnolia.app.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.collection.ArrayMap;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.CghScanActivity;
import org.pelnolia.app.DummyWebViewActivity;
import org.pelnolia.app.MainActivity;
import org.pelnolia.app.MainViewModel;
import org.pelnolia.app.PreLoaderResult;
import org.pelnolia.app.R;
import org.pelnolia.app.checkIn.CheckInActivity;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.db.CathayHospitalDBHelper;
import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.geofencing.GeofencingPeriodWork;
import org.pelnolia.app.healthBot.HealthBotActivity;
import org.pelnolia.app.hospitalization.AdmissionConfirmFragment;
import org.pelnolia.app.hospitalization.HospitalizationActivity;
import org.pelnolia.app.inquire.InquireFragment;
import org.pelnolia.app.inquire.medicine.PatientMedModel;
import org.pelnolia.app.login.LoginActivity;
import org.pelnolia.app.messageFolder.MessageFolderActivity;
import org.pelnolia.app.more.MoreWebViewFragment;
import org.pelnolia.app.myAccount.MyAccountActivity;
import org.pelnolia.app.network.PreLoadState;
import org.pelnolia.app.network.PreLoaderManager;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.home.HomeGetTasks;
import org.pelnolia.app.network.api.message.MessageNoticeTask;
import org.pelnolia.app.refillprescriptions.RefillPrescriptionsActivity;
import org.pelnolia.app.refillprescriptions.RefillPrescriptionsScanActivity;
import org.pelnolia.app.util.DateUtils;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.DivisionUtils;
import org.pelnolia.app.util.FirebaseAnalyitcsUtils;
import org.pelnolia.app.util.NetworkUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.util.ToastUtils;
import org.pelnolia.app.util.WorkManagerUtils;
import org.pelnolia.app.widget.CghLinearLayoutManager;
import org.pelnolia.app.widget.dialog.DialogTools;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to app bar offsets so it can swap the header views between their expanded and collapsed
 * layouts. It also receives the task adapter's check-in callback, which is registered in
 * onCreateView.
 */
public class HomeFragment extends StateFragment implements AppBarLayout.OnOffsetChangedListener,HomeTasksRecyclerViewAdapter.OnNeihuCheckInListener {
    private static final String TAG = HomeFragment.class.getName();
    private Toolbar toolbar;
    private AppBarLayout appBar;
    private CoordinatorLayout coordinatorLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts true and is set true again by every reloadAll. The receiver clears it on the first
     * successful result, so the "updated" toast appears once per reload and not once per
     * broadcast.
     */
    private boolean isRefreshing = true;

    /**
     * initHomeButtons builds the button list once per view. updateButtonVisibility then changes
     * visibility and titles on the same item objects and hands the same list back to the adapter.
     */
    private HomeButtonAdapter homeButtonAdapter;
    private List<HomeButtonItem> homeButtonList;

    /**
     * These views are looked up in onCreateView. Methods that touch them, such as onOffsetChanged,
     * checkResult and the handler, assume the view has already been inflated.
     */
    private TextView tvToolbarDate, tvToolbarAccount, tvAccount, tvGreetings, tvQuote, tvCost, tvBadge;
    private ImageView ivMessageBell;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private CardView cvNetworkNotConnected, cvBluetooth;
    private TextView tvBluetooth, tvFaq, tvPreventiveExam;
    private RecyclerView rvHomeTask, rvHomeButtons;
    private HomeTasksRecyclerViewAdapter homeTasksRecyclerViewAdapter;

    /**
     * The worker in getLocalMedicineInfo replaces this list and fills it while holding
     * medTasksLock, and applyDataToTasksList reads the reference under the same lock. Because the
     * worker keeps the lock until the new list is complete, a reader gets either the previous list
     * or the finished one, never a half-filled list. The field is null until the first worker run
     * with a logged-in user.
     */
    private List<HomeGetTasks.Result.DataBean.TasksBean> medTasksBean;
    private final Object medTasksLock = new Object();
    /**
     * Holds the app bar's collapse fraction, from 0 when fully expanded to 1 when collapsed. For a
     * scroll range of 300 and an offset of -120 it is 0.4.
     */
    private float percentage;
    /**
     * A new receiver is created and registered in every onResume and unregistered in onPause, so
     * only the instance from the latest resume is active.
     */
    private BroadcastReceiver getHomeTasksResultReceiver;

    /**
     * Holds the task list's scroll state, restored from the saved bundle. The handler reapplies it
     * on each UPDATE_TASK message, so the position survives recreation even though the list is
     * cleared and refilled.
     */
    private Parcelable taskListLayoutState;

    private NestedScrollView scroller;

    /**
     * Null when nobody is logged in. Several paths branch on that null: checkResult shows the
     * login placeholder, reloadAll sends no family ids, and the local medicine and prescription
     * readers add nothing.
     */
    private String userId;
    /**
     * What codes for mHandler. Each value is distinct so that handleMessage can tell the task
     * refresh, the preload result and the message-badge update apart.
     */
    private final int UPDATE_TASK = 10;
    private final int API_SUCCESS = 20;
    private final int API_MESSAGE = 30;
    /**
     * Written by the message-notice success callback and read only when API_MESSAGE is handled on
     * the main thread.
     */
    private boolean isMessageNotice = false;

    private boolean isBluetooth = false;

    /**
     * Built by getPatientList with userId moved to the end. reloadAll uses it for family ids, and
     * the background readers use it for per-patient medicine and prescription queries.
     */
    private List<String> patientList;

    /**
     * Rebuilt on every applyDataToTasksList call. It holds only outpatient tasks whose seedate
     * equals today, and it is pushed to MainViewModel for the check-in screens.
     */
    private List<HomeGetTasks.Result.DataBean.TasksBean> checkInList;
    /**
     * Fetched lazily at activity scope, so the check-in list published here can be read back when
     * the QR scan result arrives in onActivityResult.
     */
    private MainViewModel viewModel;

    /**
     * Request codes for the background-location and Bluetooth permission prompts. The
     * foreground-location prompt uses the literal 1002, which is matched in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_BACKGROUND_LOCATION = 2;

    private static final int PERMISSION_REQUEST_BLUE_TOOTH = 3;
    /**
     * The handler is bound to the main looper, so messages posted from network callbacks or the
     * worker-side flow update views on the UI thread. For UPDATE_TASK, the saved scroll state goes
     * to the layout manager before the adapter refresh, so the next layout pass uses it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_TASK:
                    restoreTasksListLayoutState();
                    homeTasksRecyclerViewAdapter.refreshData();
                    break;
                case API_SUCCESS:
                    // Re-runs checkResult, which reads the result cached by PreLoaderResult rather
                    // than the broadcast's own payload.
                    checkResult();
                    break;
                case API_MESSAGE:
                    //消息通知
                    if(isMessageNotice){
                        tvBadge.setVisibility(View.VISIBLE);
                    }else{
                        tvBadge.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Builds the whole view tree once per view creation. The scroller and the collapsing toolbar
     * must be looked up before the visibility check that picks the app bar mode. The task adapter
     * must exist before reloadAll is called in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        //首页就开启geofencing定位
        if(ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Schedules the periodic geofencing work only when fine location is already granted;
            // no permission is requested here. callGeofencingWorkManager also does nothing if work
            // with that tag is already scheduled.
            callGeofencingWorkManager();
        }

        //攔截返回鍵，確認是否離開
        root.setFocusableInTouchMode(true);
        // The view needs focus in touch mode to receive key events. Back is handled on ACTION_UP
        // and the listener returns true, so the key is consumed and the exit dialog appears
        // instead of the default back action.
        root.requestFocus();
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                {
                    onBackPressed();
                    return true;
                }
                else
                    return false;
            }
        });

        swipeRefreshLayout = root.findViewById(R.id.swipe_container);
        // A pull re-fetches the tasks, picks a new motto on a worker thread, and recomputes the
        // greeting for the current hour.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadAll();
                queryMotto();
                tvGreetings.setText(setGreetings());
            }
        });
        // Starts disabled. checkResult enables it once a fetch has finished, and onOffsetChanged
        // toggles it according to the app bar position.
        swipeRefreshLayout.setEnabled(false);

        // Has the same back-key handling as the root view, so the exit dialog shows whichever of
        // the two views holds focus.
        coordinatorLayout = root.findViewById(R.id.coordinator_layout);
        //攔截返回鍵，確認是否離開
        coordinatorLayout.setFocusableInTouchMode(true);
        coordinatorLayout.requestFocus();
        coordinatorLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                {
                    onBackPressed();
                    return true;
                }
                else
                    return false;
            }
        });
        appBar = root.findViewById(R.id.app_bar);
        appBar.addOnOffsetChangedListener(this);
        toolbar = root.findViewById(R.id.toolbar);
        collapsingToolbarLayout = root.findViewById(R.id.collapsingToolbarLayout);
        tvToolbarDate = root.findViewById(R.id.tv_toolbar_date);
        tvGreetings = root.findViewById(R.id.tv_greetings);
        tvBadge = root.findViewById(R.id.tv_badge);
        tvToolbarAccount = root.findViewById(R.id.tv_toolbar_account);
        tvToolbarAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyAccountActivity.class);
                // Started through the activity, so the result with code 11 goes to the activity.
                // This fragment's onActivityResult has no branch for that code.
                getActivity().startActivityForResult(intent, 11);
            }
        });

        tvAccount = root.findViewById(R.id.tv_account);
        tvAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyAccountActivity.class);
                getActivity().startActivityForResult(intent, 11);
            }
        });

        //toolbar date
        Calendar now = Calendar.getInstance();
        // Set only when the view is created. A screen that stays alive past midnight keeps the old
        // date until the view is rebuilt.
        tvToolbarDate.setText(DateUtils.formatDefaultWithDayOfWeek(now));

        //scroller
        scroller = root.findViewById(R.id.scrollView);
        //motto
        tvQuote = root.findViewById(R.id.tv_quot);
        tvCost = root.findViewById(R.id.tv_cost);


        // Check if the ImageView is visible
        boolean isImageViewVisible = isViewVisible(root.findViewById(R.id.iv_quote_bg));

        // Picks the app bar behaviour from whether the quote background is reported visible at
        // creation time. If it is visible, the header is pinned and the scroller does no nested
        // scrolling. If not, the header collapses on scroll and the scroller fills the viewport.
        if (isImageViewVisible) {
            DebugLog.d("Remy","imageView is within the visible window!!!!!");
            setExpandEnabled(false);
            scroller.setFillViewport(false);
            ViewCompat.setNestedScrollingEnabled(scroller, false);
        } else {
            DebugLog.d("Remy","imageView is not within the visible window!!!!!");
            setExpandEnabled(true);
            scroller.setFillViewport(true);
        }

        //msg bell
        ivMessageBell = root.findViewById(R.id.iv_message_bell);
        // A logged-in user who is online opens the message folder, and one who is offline gets the
        // no-network dialog. With no user id, a login prompt whose confirm button opens
        // LoginActivity is shown instead.
        ivMessageBell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(userId != null) {
                if (NetworkUtils.isNetworkConnected(context)) {
                    Intent intent = new Intent(getActivity(), MessageFolderActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    DialogTools.showNoNetworkDialog(((MainActivity) context).getSupportFragmentManager(), null);
                }
            } else {
                DialogTools.showWantLoginDialog(((MainActivity) context).getSupportFragmentManager(), "要登入才可以使用訊息功能", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                    }
                },null);
            }
            }
        });

        //network not connected
        cvNetworkNotConnected = root.findViewById(R.id.cv_network_not_connected);

        //bluetooth
        cvBluetooth = root.findViewById(R.id.cv_bluetooth);
        tvBluetooth = root.findViewById(R.id.tv_bluetooth);

        // The order matters: initHomeButtons creates the list, updateButtonVisibility reads
        // preferences into each item, and then the list is handed to the adapter.
        rvHomeButtons = root.findViewById(R.id.rv_home_buttons);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        rvHomeButtons.setLayoutManager(layoutManager);
        homeButtonAdapter = new HomeButtonAdapter();
        rvHomeButtons.setAdapter(homeButtonAdapter);
        initHomeButtons();
        updateButtonVisibility();
        homeButtonAdapter.setButtonList(homeButtonList);


        cvBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //task list
        rvHomeTask = root.findViewById(R.id.rv_home_task);
        // The task list sits inside the NestedScrollView with nested scrolling off, so the outer
        // scroller moves it together with the header content.
        rvHomeTask.setHasFixedSize(true);
        rvHomeTask.setNestedScrollingEnabled(false);
        rvHomeTask.setLayoutManager(new CghLinearLayoutManager(context));
        homeTasksRecyclerViewAdapter = new HomeTasksRecyclerViewAdapter(context);
        homeTasksRecyclerViewAdapter.setOnNeihuCheckInListener(this);
        // Every tap first needs a network connection. The task is then routed by meta_task_type to
        // a detail screen that replaces the container holding this fragment, with a back-stack
        // entry so Back returns home. A type not listed here does nothing.
        homeTasksRecyclerViewAdapter.setOnItemClickListener(new HomeTasksRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, HomeGetTasks.Result.DataBean.TasksBean homeGetTasksBean) {
                if (NetworkUtils.isNetworkConnected(context)) {
                    if (homeGetTasksBean.getMeta_task_type().equals("outpatient")) {
                        // For outpatient tasks, a tap on the location row opens the local
                        // directions page. This happens only when the task has a division number;
                        // otherwise the tap does nothing.
                        if (v.getId() == R.id.rl_location_goto) {
                            if(homeGetTasksBean.getOutpatient_info().getDivisionno() != null) {
                                //開啟該科別如何前往的本地WebView頁
                                String path;
                                path = "file:///" + getActivity().getFilesDir() + "/local_html/";

                                MoreWebViewFragment moreWebViewFragment = new MoreWebViewFragment();
                                Bundle mBundle = new Bundle();
                                mBundle.putString("title", "如何前往");
                                mBundle.putString("url", path + "F2_" + DivisionUtils.parserDivisionCode(homeGetTasksBean.getOutpatient_info().getDivisionno())+ ".html");
                                moreWebViewFragment.setArguments(mBundle);

                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(((ViewGroup) getView().getParent()).getId(), moreWebViewFragment, "moreWebViewFragment");
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                            }
                        } else {
                            // Any other tap on an outpatient task opens the consultation schedule
                            // with the task uuid and the whole task bean.
                            ConsultationScheduleFragment consultationScheduleFragment = new ConsultationScheduleFragment();
                            Bundle mBundle = new Bundle();
                            mBundle.putString("uuid", homeGetTasksBean.getMeta_task_uuid());
                            mBundle.putSerializable("home_tasks_bean", homeGetTasksBean);
                            consultationScheduleFragment.setArguments(mBundle);

                            FragmentManager fragmentManager = ((MainActivity) context).getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(((ViewGroup) getView().getParent()).getId(), consultationScheduleFragment, "consultation_schedule_fragment");
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                    } else if (homeGetTasksBean.getMeta_task_type().equals("examination")) {
                        CheckupReminderFragment checkupReminderFragment = new CheckupReminderFragment();
                        Bundle mBundle = new Bundle();
                        mBundle.putString("uuid", homeGetTasksBean.getMeta_task_uuid());
                        mBundle.putSerializable("home_tasks_bean", homeGetTasksBean);
                        checkupReminderFragment.setArguments(mBundle);

                        FragmentManager fragmentManager = ((MainActivity) context).getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(((ViewGroup) getView().getParent()).getId(), checkupReminderFragment, "checkup_reminder_fragment");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    } else if (homeGetTasksBean.getMeta_task_type().equals("report-completed")) {
                        ReportCompletedFragment reportCompletedFragment = new ReportCompletedFragment();
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("home_tasks_bean", homeGetTasksBean);
                        reportCompletedFragment.setArguments(mBundle);

                        FragmentManager fragmentManager = ((MainActivity) context).getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(((ViewGroup) getView().getParent()).getId(), reportCompletedFragment, "checkup_reminder_fragment");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    } else if (homeGetTasksBean.getMeta_task_type().equals("suggest-login")) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                    } else if (homeGetTasksBean.getMeta_task_type().equals("take-medicine")) {
                        MedicationDetailFragment medicationDetailFragment = new MedicationDetailFragment();
                        FragmentManager fragmentManager = ((MainActivity) context).getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("home_tasks_bean", homeGetTasksBean);
                        medicationDetailFragment.setArguments(mBundle);
                        fragmentTransaction.replace(((ViewGroup) getView().getParent()).getId(), medicationDetailFragment, "medication_reminder_fragment");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }else if (homeGetTasksBean.getMeta_task_type().equals("take-prescription")) {
                        ReceiveMedReminderFragment receiveMedReminderFragment = new ReceiveMedReminderFragment();
                        FragmentManager fragmentManager = ((MainActivity) context).getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("home_tasks_bean", homeGetTasksBean);
                        receiveMedReminderFragment.setArguments(mBundle);
                        fragmentTransaction.replace(((ViewGroup) getView().getParent()).getId(), receiveMedReminderFragment, "receive_med_reminder_fragment");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }else if(homeGetTasksBean.getMeta_task_type().equals("admission_reply")){
                        AdmissionConfirmFragment admissionConfirmFragment = new AdmissionConfirmFragment();
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("taskData",homeGetTasksBean);
                        admissionConfirmFragment.setArguments(mBundle);

                        FragmentManager fragmentManager = ((MainActivity) context).getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(((ViewGroup) getView().getParent()).getId(),admissionConfirmFragment, "AdmissionConfirmFragment");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }else if (homeGetTasksBean.getMeta_task_type().equals("pre_order")) {
                        PreOrderDetailFragment preOrderDetailFragment = new PreOrderDetailFragment();
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("pre_order_task_bean", homeGetTasksBean);
                        preOrderDetailFragment.setArguments(mBundle);

                        FragmentManager fragmentManager = ((MainActivity) context).getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(((ViewGroup) getView().getParent()).getId(),preOrderDetailFragment, "PreOrderDetailFragment");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                } else {
                    DialogTools.showNoNetworkDialog(((MainActivity) context).getSupportFragmentManager(), null);
                }
            }
        });
        rvHomeTask.setAdapter(homeTasksRecyclerViewAdapter);

        // The greeting and motto are also filled at creation, so the header has text before the
        // first refresh.
        tvGreetings.setText(setGreetings());

        queryMotto();

        return root;
    }

    /**
     * Gives getLocalVisibleRect's answer for the view, which is true when some part of it is drawn
     * on screen. The rectangle passed in is overwritten with that visible part.
     */
    private boolean isViewVisible(View view) {
        Rect scrollBounds = new Rect();
        scroller.getHitRect(scrollBounds);
        return view.getLocalVisibleRect(scrollBounds);
    }

    /**
     * With the scroll flag set, the collapsing toolbar scrolls away until it reaches its collapsed
     * height.
     */
    private void setExpandEnabled(boolean isEnabled) {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
        if (isEnabled) {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        } else {
            // Without SCROLL_FLAG_SCROLL, AppBarLayout does not scroll this child, so the other
            // flags have no effect and the header stays in place.
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);

        }

        // The updated params are set back on the view so that the new flags take effect on the
        // next layout.
        collapsingToolbarLayout.setLayoutParams(params);
    }

    /**
     * getPatientList must run before reloadAll, because reloadAll and its worker read patientList.
     * checkResult runs before reloadAll, so a result that is already stored shows at once.
     * reloadAll then sets the state to INIT and requests fresh data.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (context instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) context;
            ((MainActivity)context).showBottomNavigation();
            userId = SharedPreferencesUtils.getUserId(context);
            getPatientList();

            getHomeTasksResultReceiver = new HomeGetTasksResultReceiver();
            LocalBroadcastManager.getInstance(appCompatActivity).registerReceiver(getHomeTasksResultReceiver,
                    new IntentFilter("home_get_tasks"));

            // Shows any cached success, records a failure, or shows the offline card before the
            // new fetch starts.
            checkResult();
            callMessageNoticeTask(userId);
        }

        String name = SharedPreferencesUtils.getUserName(context);
        if (name == null) {
            tvToolbarAccount.setText("我的帳號");
            tvAccount.setText("我的帳號");
        } else {
            tvToolbarAccount.setText(name);
            tvAccount.setText(name);
        }
        // Runs on every resume, so returning from a task screen re-fetches the list and the local
        // medicine data.
        reloadAll();

        // note: update home buttons visibility
        if(homeButtonAdapter != null && homeButtonList != null ) {
            // Preferences are read again on each resume, so changes to the favourite hospital or
            // to feature flags made on other screens show when the user comes back.
            updateButtonVisibility();
            homeButtonAdapter.setButtonList(homeButtonList);
        }
    }

    /**
     * Matches the registration in onResume. A broadcast sent while the fragment is paused does not
     * reach this receiver, and the next onResume's checkResult works from whatever state is stored
     * at that point.
     */
    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(getHomeTasksResultReceiver);
        super.onPause();
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        // Only stores the state here; it is applied when the handler next processes UPDATE_TASK.
        taskListLayoutState = savedInstanceState.getParcelable("task_list_layout_state");
    }

    @Override
    protected void onSaveState(Bundle outState) {
        // Saves the layout manager's scroll position under the same key that onRestoreState reads.
        outState.putParcelable("task_list_layout_state", rvHomeTask.getLayoutManager().onSaveInstanceState());
    }

    /**
     * Offset 0 counts as expanded: pull-to-refresh is on, and the greeting, date and large account
     * label are shown. An offset equal in size to the total scroll range counts as collapsed, and
     * any other value is handled the same way as collapsed. With a range of 300, offsets of -300
     * and -120 both show only the toolbar account label.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (checkPullToRefreshEnabled()) {
            if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                //  Collapsed
                swipeRefreshLayout.setEnabled(false);
                tvGreetings.setVisibility(View.INVISIBLE);
                tvToolbarDate.setVisibility(View.INVISIBLE);
                tvToolbarAccount.setVisibility(View.VISIBLE);
                tvAccount.setVisibility(View.INVISIBLE);
            } else if (verticalOffset == 0) {
                //  Expanded
                swipeRefreshLayout.setEnabled(true);
                tvGreetings.setVisibility(View.VISIBLE);
                tvToolbarDate.setVisibility(View.VISIBLE);
                tvToolbarAccount.setVisibility(View.INVISIBLE);
                tvAccount.setVisibility(View.VISIBLE);
            } else {
                //  Somewhere in between
                swipeRefreshLayout.setEnabled(false);
                tvGreetings.setVisibility(View.INVISIBLE);
                tvToolbarDate.setVisibility(View.INVISIBLE);
                tvToolbarAccount.setVisibility(View.VISIBLE);
                tvAccount.setVisibility(View.INVISIBLE);
            }
        } else {
            swipeRefreshLayout.setEnabled(false);
        }

        // When the scroll range is 0 this is float division, so 0/0 gives NaN rather than throwing
        // an exception.
        int maxScroll = appBarLayout.getTotalScrollRange();
        percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
    }

    /**
     * The confirm button finishes the host activity, which leaves the app screen. The second
     * listener is empty, so cancelling only closes the dialog.
     */
    public void onBackPressed() {
        DialogTools.showYouWillExitMMLDialog(((MainActivity) context).getSupportFragmentManager(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AppCompatActivity) context).finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Turns the swipe layout on and returns true; onOffsetChanged then sets the final enabled
     * state for the current offset.
     */
    private boolean checkPullToRefreshEnabled() {
        swipeRefreshLayout.setEnabled(true);
        return true;
    }

    /**
     * Does nothing when no state was saved, so a fresh screen keeps its default position.
     */
    private void restoreTasksListLayoutState() {
        if (taskListLayoutState != null) {
            rvHomeTask.getLayoutManager().onRestoreInstanceState(taskListLayoutState);
        }
    }

    /**
     * Sends one home-task request and resets the UI for it. The list is cleared at once, so stale
     * tasks disappear before the new result arrives. The request is sent even when offline; in
     * that case only the offline card is shown.
     */
    public void reloadAll() {
        long time = System.nanoTime();
        isRefreshing = true;

        // Stops any running spinner and blocks further pulls until checkResult sees a finished
        // state.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);

        //call when fragment resume to redraw
        getLocalMedicineInfo();
        // getLocalMedicineInfo starts a worker thread and returns immediately. The server result
        // may therefore arrive before or after the worker finishes, and applyDataToTasksList
        // merges whichever medicine list is published at that moment.
        homeTasksRecyclerViewAdapter.getTaskList().clear();
        homeTasksRecyclerViewAdapter.notifyDataSetChanged();
        rvHomeTask.setNestedScrollingEnabled(false);
        if (!NetworkUtils.isNetworkConnected(context)) {
            cvNetworkNotConnected.setVisibility(View.VISIBLE);
        }

        DebugLog.v("kai","783");
        // Resetting the state to INIT makes checkResult ignore the previous result until the
        // receiver records DONE_SUCCESS or DONE_FAIL for this request.
        PreLoaderResult.setHomeGetTasksState(context, PreLoadState.INIT);
        try {
            ArrayMap<String, String> postParams = new ArrayMap<>();
            postParams.put("ID", userId);

            if(userId != null) {
                String familyId;
                LocalDBHelper localDBHelper = new LocalDBHelper(context);

                // family_id is every patient id except the user, joined with commas. For
                // patientList [A, B, U] with user U it is "A,B". If the list holds only the user,
                // the key is still put, with nothing appended.
                if (!patientList.isEmpty()) {
                    StringBuilder builder = new StringBuilder();
                    for(int i = 0; i < patientList.size(); i++) {
                        if (!patientList.get(i).equals(userId)) {
                            if(builder.length() > 0)
                                builder.append(",");
                            builder.append(patientList.get(i));
                        }
                    }
                    familyId = builder.toString();
                    postParams.put("family_id", familyId);
                }
            }

            // The parameters are updated for preload request 1 before it is executed, so the
            // request carries the current user and family ids.
            PreLoaderManager.getInstance(context.getApplicationContext()).updateParams(1,
                    postParams);
            PreLoaderManager.getInstance(context.getApplicationContext()).executeRequest(1);
        } catch (UnsupportedEncodingException e) {
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
        }
        DebugLog.e("Test","reload:" + String.valueOf(System.nanoTime()-time));
    }

    /**
     * Offline, it only shows the network card. For a logged-in user it acts only once the state is
     * DONE_SUCCESS or DONE_FAIL. A success with a cached result is applied, and both outcomes
     * re-enable pull-to-refresh. Logged-out users get a one-task placeholder result instead.
     */
    private void checkResult() {
        long time = System.nanoTime();
        if (NetworkUtils.isNetworkConnected(context)) {
            if (userId != null) {
                if (PreLoaderResult.getHomeGetTasksState(context) == PreLoadState.DONE_SUCCESS
                        || PreLoaderResult.getHomeGetTasksState(context) == PreLoadState.DONE_FAIL) {
                    cvNetworkNotConnected.setVisibility(View.GONE);
                    if (PreLoaderResult.getHomeGetTasksState(context) == PreLoadState.DONE_SUCCESS) {
                        HomeGetTasks.Result result = PreLoaderResult.getHomeGetTasksResult(context);
                        if (result != null) {
                            applyDataToTasksList(result);
                        } else {
                            DebugLog.d(TAG, "HomeGetTasks result == null");
                        }
                    } else {
                        DebugLog.d(TAG, "connection fail");
                    }
                    // This is reached for both success and failure, so the user can pull again
                    // after a failed fetch.
                    swipeRefreshLayout.setEnabled(true);
                }
            } else {
                cvNetworkNotConnected.setVisibility(View.GONE);
                DebugLog.d(TAG, "not login");
                JSONObject json = null;
                try {
                    // The placeholder uses the same data.datas shape as a server reply, so it goes
                    // through the normal parsing path. Its empty meta_task_date equals the initial
                    // lastTasksBeanDate, so no date header is placed before it.
                    json = new JSONObject("{\n" +
                            "  \"rtn_code\": 1,\n" +
                            "  \"rtn_msg\": \"request success \",\n" +
                            "  \"data\": {\n" +
                            "    \"datas\": [\n" +
                            "      {\n" +
                            "        \"meta_task_type\": \"suggest-login\",\n" +
                            "        \"meta_task_date\": \"\",\n" +
                            "        \"meta_task_uuid\": null,\n" +
                            "        \"owner\": null,\n" +
                            "        \"title\": null,\n" +
                            "        \"description\": \"登入「我的帳號」可享首頁預約排程、重要訊息推播等個人化功能，快來登入吧!\",\n" +
                            "        \"location\": null,\n" +
                            "        \"payment\": null\n" +
                            "      }\n" +
                            "    ]\n" +
                            "  }\n" +
                            "}");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The JSON is converted back to text and parsed by Gson into the same Result type
                // the server path uses.
                HomeGetTasks.Result result =
                        new Gson().fromJson(json.toString(), HomeGetTasks.Result.class);
                applyDataToTasksList(result);
            }
        } else {
            cvNetworkNotConnected.setVisibility(View.VISIBLE);
        }

        DebugLog.e("Test","check:" + String.valueOf(System.nanoTime()-time));
    }

    /**
     * Rebuilds the adapter's list as a mixed sequence: String headers ("__reminder__", "今天" or a
     * formatted date), Integer year markers, and task beans. The adapter must handle all three
     * kinds. A null result returns before anything is cleared or published.
     */
    private void applyDataToTasksList(HomeGetTasks.Result result) {
        if(result == null ) return;

        Gson gson = new Gson();
        DebugLog.v("kai",gson.toJson(result));
        homeTasksRecyclerViewAdapter.getTaskList().clear();

        checkInList = new ArrayList<HomeGetTasks.Result.DataBean.TasksBean>();

        List<HomeGetTasks.Result.DataBean.TasksBean> medTasks;
        // Only the reference is taken under the lock. The worker always builds a new list rather
        // than changing a published one, so iterating over this snapshot later is unaffected by a
        // new reload.
        synchronized (medTasksLock) {
            medTasks = medTasksBean;
        }

        if(viewModel == null ){
            viewModel = ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(MainViewModel.class);
        }

        List<HomeGetTasks.Result.DataBean.TasksBean> tasksBeanList = result.getData().getDatas();

        if (tasksBeanList != null && !tasksBeanList.isEmpty()) {
            List<Object> homeTasksList = new ArrayList<>();
            // Parsing today's date to an int and back to a String drops any leading zeros and
            // requires the formatted date to be all digits. Its first four characters are taken as
            // the current year.
            String today = String.valueOf(Integer.parseInt(DateUtils.formatOriginal(Calendar.getInstance())));
            String currentYear = today.substring(0, 4);
            DebugLog.v("kai",today);

            String tasksBeanDate;
            String lastTasksBeanDate = "";
            HomeGetTasks.Result.DataBean.TasksBean warning = null;
            boolean isAlreadyAppendReminder = false;
// note: get list of hidden tasks
            LocalDBHelper localDBHelper = new LocalDBHelper(context);
            // Tasks whose uuid the user chose to hide on the home page are dropped before any
            // grouping.
            List<String> taskUuidList = localDBHelper.queryNotShowInHomepage();

            for (HomeGetTasks.Result.DataBean.TasksBean tasksBean : tasksBeanList) {
                // Only the last warning task in the server list is kept. It is added after the
                // loop at index 1.
                if ("warning".equals(tasksBean.getMeta_task_type())) {
                    warning = tasksBean;
                } else if (taskUuidList.contains(tasksBean.getMeta_task_uuid())) {
// note: do nothing
                }

                else {
                    // Task types the adapter does not recognise are dropped without any header.
                    // Each recognised task is logged to analytics with its type, uuid and seedate.
                    if (HomeTasksRecyclerViewAdapter.isKnownTaskType(tasksBean.getMeta_task_type())) {
                        FirebaseAnalyitcsUtils.addEventLog(context, FirebaseAnalyitcsUtils.TAG_HOME_TASK, tasksBean.getMeta_task_type() + "," + tasksBean.getMeta_task_uuid() + "," + tasksBean.getSeedate());
                        // Priority "0" tasks go in server order under a single "__reminder__"
                        // marker with no date header. The continue statement skips both the date
                        // grouping and the check-in collection for them.
                        if ("0".equals(tasksBean.getPriority())) {
                            if (!isAlreadyAppendReminder) {
                                homeTasksList.add("__reminder__");
                                isAlreadyAppendReminder = true;
                            }
                            homeTasksList.add(tasksBean);
                            continue;
                        }

                        tasksBeanDate = tasksBean.getMeta_task_date();
                        // Outpatient tasks are dated by seedate, and those seen today are
                        // collected for check-in. Examination tasks use their own examination date
                        // when it is present; all other types keep meta_task_date.
                        if (tasksBean.getMeta_task_type().equals("outpatient") || tasksBean.getMeta_task_type().equals("outpatient-first-visit")) {
                            tasksBeanDate = tasksBean.getSeedate();
                            if (today.equals(tasksBeanDate))
                                checkInList.add(tasksBean);
                        } else if (tasksBean.getMeta_task_type().equals("examination")) {
                            if (tasksBean.getExamination_info() != null) {
                                tasksBeanDate = tasksBean.getExamination_info().getExamination_date();
                            }
                        }

                        if (tasksBean.getMeta_task_type().equals("empty") && medTasks != null && !medTasks.isEmpty()) {
                            // skip the empty placeholder when local medicine tasks exist
                        } else {
                            // A header is added only when the date differs from that of the
                            // previous grouped task. If the same date appears in two separate
                            // runs, each run gets its own header.
                            if (!lastTasksBeanDate.equals(tasksBeanDate)) {
                                // When the year changes, an Integer year marker goes before that
                                // date's header. For dates in this year, this year, then next
                                // year, only the third date is preceded by a year marker.
                                if (!tasksBeanDate.startsWith(currentYear)) {
                                    currentYear = tasksBeanDate.substring(0, 4);
                                    homeTasksList.add(Integer.parseInt(currentYear));
                                }

                                // Today's group is labelled "今天". Other dates are formatted by
                                // parseTaskDate, which falls back to the raw string if parsing
                                // fails.
                                String formatWord = "今天";
                                if (!today.equals(tasksBeanDate))
                                    formatWord = parseTaskDate(tasksBeanDate);

                                homeTasksList.add(formatWord);

                                lastTasksBeanDate = tasksBeanDate;
                            }
                            homeTasksList.add(tasksBean);
                        }
                    }
                }
            }

            // Local medicine tasks and the warning are merged when at least one server task
            // survived the filtering or local medicine tasks exist. Otherwise the adapter stays
            // cleared.
            if (!homeTasksList.isEmpty() || (medTasks != null && !medTasks.isEmpty())) {
                homeTasksRecyclerViewAdapter.getTaskList().addAll(homeTasksList);

                if (medTasks != null && !medTasks.isEmpty()) {
                    // indexOf uses String equality and finds the first "今天" header. If no server
                    // task is dated today, the header is added at the top, above any reminder
                    // marker or year marker.
                    int todayIndex = homeTasksRecyclerViewAdapter.getTaskList().indexOf("今天");
                    if(todayIndex < 0) {
                        homeTasksRecyclerViewAdapter.getTaskList().add(0, "今天");
                        todayIndex = 0;
                    }
                    // Each local task is inserted right after the "今天" header, so they end up in
                    // reverse order under it. For medTasksBean [A, B, C] the list becomes [...,
                    // 今天, C, B, A, ...].
                    for (HomeGetTasks.Result.DataBean.TasksBean medBean : medTasks) {
                        homeTasksRecyclerViewAdapter.getTaskList().add(todayIndex + 1, medBean);
                    }
                }

                if (warning != null) {
                    // The warning goes directly after the first row. For an empty server list with
                    // local tasks [A, B, C], the result is [今天, warning, C, B, A].
                    homeTasksRecyclerViewAdapter.getTaskList().add(1, warning);
                }
            }

        }

        // Published even when the server list was empty; in that case it is the fresh empty list
        // created above.
        viewModel.setCheckList(checkInList);
        // A check-in deep link (CheckVersionActivity: open_checkin, checkin_qr_code) opens check-in once,
        // as a scanned room QR code does, with the check-in list just published.
        Intent mainIntent = ((Activity) context).getIntent();
        // The extra is removed before CheckInActivity starts, so a later call on the same intent
        // does not open check-in again.
        if (mainIntent.getBooleanExtra("open_checkin", false)) {
            mainIntent.removeExtra("open_checkin");
            Intent intent = new Intent(getActivity(), CheckInActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("check_in_list", (Serializable) checkInList);
            bundle.putSerializable("room_info", mainIntent.getStringExtra("checkin_qr_code"));
            intent.putExtras(bundle);
            startActivity(intent);
        }
        // The list has already been changed directly, so the refresh is posted to the main-looper
        // handler, which restores the scroll state and then redraws.
        mHandler.sendEmptyMessage(UPDATE_TASK);
    }

    /**
     * Parses with DateUtils.DATE_FORMAT_ORIGINAL and formats the result as a Chinese month-day
     * label with the weekday.
     */
    private String parseTaskDate(String dateString) {
        String formatWord;
        try {
            Date fromDate = DateUtils.DATE_FORMAT_ORIGINAL.parse(dateString);
            Calendar fromCalendar = Calendar.getInstance();
            fromCalendar.setTime(fromDate);
            formatWord = DateUtils.formatChineseMDWithDayOfWeek(fromCalendar);
        } catch (ParseException e) {
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            // An unparseable string is shown as the header text unchanged, so a task date in
            // another format still appears, just without formatting.
            formatWord = dateString;
        }

        return formatWord;
    }

    /**
     * The DB read runs on a worker thread and the text is set on the UI thread. The text is not
     * set if the fragment is detached by then.
     */
    private void queryMotto() {
        // The context is captured before the thread starts, so the database read does not depend
        // on the fragment's context field while it runs.
        final Context dbContext = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                MottoModel model = new CathayHospitalDBHelper(dbContext).selectMotto();
                Activity activity = getActivity();
                if (model != null && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvQuote.setText(model.getSentence());
                            tvCost.setText(String.format("- %s %s%s -", model.getCost_name(), model.getEmp_name(), model.getCategory()));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The current time is read as an HHmm integer, so "0930" becomes 930. Values from 400 to 1099
     * give "早安", 1100 to 1699 give "午安", and everything else gives "晚安", including 0 to 399 after
     * midnight. For example, 1059 gives "早安" and 1700 gives "晚安".
     */
    private String setGreetings() {
        SimpleDateFormat format = new SimpleDateFormat("HHmm");
        String time = format.format(new Date());
        int now = Integer.parseInt(time);
        if (now - 400 >= 0 && 1100 - now > 0)
            return "早安";
        if (now - 1100 >= 0 && 1700 - now > 0)
            return "午安";
        return "晚安";
    }

    //region QRCODESCAN
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; cancelled scans fall through silently. Request code
        // 222 is set by the check-in button and 444 by the hospitalization button.
        DebugLog.v("kai", requestCode + "/" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 222) {
                String qrcodeData = "";

                IntentResult intentResult = IntentIntegrator.parseActivityResult(resultCode, data);
                if (intentResult.getContents() != null) {
                    qrcodeData = intentResult.getContents();
                    DebugLog.v("kai", qrcodeData);
                    // A check-in QR code must contain "/", and the text after the last "/" must be
                    // exactly 64 characters long. Anything else shows the QR error dialog and
                    // returns. For "x/y/" followed by 64 characters, the room info is those 64
                    // characters.
                    if (qrcodeData.contains("/")) {
                        String checkTemp = qrcodeData.substring(qrcodeData.lastIndexOf("/"));
                        checkTemp = checkTemp.substring(1);
                        if (checkTemp.length() != 64) {
                            DialogTools.showQrCodeErrorDialog(((MainActivity) context).getSupportFragmentManager(), null);
                            return;
                        }
                    } else {
                        DialogTools.showQrCodeErrorDialog(((MainActivity) context).getSupportFragmentManager(), null);
                        return;
                    }
                    qrcodeData = qrcodeData.substring(qrcodeData.lastIndexOf("/"));
                    qrcodeData = qrcodeData.substring(1);
                }

                // The check-in list comes from the view model as last published by
                // applyDataToTasksList, not from the currently displayed rows.
                if(viewModel == null ){
                    viewModel = ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(MainViewModel.class);
                }
                Intent intent = new Intent(getActivity(), CheckInActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("check_in_list", (Serializable) viewModel.getCheckList().getValue());
                bundle.putSerializable("room_info", qrcodeData);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (requestCode == 444) {
                // A hospitalization barcode must be exactly 26 characters long, and its characters
                // at indices 8 and 9 must be "01", "03", "04" or "05". A code of any other length
                // keeps an empty value and gets the barcode error dialog.
                String barcode = "";

                IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);
                if (result != null) {
                    if (result.getContents() != null) {
                        barcode = result.getContents();
                        String MYBCODE = "";

                        if(barcode.length() == 26) {
                            MYBCODE = barcode.substring(8, 10);
                        }

                        if(MYBCODE.equals("01") || MYBCODE.equals("03") || MYBCODE.equals("04") || MYBCODE.equals("05")) {
                            Intent intent = new Intent(getActivity(), HospitalizationActivity.class);
                            intent.putExtra("scan_result", barcode);
                            startActivity(intent);
                        } else {
                            DialogTools.showBarCodeErrorDialog(((MainActivity) context).getSupportFragmentManager(), null);
                        }
                    }
                }
            } else if (requestCode == 49374) {
                String code = "";

                // This three-argument parse also checks the request code. A prescription code is
                // accepted only if it is exactly 13 characters long; otherwise the barcode error
                // dialog is shown.
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (result != null) {
                    if (result.getContents() != null) {
                        code = result.getContents();

                        if(code.length() == 13) {
                            Intent intent = new Intent(getActivity(), RefillPrescriptionsActivity.class);
                            intent.putExtra("scan_result", code);
                            getActivity().startActivity(intent);
                        } else {
                            DialogTools.showBarCodeErrorDialog(((MainActivity) context).getSupportFragmentManager(), null);
                        }
                    }
                }
            }

        }
    }
    //endregion


    private class HomeGetTasksResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Success is recognised by the type of the "result" extra. A missing or different
            // extra counts as a failure.
            if (intent.getSerializableExtra("result") instanceof HomeGetTasks.Result) {
                // On success the state is recorded and the handler is asked to run checkResult,
                // which then reads the result cached by PreLoaderResult.
                PreLoaderResult.setHomeGetTasksState(context, PreLoadState.DONE_SUCCESS);
                mHandler.sendEmptyMessage(API_SUCCESS);
                if (isRefreshing) {
                    isRefreshing = false;
                    ToastUtils.showToast(getActivity(), "已更新為最新內容", Toast.LENGTH_SHORT);
                }
            } else {
                // A failure is recorded and handled here, so checkResult re-enables
                // pull-to-refresh and logs the failed connection.
                PreLoaderResult.setHomeGetTasksState(context, PreLoadState.DONE_FAIL);
                checkResult();
            }
        }
    }

    /**
     * Runs its whole body on a new thread while holding medTasksLock, so applyDataToTasksList
     * cannot see the list before both the medicine and the prescription entries are added. With no
     * user, the list is not replaced and nothing is added.
     */
    private void getLocalMedicineInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (medTasksLock) {
                if (userId != null) {
                    // A new list is created each time instead of clearing the old one, so a reader
                    // that already holds the previous list keeps a stable copy.
                    medTasksBean = new ArrayList<>();
                    LocalDBHelper localDBHelper = new LocalDBHelper(context);
                    for (int i = 0; i < patientList.size(); i++) {
                        HomeGetTasks.Result.DataBean.TasksBean tasksBean = new HomeGetTasks.Result.DataBean.TasksBean();
                        HomeGetTasks.Result.DataBean.TasksBean.MedicineTaskInfoBean medicineTaskInfoBean = new HomeGetTasks.Result.DataBean.TasksBean.MedicineTaskInfoBean();

                        tasksBean.setMeta_task_type("take-medicine");
                        tasksBean.setMeta_task_date(DateUtils.formatOriginal(Calendar.getInstance()));

                        PatientMedModel patientMedModel = localDBHelper.queryMedicineTaskCountAndName(patientList.get(i));
                        if (patientMedModel != null) {
                            // Integer.parseInt requires the stored count to be numeric text. A
                            // patient whose count is 0, or who has no stored record, gets no
                            // medicine task.
                            int count = Integer.parseInt(patientMedModel.getTaskCount());
                            if (count != 0) {
                                medicineTaskInfoBean.setTaskCount(patientMedModel.getTaskCount());
                                medicineTaskInfoBean.setPatientName(patientMedModel.getName());
                                medicineTaskInfoBean.setPatientID(patientMedModel.getId());
                                medicineTaskInfoBean.setIsNotification(localDBHelper.queryMedicineTaskIsNotification(patientMedModel.getId()));
                                tasksBean.setMedicineTask_info(medicineTaskInfoBean);
                                medTasksBean.add(tasksBean);
                            }
                        }
                    }
                }
                // Called while the lock is still held, so the prescription tasks are added after
                // all the medicine tasks in the same published list.
                getPrescriptionsReminder();
                }
            }
        }).start();
    }

    /**
     * Adds one take-prescription task dated today for every stored reminder of every patient. It
     * must run after medTasksBean has been created, which getLocalMedicineInfo does just before
     * calling it on the worker thread.
     */
    public void getPrescriptionsReminder() {

        if(userId != null) {
            LocalDBHelper localDBHelper = new LocalDBHelper(context);

            for (int i = 0; i < patientList.size(); i++) {
                List<HomeGetTasks.Result.DataBean.TasksBean.PrescriptionsReminderBean> prescriptionsReminderBeanList = localDBHelper.queryPrescriptionsTask(patientList.get(i));
                for(int j = 0; j < prescriptionsReminderBeanList.size(); j++) {
                    HomeGetTasks.Result.DataBean.TasksBean tasksBean = new HomeGetTasks.Result.DataBean.TasksBean();
                    tasksBean.setMeta_task_type("take-prescription");
                    tasksBean.setMeta_task_date(DateUtils.formatOriginal(Calendar.getInstance()));
                    tasksBean.setPrescriptionsreminder_info(prescriptionsReminderBeanList.get(j));
                    medTasksBean.add(tasksBean);
                }
            }
        }
    }

    /**
     * Reads the stored patient ids, removes entries equal to the user id, and then appends the
     * user id last. For stored [A, U, B] and user U the result is [A, B, U]. With no user, null is
     * appended.
     */
    private void getPatientList() {
        //query patient list
        LocalDBHelper localDBHelper = new LocalDBHelper(context);
        patientList = localDBHelper.selectPatientId();

        for(int i = 0 ; i < patientList.size() ; i++){
            if( patientList.get(i).equals(userId))
                patientList.remove(i);
        }
        patientList.add(userId);
    }

    /**
     * Asks the server for unread notices only when online, posting the user id as u_id. All other
     * callbacks are empty, so after a failure the badge keeps its previous state.
     */
    private void callMessageNoticeTask(String userId) {
        if(NetworkUtils.isNetworkConnected(context)) {
            ArrayMap<String, String> postParams = new ArrayMap<>();
            postParams.put("u_id", userId);

            MessageNoticeTask messageNoticeTask = new MessageNoticeTask(context, postParams, new AbstractRequest.ResultReceivedListener() {
                @Override
                public void resultSuccess(Object result) {
                    // Serialising the untyped result back to JSON and parsing it again turns it
                    // into the typed Result.
                    MessageNoticeTask.Result data = new Gson().fromJson(new Gson().toJson(result), MessageNoticeTask.Result.class);
                    // The flag changes only when rtn_code is 1. API_MESSAGE is still posted
                    // otherwise, so the badge is redrawn from the previous flag value.
                    if (data.getRtn_code() == 1) {
                        if(data.getNotice() > 0) {
                            isMessageNotice = true;
                        } else {
                            isMessageNotice = false;
                        }
                    }
                    mHandler.sendEmptyMessage(API_MESSAGE);
                }

                @Override
                public void resultFail(Object result) {

                }

                @Override
                public void initConnectionFail() {

                }

                @Override
                public void sessionTimeout(Object result) {

                }

                @Override
                public void errorStatusCode(int httpReturnCode) {

                }

                @Override
                public void jsonParsingFail(int httpReturnCode, String errorMsg) {

                }

                @Override
                public void certificateVerifyFail() {

                }
            },null);
            try
            {
                messageNoticeTask.execute();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both bounds are exclusive: it is true only when after < now < before. With 900 and 1130, a
     * value of 900 gives false and 901 gives true.
     */
    private boolean belongTime(int now, int after, int before) {
        if(now - after > 0 && before - now > 0)
            return true;
        return false;
    }

    /**
     * The confirm button goes on to checkAppReportPermission; the dialog's second listener is
     * null.
     */
    private void showBluetoothDialog() {
        DialogTools.showConfirmDialog(((MainActivity)context).getSupportFragmentManager(), "App報到功能需要使用到您的藍芽功能與定位功能", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAppReportPermission();
            }
        },null);
    }

    private void checkAppReportPermission() {
    }

    /**
     * Collects whichever of coarse and fine location are not yet granted. Below Android S both are
     * added regardless of their state. The prompt is shown with request code 1002 only if the list
     * is not empty.
     */
    private void request_permissions() {
        List<String> permissions = new ArrayList<String>();

        if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
        {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if(!permissions.isEmpty())
            requestPermissions(permissions.toArray(new String[permissions.size()]), 1002);
    }

    /**
     * If background location is not yet granted, an explanation dialog is shown whose button
     * requests it with PERMISSION_REQUEST_BACKGROUND_LOCATION. Once it is granted, nothing is
     * shown.
     */
    private void checkBackgroundLocationPermissionAPI29()
    {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                DialogTools.showSuggestionAlertIKnowDialog(((MainActivity) context).getSupportFragmentManager(), "功能說明", "若要使用到院通知功能,範例診所需要您一律允許位置權限,請前往權限設定進行設定 .", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, PERMISSION_REQUEST_BACKGROUND_LOCATION);
                    }
                });
            } else {
                DialogTools.showSuggestionAlertIKnowDialog(((MainActivity) context).getSupportFragmentManager(), "功能說明", "若要使用到院通知功能,範例診所需要您一律允許位置權限,請前往權限設定進行設定 .", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, PERMISSION_REQUEST_BACKGROUND_LOCATION);
                    }
                });
            }
        }
    }

    /**
     * Results are handled only while the fragment is attached to an activity. Each case looks only
     * at the first grant result. For 1002, a granted first permission on Android Q and later leads
     * on to the background-location request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(getActivity() != null)
        {
            switch (requestCode) {
                case 1002:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) // 定位
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) // API 29
                        {
                            checkBackgroundLocationPermissionAPI29();// 背景定位
                        }
                    }
                    else {
                        DialogTools.showSuggestionAlertIKnowDialog(((MainActivity) context).getSupportFragmentManager(), "很抱歉", "因為沒有啟用位置權限 我們無法使用App報到功能",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                    }
                    break;
                case PERMISSION_REQUEST_BLUE_TOOTH:
                    if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        DebugLog.v("kai","藍芽開啟");
                        showBluetoothDialog();
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "藍芽權限未開啟", Toast.LENGTH_LONG).show();
                    }
                    break;
                case PERMISSION_REQUEST_BACKGROUND_LOCATION:
                    // A granted background permission schedules geofencing work; a denied one
                    // shows a long toast.
                    if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        DebugLog.v("kai","背景開啟");
                        DebugLog.v("kai","geofencing_work");
                        callGeofencingWorkManager();
                    }
                    else {
                        Toast.makeText(getActivity(), "背景權限未開啟", Toast.LENGTH_LONG).show();
                    }
                    break;

            }
        }
    }

    /**
     * Runs only when no work with the "geofencing_work" tag is reported as scheduled. In that case
     * it cancels that tag and then enqueues a new twelve-hour periodic job that needs no network.
     */
    private void callGeofencingWorkManager() {
        if(!WorkManagerUtils.isScheduled(context, "geofencing_work")) {
            DebugLog.v("kai","geofencing_work");
            WorkManagerUtils.stop(context, "geofencing_work");

            final Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.NOT_REQUIRED).build();

            PeriodicWorkRequest periodicWorkRequest = new PeriodicWorkRequest.Builder(GeofencingPeriodWork.class, 12, TimeUnit.HOURS)
                    .addTag("geofencing_work")
                    .setConstraints(constraints)
                    .build();

            WorkManager.getInstance(context).enqueue(periodicWorkRequest);

            // The observer is tied to the activity's lifecycle and only logs state changes,
            // including when the work finishes.
            WorkManager.getInstance(context).getWorkInfoByIdLiveData(periodicWorkRequest.getId()).observe(getActivity(), new Observer<WorkInfo>() {
                @Override
                public void onChanged(WorkInfo workInfo) {
                    if(workInfo != null)
                    {
                        DebugLog.v("kai", "geofencing_work : " + workInfo.getState().name());
                    }
                    if(workInfo != null && workInfo.getState().isFinished())
                    {
                        DebugLog.v("kai","Work Finished");
                    }
                }
            });
        }
    }

    /**
     * Called by the task adapter through the listener set in onCreateView. It reads checkInList,
     * which is assigned by applyDataToTasksList.
     */
    @Override
    public void OnNeihuCheckIn() {
        if(checkInList.size() > 0 && MainActivity.isAlreadyShowReport == false){
        }
    }

    private Boolean isNeiHuCanCheckIn(String scheduleTimeCode) {

        // The current time is compared as an HHmmss integer against windows with exclusive bounds.
        // For code "1", 09:00:00 gives 90000, which fails, while 09:00:01 gives 90001, which
        // passes, and 11:29:59 gives 112959, which also passes.
        SimpleDateFormat formatter = new SimpleDateFormat ("HHmmss");
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(System.currentTimeMillis());
        calendar.setTime(date);
        String time = formatter.format(date);

        // Codes "1", "2" and "3" select the three windows written above each case; any other code
        // returns false.
        switch(scheduleTimeCode) {
            case "1":
                //09:00 ~ 11:30
                if(Integer.parseInt(time) > 90000 && Integer.parseInt(time) < 113000) {
                    return true;
                } else {
                    return false;
                }
            case "2":
                //14:00 ~ 17:30
                if(Integer.parseInt(time) > 140000 && Integer.parseInt(time) < 173000) {
                    return true;
                } else {
                    return false;
                }
            case "3":
                //18:00 ~ 20:30
                if(Integer.parseInt(time) > 180000 && Integer.parseInt(time) < 203000) {
                    return true;
                } else {
                    return false;
                }
            default:
                return false;
        }
    }

    /**
     * Each item's arguments are its id, title, icon resource (0 for none), initial visibility and
     * click handler. The ids must match the cases in updateButtonVisibility, or those buttons keep
     * their initial visibility.
     */
    private void initHomeButtons() {
        homeButtonList = new ArrayList<>();
        homeButtonList.add(new HomeButtonItem("cv_registration", "我要掛號", R.drawable.ic_home_reserve, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalyitcsUtils.addEventLog(context, FirebaseAnalyitcsUtils.TAG_HOME_01, "我要掛號");
                ((MainActivity) getActivity()).clickTab(R.id.tab_registration);
            }
        }));
        // Switches to the inquire tab and then puts an InquireFragment with show_tab 0 into that
        // tab's container, with a back-stack entry.
        homeButtonList.add(new HomeButtonItem("cv_inquire_order", "查詢進度", R.drawable.ic_home_search, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalyitcsUtils.addEventLog(context, FirebaseAnalyitcsUtils.TAG_HOME_02, "查詢進度");
                ((MainActivity) getActivity()).clickTab(R.id.tab_inquire);

                Bundle bundle = new Bundle();
                bundle.putInt("show_tab", 0);

                InquireFragment inquireFragment = new InquireFragment();
                inquireFragment.setArguments(bundle);

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.tab_inquire_container, inquireFragment, "inquire_fragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        }));
        homeButtonList.add(new HomeButtonItem("cv_inquire_medicine", "預約慢箋", R.drawable.ic_home_medicine, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalyitcsUtils.addEventLog(context, FirebaseAnalyitcsUtils.TAG_HOME_05, "預約慢箋");

                // The refill scan asks for one-dimensional barcodes, uses
                // RefillPrescriptionsScanActivity as its screen, and sets no request code.
                IntentIntegrator intentIntegrator = IntentIntegrator.forSupportFragment(HomeFragment.this);
                intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
                intentIntegrator.setCaptureActivity(RefillPrescriptionsScanActivity.class);
                intentIntegrator.setPrompt("Scan"); //底部的提示文字，設為""可以置空
                intentIntegrator.setCameraId(0); //前置或者後置相機
                intentIntegrator.setBeepEnabled(true);//聲音開關
                intentIntegrator.setBarcodeImageEnabled(false);//保存條碼圖片
                intentIntegrator.initiateScan(); // 初始化掃碼
            }
        }));
        homeButtonList.add(new HomeButtonItem("cv_hospitalization_application", "預約入院登記", 0, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentIntegrator intentIntegrator = IntentIntegrator.forSupportFragment(HomeFragment.this);
                intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
                intentIntegrator.setCaptureActivity(CghScanActivity.class);
                intentIntegrator.setCameraId(0); //前置或者後置相機
                intentIntegrator.setBeepEnabled(true);//聲音開關
                intentIntegrator.setBarcodeImageEnabled(true);//保存條碼圖片
                // Request code 444 sends this scan's result to the hospitalization branch of
                // onActivityResult.
                intentIntegrator.setRequestCode(444);
                intentIntegrator.addExtra("intent_from", "hospitalization_application");
                intentIntegrator.initiateScan(); // 初始化掃碼
            }
        }));
        // Starts with an empty title; updateButtonVisibility fills it in from preferences when the
        // button is shown.
        homeButtonList.add(new HomeButtonItem("cv_strength", "", 0, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DummyWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", SharedPreferencesUtils.getStrengthInfoUrl(context));
                bundle.putBoolean("show_exit", true);
                bundle.putBoolean("close_connection", true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }));
        // The visibility of both visitor buttons is read from preferences only here.
        // updateButtonVisibility has no case for them, so a change takes effect only when the view
        // is rebuilt.
        homeButtonList.add(new HomeButtonItem("cv_tocc_enrol", "陪病與訪客登記", 0, SharedPreferencesUtils.isTOCCShow(context), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DummyWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", SharedPreferencesUtils.getTOCCBookingUrl(context));
                bundle.putBoolean("show_exit", true);
                bundle.putBoolean("close_connection", true);
                bundle.putBoolean("is_show_qr_code", true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }));
        homeButtonList.add(new HomeButtonItem("cv_tocc_show", "陪病與訪客出示", 0, SharedPreferencesUtils.isTOCCShow(context), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DummyWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", SharedPreferencesUtils.getTOCCQueryUrl(context));
                bundle.putBoolean("show_exit", true);
                bundle.putBoolean("close_connection", true);
                bundle.putBoolean("is_show_qr_code", true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }));
        // Hidden at first and shown by updateButtonVisibility. Request code 222 sends the QR
        // result to the check-in branch of onActivityResult.
        homeButtonList.add(new HomeButtonItem("cv_check_in", "看診報到", R.drawable.ic_qrcode_viewfinder, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalyitcsUtils.addEventLog(context, FirebaseAnalyitcsUtils.TAG_HOME_06, "門診報到");
                IntentIntegrator intentIntegrator = IntentIntegrator.forSupportFragment(HomeFragment.this);
                intentIntegrator.setDesiredBarcodeFormats("QR_CODE");
                intentIntegrator.setCaptureActivity(CghScanActivity.class);
                intentIntegrator.setCameraId(0); //前置或者後置相機
                intentIntegrator.setBeepEnabled(true);//聲音開關
                intentIntegrator.setBarcodeImageEnabled(true);//保存條碼圖片
                intentIntegrator.setRequestCode(222);
                intentIntegrator.addExtra("intent_from", "outpatient_checkin");
                intentIntegrator.initiateScan(); // 初始化掃碼
            }
        }));
        homeButtonList.add(new HomeButtonItem("cv_preventive_exam", "預防篩檢專區", 0, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DummyWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", SharedPreferencesUtils.getPreventiveExamUrl(context));
                bundle.putBoolean("show_exit", true);
                bundle.putBoolean("close_connection", true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }));
        homeButtonList.add(new HomeButtonItem("cv_faq", "常見問題", R.drawable.ic_help, false, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DummyWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", SharedPreferencesUtils.getFAQUrl(context));
                bundle.putBoolean("show_exit", true);
                bundle.putBoolean("close_connection", true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }));
        // Works like the progress button, but opens the inquire screen with show_tab 3.
        homeButtonList.add(new HomeButtonItem("cv_patient_education", "衛教資訊", R.drawable.ic_home_knowledge, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalyitcsUtils.addEventLog(context, FirebaseAnalyitcsUtils.TAG_HOME_04, "衛教資訊");
                ((MainActivity) getActivity()).clickTab(R.id.tab_inquire);

                Bundle bundle = new Bundle();
                bundle.putInt("show_tab", 3);

                InquireFragment inquireFragment = new InquireFragment();
                inquireFragment.setArguments(bundle);

                FragmentManager fragmentManager = ((MainActivity) context).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.tab_inquire_container, inquireFragment, "inquire_fragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        }));
        // Always starts visible, and updateButtonVisibility has no case for it, so this button is
        // shown on every home screen.
        homeButtonList.add(new HomeButtonItem("cv_health_bot", "衛教諮詢", 0, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HealthBotActivity.class);
                startActivity(intent);
            }
        }));
    }

    /**
     * Five button ids are shown only when three conditions hold: their feature flag is on, a
     * favourite hospital is set, and the hospital's number is in that feature's JSON division
     * list. For a list ["A", "B"] and TransformIdToNo returning "B", the button is visible. A null
     * JSON string parses to null and hides the button.
     */
    private void updateButtonVisibility() {
        if(homeButtonList == null || context == null) {
            return;
        }

        String selectedDivision = SharedPreferencesUtils.getFavoriteHospital(context);

        for (HomeButtonItem item:homeButtonList) {
            String itemID = item.getId();
            switch (itemID){
                case "cv_hospitalization_application":
                {
                    boolean isVisible = false;
                    if(SharedPreferencesUtils.isHospitalizationApplication(context) && selectedDivision != null)
                    {
                        List<String> divisionList = new Gson().fromJson(SharedPreferencesUtils.getHospitalizationApplicationDivision(context), new TypeToken<List<String>>(){}.getType());
                        isVisible = divisionList != null && divisionList.contains(DivisionUtils.TransformIdToNo(selectedDivision));

                        // The title is replaced only while the button is visible and a stored name
                        // exists. A title set earlier stays if the button is later hidden.
                        if(isVisible && SharedPreferencesUtils.getHospitalizationApplicationName(context) != null)
                        {
                            item.setTitle(SharedPreferencesUtils.getHospitalizationApplicationName(context));
                        }
                    }
                    item.setVisible(isVisible);
                    break;
                }
                case "cv_check_in":
                {
                    boolean isVisible = false;
                    if(SharedPreferencesUtils.isCheckIn(context) && selectedDivision != null)
                    {
                        List<String> divisionList = new Gson().fromJson(SharedPreferencesUtils.getCheckInDivision(context), new TypeToken<List<String>>(){}.getType());
                        isVisible = divisionList != null && divisionList.contains(DivisionUtils.TransformIdToNo(selectedDivision));

                        if(isVisible && SharedPreferencesUtils.getCheckInDPName(context) != null)
                        {
                            item.setTitle(SharedPreferencesUtils.getCheckInDPName(context));
                        }
                    }
                    item.setVisible(isVisible);
                    break;
                }
                case "cv_strength":
                {
                    boolean isVisible = false;
                    if(SharedPreferencesUtils.isStrengthInfo(context) && selectedDivision != null)
                    {
                        List<String> divisionList = new Gson().fromJson(SharedPreferencesUtils.getStrengthInfoDivision(context), new TypeToken<List<String>>(){}.getType());
                        isVisible = divisionList != null && divisionList.contains(DivisionUtils.TransformIdToNo(selectedDivision));

                        if(isVisible && SharedPreferencesUtils.getStrengthInfoName(context) != null)
                        {
                            item.setTitle(SharedPreferencesUtils.getStrengthInfoName(context));
                        }
                    }
                    item.setVisible(isVisible);
                    break;
                }
                case "cv_faq":
                {
                    boolean isVisible = false;
                    if(SharedPreferencesUtils.isFAQ(context) && selectedDivision != null)
                    {
                        List<String> divisionList = new Gson().fromJson(SharedPreferencesUtils.getFAQDivision(context), new TypeToken<List<String>>(){}.getType());
                        isVisible = divisionList != null && divisionList.contains(DivisionUtils.TransformIdToNo(selectedDivision));

                        if(isVisible && SharedPreferencesUtils.getFAQName(context) != null)
                        {
                            item.setTitle(SharedPreferencesUtils.getFAQName(context));
                        }
                    }
                    item.setVisible(isVisible);
                    break;
                }
                case "cv_preventive_exam":
                {
                    boolean isVisible = false;
                    if(SharedPreferencesUtils.isPreventiveExam(context) && selectedDivision != null)
                    {
                        List<String> divisionList = new Gson().fromJson(SharedPreferencesUtils.getPreventiveExamDivision(context), new TypeToken<List<String>>(){}.getType());
                        isVisible = divisionList != null && divisionList.contains(DivisionUtils.TransformIdToNo(selectedDivision));

                        if(isVisible && SharedPreferencesUtils.getPreventiveExamName(context) != null)
                        {
                            item.setTitle(SharedPreferencesUtils.getPreventiveExamName(context));
                        }
                    }
                    item.setVisible(isVisible);
                    break;
                }
            }
        }

        // Hands the updated items to the adapter here as well, so callers outside onCreateView and
        // onResume also see the change.
        if(homeButtonAdapter != null) {
            homeButtonAdapter.setButtonList(homeButtonList);
        }

    }
}
