/*
 * Shows the medicines of one medicine bag result, passed in through the fragment arguments, and
 * lets a logged-in user turn it into a local reminder task. The fragment binds its views, then
 * hands the result to its presenter, which sorts the items and calls back setInitData on the main
 * thread to fill the header, the list and the button. The add button does one of three things: it
 * stores the task through the presenter, opens the patient-adding screen when the patient is not
 * yet known, or asks the user to log in. After a task is stored, showDialog starts periodic
 * reminder work once and then leaves the screen in a way that depends on the host activity.
 */
package org.pelnolia.app.inquire.medicine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.inquire.InquireFragment;
import org.pelnolia.app.login.LoginActivity;
import org.pelnolia.app.myAccount.InsertPatientFragment;
import org.pelnolia.app.myAccount.MyAccountActivity;
import org.pelnolia.app.network.api.inquire.MedicineRemind;
import org.pelnolia.app.util.DateUtils;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.widget.dialog.DialogTools;
import org.pelnolia.app.widget.localnotification.MedPeriodWork;

/**
 * Acts as the view for InquireMedicineBagResultPresenter and as the click listener for the rows of
 * its adapter.
 */
public class InquireMedicineBagResultFragment extends StateFragment implements
        InquireMedicineBagResultView, MedicineRemindInfoAdapter.OnItemClickListener {
    /**
     * Request code for MedicineRemindDialogFragment; its result carries the edited row position
     * and the new alert time back to onActivityResult.
     */
    public static final int REQUEST_CODE_OK = 111;
    /**
     * Request code for InsertPatientFragment; a RESULT_OK reply makes the presenter rebuild the
     * list, so the button label reflects the newly added patient.
     */
    public static final int REQ_CODE_INSERT_PATIENT = 32;
    /**
     * Items sorted by the presenter with the latest end date first; it stays null until the first
     * setInitData callback, and the add button handler and onActivityResult both read it after
     * that callback.
     */
    private List<MedicineRemind.Result.DataBean> medicineList;
    private List<MedicineDataBean> dataBeanList;
    private RecyclerView rvMedicineRemindInfo;
    private MedicineRemindInfoAdapter adapter;
    private TextView tvDoctorName, tvCalender, tvTitleDivision, tvTitleName;
    private Toolbar toolBar;
    private Button btnAddMedicineMission;
    private String patientId, patientName;
    /**
     * Parcelable result read once in onCreate; it is passed whole to the presenter and again into
     * insertTaskInDB.
     */
    private MedicineRemind.Result result;
    private LinearLayout llMedicine;
    private String resultStr;
    private InquireMedicineBagResultPresenter inquireMedicineBagResultPresenter;
    /**
     * Key of the bag in the local database; insertTaskInDB uses it to choose between replacing an
     * existing task and creating a new one.
     */
    private String medicineNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every value comes from the arguments bundle under fixed keys; without arguments all of
        // these fields stay null.
        if (getArguments() != null) {
            result = getArguments().getParcelable("medicine_remind_result");
            Gson gson = new Gson();
            resultStr = gson.toJson(result);
            medicineNumber = getArguments().getString("key_medicine_number");
            patientId = (String) getArguments().get("seleted_patient_id");
            patientName = (String) getArguments().get("seleted_patient_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inquire_medicine_result, container, false);
        toolBar = view.findViewById(R.id.toolbar);
        btnAddMedicineMission = view.findViewById(R.id.btn_add_medicine_mission);
        tvDoctorName = view.findViewById(R.id.tv_doctor_name);
        tvCalender = view.findViewById(R.id.tv_calender);
        tvTitleDivision = view.findViewById(R.id.tv_title_division);
        tvTitleName = view.findViewById(R.id.tv_title_name);
        rvMedicineRemindInfo = view.findViewById(R.id.rv_medicine_remind_info);

        // The adapter starts empty; rows arrive later through setInitData, once the presenter's
        // posted message is handled.
        adapter = new MedicineRemindInfoAdapter(context, new ArrayList<>());
        adapter.setOnItemClickListener(this);

        // Fixed size is off because the list's content is replaced by refreshData after the view
        // is built.
        rvMedicineRemindInfo.setHasFixedSize(false);
        rvMedicineRemindInfo.setNestedScrollingEnabled(false);
        rvMedicineRemindInfo.setLayoutManager(new LinearLayoutManager(getContext()));
        rvMedicineRemindInfo.setAdapter(adapter);

        btnAddMedicineMission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPreferencesUtils.getUserId(context) != null) { // 已登入
                    // A patient counts as known when it is the logged-in user or has a record in
                    // the local database.
                    boolean checkResult = inquireMedicineBagResultPresenter.checkPatientID(patientId);
                    if (checkResult) {
                        // The first item's end date is the latest in the bag after the presenter's
                        // descending sort; the next-visit argument is Y when a next visit is set
                        // and N when it is null.
                        inquireMedicineBagResultPresenter.insertTaskInDB(medicineNumber, result.getData().getDivisionNo(), result.getData().getU_id(),
                                result.getData().getChartName(), medicineList.get(0).getEndDate(), result.getData().getNextSee() == null ? "N" : "Y", result, medicineList, result.getData().getCostNo(), result.getData().getCostName(), result.getData().getDrName(), result.getData().getVisitDate());
                    } else { // 要切換到會員頁裡面的親友新增
                        // The insert screen is added on top of this one and placed on the back
                        // stack, and the target fragment lets its RESULT_OK reach onActivityResult
                        // here.
                        InsertPatientFragment insertPatientFragment = new InsertPatientFragment();
                        insertPatientFragment.setTargetFragment(InquireMedicineBagResultFragment.this, REQ_CODE_INSERT_PATIENT);
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.add(R.id.tab_inquire_container, insertPatientFragment, "insert_patient_fragment");
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                } else { // 用藥提醒還沒有登入
                    // Confirming the dialog opens the login screen with the patient id as an
                    // extra; the cancel action is null.
                    DialogTools.showWantLoginDialog(getFragmentManager(), "要登入才可以使用用藥提醒功能", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    intent.putExtra("Login_ID", patientId);
                                    startActivity(intent);
                                }
                            }
                            , null);
                }
            }
        });

        // The presenter is created only after all views are bound, because its SET_RESULT message
        // leads to setInitData, which writes into them; that message is handled after this method
        // returns.
        inquireMedicineBagResultPresenter = new InquireMedicineBagResultPresenter(this, context);
        inquireMedicineBagResultPresenter.setInitData(result);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The toolbar is installed again on each resume, so it becomes the action bar whenever
        // this fragment comes back to the front; the title is blanked and the up arrow pops the
        // back stack.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            activity.setSupportActionBar(toolBar);
            activity.getSupportActionBar().setTitle("");
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    /**
     * Pops the most recent back-stack transaction instead of finishing the activity.
     */
    public void onBackPressed() {
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStack();
    }

    /**
     * Called by the presenter on the main thread with the sorted list; it fills the header from
     * the result, refreshes the rows, and sets the button's enabled state and label.
     */
    @Override
    public void setInitData(List<MedicineRemind.Result.DataBean> medicineList) {
        this.medicineList = medicineList;
        if (result != null) {
            tvDoctorName.setText(String.format("%s醫師", result.getData().getDrName()));
            tvCalender.setText(String.format("%s就醫", DateUtils.parserSlashDateFormat(result.getData().getVisitDate())));
            tvTitleDivision.setText(result.getData().getCostName());
            tvTitleName.setText(result.getData().getChartName());
        }

        if (this.medicineList != null) {
            adapter.refreshData(this.medicineList);

            // Both values are compared as integers, so getEndDate and DATE_FORMAT_ORIGINAL must
            // give the same all-digit date layout, in which a larger number is a later day.
            // Because the list is sorted, the button stays enabled while the latest end date in
            // the bag is today or later.
            int endDate = Integer.parseInt(medicineList.get(0).getEndDate());
            int isNow = Integer.parseInt(DateUtils.DATE_FORMAT_ORIGINAL.format(new Date()));

            btnAddMedicineMission.setEnabled(endDate >= isNow ? true : false);
        }

        // This only sets the label; the click handler repeats the same patient check before
        // deciding what to do.
        if (inquireMedicineBagResultPresenter.checkPatientID(patientId)) {
            btnAddMedicineMission.setText("加入用藥任務");
        } else {
            btnAddMedicineMission.setText("加入親友方可使用提醒功能");
        }
    }

    /**
     * Shown by the presenter after a task is stored; confirming starts background reminder work
     * and then leaves this screen.
     */
    @Override
    public void showDialog() {
        DialogTools.showAddMedicineMissionSucessDialog(context, getFragmentManager(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A stored flag guards the scheduling and is set before the work is enqueued, so
                // later task stores do not enqueue the work again.
                if (!SharedPreferencesUtils.isWorkManagerOn(context)) {
                    DebugLog.v("nick", "WorkManager is off");
                    SharedPreferencesUtils.setIsWorkManagerOn(context);

                    // Work already left under the same tag is cancelled first, so at most one
                    // tagged periodic request stays queued.
                    WorkManager.getInstance().cancelAllWorkByTag("periodicWorkRequest");

                    Constraints constraints = new Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                            .build();

                    // MedPeriodWork repeats every six hours, runs first one hour after it is
                    // enqueued, and needs no network.
                    final PeriodicWorkRequest mPeriodicWorkRequest =
                            new PeriodicWorkRequest.Builder(MedPeriodWork.class, 6, TimeUnit.HOURS)
                                    .setInitialDelay(1, TimeUnit.HOURS)
                                    .addTag("periodicWorkRequest")
                                    .setConstraints(constraints)
                                    .build();

                    WorkManager.getInstance().enqueue(mPeriodicWorkRequest);

                    // The observer is tied to this fragment's lifecycle; it toasts each state
                    // change of the request, plus a second toast once the request reaches a
                    // finished state.
                    WorkManager.getInstance().getWorkInfoByIdLiveData(mPeriodicWorkRequest.getId())
                            .observe(InquireMedicineBagResultFragment.this,
                                    status -> {
                                        if (status != null)
                                            Toast.makeText(context, "mPeriodicWorkRequest: " + status.getState().name(), Toast.LENGTH_LONG).show();
                                        if (status != null && status.getState().isFinished()) {
                                            Toast.makeText(context, "Work Finished", Toast.LENGTH_LONG).show();
                                        }
                                    });
                }

                // How the screen is left depends on the host: the scanning and account activities
                // are finished, while in MainActivity the inquire container is replaced by an
                // InquireFragment opened on tab 2.
                if (context instanceof BarcodeScanningActivity) {
                    ((BarcodeScanningActivity) context).finish();
                }
                if (context instanceof MyAccountActivity) {
                    ((MyAccountActivity) context).finish();
                }
                if (context instanceof MainActivity) {
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    InquireFragment inquireFragment = new InquireFragment();
                    Bundle b = new Bundle();
                    b.putInt("show_tab", 2);
                    inquireFragment.setArguments(b);
                    transaction.replace(R.id.tab_inquire_container, inquireFragment, "inquire_fragment");
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });
    }

    @Override
    public void showDataExistDialog () {
        // Shows a fixed message with one acknowledge button and no click action.
        DialogTools.showCustomDialog(context, getFragmentManager(), "任務已存在", null, "我知道了", false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The dialog reports which row was edited and its new alert time; when the position extra
        // is missing, row 0 is used.
        if (requestCode == REQUEST_CODE_OK && resultCode == Activity.RESULT_OK) {
            int clickIndex = data.getIntExtra("key_medicine_select_pos", 0);
            String alertTime = data.getStringExtra("key_alert_time");

            medicineList.get(clickIndex).setAlertTime(alertTime);
            // Only the changed row's section is refreshed, not the whole list.
            adapter.refreshSectionData(medicineList, clickIndex);
        }
        if (requestCode == REQ_CODE_INSERT_PATIENT && resultCode == Activity.RESULT_OK) {
            // Running the presenter setup again re-sorts the items and calls setInitData, which
            // updates the button label now that the patient may be known.
            inquireMedicineBagResultPresenter.setInitData(result);
        }
    }

    @Override
    public void onItemClick(View view, MedicineRemind.Result.DataBean data, int position) {
        // Only clicks on the reminder area of a row are handled; other view ids fall through with
        // no action.
        switch (view.getId()) {
            case R.id.rl_remind:
                // The dialog is shown on the activity's fragment manager, which assumes the host
                // is an AppCompatActivity, and its target fragment sends the result back under
                // REQUEST_CODE_OK.
                FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
                MedicineRemindDialogFragment alertDialog = new MedicineRemindDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("key_medicine_name", data.getMedicineName());
                bundle.putString("key_medicine_frequency", data.getFrequency());
                bundle.putString("key_alert_time", data.getAlertTime());
                bundle.putInt("key_medicine_select_pos", position);
                bundle.putString("key_medicine_period_times", data.getPeriodTimes());
                alertDialog.setTargetFragment(InquireMedicineBagResultFragment.this, REQUEST_CODE_OK);
                alertDialog.setArguments(bundle);
                alertDialog.show(fm, "Dialog");
                break;
        }
    }
}
