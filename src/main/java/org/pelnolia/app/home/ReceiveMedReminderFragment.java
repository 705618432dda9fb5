/*
 * Shows one medicine-pickup reminder card, passed in through the fragment arguments, and keeps a
 * local alarm for it in step with a row in a local database table. When the view is created, the
 * labels are filled from the task's prescription info. The refill button is greyed out outside the
 * pickup window, and the card either gets a default one-day reminder or shows its saved reminder
 * type. Clicks open a reminder-time picker, a delete menu, the refill flow run by
 * ReceiveMedReminderPresenter, or a local directions page. The presenter calls back through the
 * ReceiveMedReminderView methods, and picker and scanner results come back through
 * onActivityResult.
 */
package org.pelnolia.app.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.db.CathayHospitalDBHelper;
import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.more.MoreWebViewFragment;
import org.pelnolia.app.network.api.home.HomeGetTasks;
import org.pelnolia.app.network.api.register.RegDoctorSchedule;
import org.pelnolia.app.refillprescriptions.RefillPrescriptionsActivity;
import org.pelnolia.app.refillprescriptions.RefillPrescriptionsScanActivity;
import org.pelnolia.app.registration.CheckRegistrationFragment;
import org.pelnolia.app.registration.DoctorDataModel;
import org.pelnolia.app.registration.RemindType;
import org.pelnolia.app.util.AlarmPermissionHelper;
import org.pelnolia.app.util.DateUtils;
import org.pelnolia.app.util.DivisionUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.util.ToastUtils;
import org.pelnolia.app.widget.LoadingFragment;
import org.pelnolia.app.widget.dialog.DialogTools;
import org.pelnolia.app.widget.dialog.ReminderScheduleDialogFragment;
import org.pelnolia.app.widget.localnotification.AlarmReceiver;
import org.pelnolia.app.widget.localnotification.NotificationScheduler;

public class ReceiveMedReminderFragment extends StateFragment implements View.OnClickListener,ReceiveMedReminderView {
    /**
     * Argument key under which the caller puts the serialized TasksBean; onCreateView reads
     * result's prescription info straight away, so this argument is a precondition for showing the
     * fragment.
     */
    public static final String INTENT_KEY_Data = "home_tasks_bean";
    /**
     * Ties the reminder picker dialog's result to this fragment in onActivityResult; the barcode
     * scanner path uses IntentIntegrator.REQUEST_CODE instead, so both branches there can be told
     * apart.
     */
    private final int REQUEST_CODE_OK = 111;

    /**
     * The task shown on this card; every label, reminder write, delete and directions lookup reads
     * its prescription info.
     */
    private HomeGetTasks.Result.DataBean.TasksBean result;
    private TextView tvTitleTaskPrescription;
    private TextView tvTaskPrescriptionTime;
    private TextView tvTaskPrescriptionDr;
    private TextView tvPosition;
    private TextView tvGo;
    private TextView tvNotification;
    private ImageView ivEditTime;
    private ImageView ivMore;
    private Toolbar toolBar;
    private TextView tvRegister;
    private LoadingFragment loadingFragment;

    /**
     * Created in onCreateView with this fragment as its view, so its callbacks land in the
     * overridden view methods below.
     */
    private ReceiveMedReminderPresenter receiveMedReminderPresenter;

    /**
     * Index of the reminder choice sent to the picker as the preselected item; onActivityResult
     * replaces it with the dialog's "remindIndex" extra, falling back to 6 when that extra is
     * absent, and maps it through RemindType.getType.
     */
    private int remindIndex = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the argument cast to TasksBean in result for use by all later steps.
        if(getArguments().getSerializable(INTENT_KEY_Data)!=""){
            result = (HomeGetTasks.Result.DataBean.TasksBean) getArguments().getSerializable(INTENT_KEY_Data);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_receive_med_reminder, container, false);
        toolBar = view.findViewById(R.id.toolbar);
        tvTitleTaskPrescription = view.findViewById(R.id.tv_title_task_prescription);
        tvTaskPrescriptionTime = view.findViewById(R.id.tv_task_prescription_time);
        tvTaskPrescriptionDr = view.findViewById(R.id.tv_task_prescription_dr);
        tvPosition = view.findViewById(R.id.tv_position);
        tvGo = view.findViewById(R.id.tv_go);
        tvNotification = view.findViewById(R.id.tv_notification);
        ivEditTime = view.findViewById(R.id.iv_edit_time);
        ivMore = view.findViewById(R.id.iv_more);
        tvRegister = view.findViewById(R.id.tv_register);

        ivMore.setVisibility(View.VISIBLE);
        // The presenter must exist before initView runs, because initView calls belongTime on it.
        receiveMedReminderPresenter = new ReceiveMedReminderPresenter(this,context);
        ivEditTime.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        tvGo.setOnClickListener(this);

        initView();
        // Runs after the views are bound, since the existing-reminder branch writes
        // tvNotification; on the first visit for this medicine number it stores and schedules a
        // OneDay reminder.
        checkIsExistInRemindTbl(AlarmReceiver.class,result,result.getPrescriptionsreminder_info().getMedicineNumber());

        return view;
    }

    private void initView(){
        // The subject reads "您" when the prescription's U_id equals the signed-in user id,
        // otherwise the chart name; start and end dates are reformatted by DateUtils for display.
        tvTitleTaskPrescription.setText(String.format("%s %s-%s 可領取%s的用藥",
                result.getPrescriptionsreminder_info().getU_id().equals(SharedPreferencesUtils.getUserId(context))?"您":result.getPrescriptionsreminder_info().getChartName(),
                DateUtils.parserDateFormat(result.getPrescriptionsreminder_info().getStartDate()),
                DateUtils.parserDateFormat(result.getPrescriptionsreminder_info().getEndDate()),
                result.getPrescriptionsreminder_info().getCostName()));
        tvTaskPrescriptionTime.setText(String.format("%s-%s",
                DateUtils.parserSlashDateFormat(result.getPrescriptionsreminder_info().getStartDate()),
                DateUtils.parserSlashDateFormat(result.getPrescriptionsreminder_info().getEndDate())));
        tvTaskPrescriptionDr.setText(String.format("%s %s醫師",
                result.getPrescriptionsreminder_info().getCostName(),
                result.getPrescriptionsreminder_info().getDrName()));
        // After this, today's date from DateUtils.formatOriginal and the prescription's start and
        // end dates are parsed as integers and passed to belongTime. When today falls outside that
        // window, the register button is greyed and disabled, so judgeRefillPrescriptionInTime
        // cannot be reached from it.
        tvPosition.setText(DivisionUtils.parserDivision(result.getPrescriptionsreminder_info().getDivisionNo()));
        //1. receive drugs
        if (receiveMedReminderPresenter.belongTime(Integer.parseInt(DateUtils.formatOriginal(Calendar.getInstance())),Integer.parseInt(result.getPrescriptionsreminder_info().getStartDate()),Integer.parseInt(result.getPrescriptionsreminder_info().getEndDate()))){
        }else{
            //don't receive
            tvRegister.setBackground(context.getDrawable(R.color.light_grey));
            tvRegister.setTextColor(context.getColor(R.color.white));
            tvRegister.setEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The toolbar is only installed when the host is an AppCompatActivity; the later
        // hideBottomNavigation call casts that host to MainActivity.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            activity.setSupportActionBar(toolBar);
            activity.getSupportActionBar().setTitle("");
            TextView title = toolBar.findViewById(R.id.title);
            title.setText("領藥提醒");
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            // The navigation arrow pops this fragment off the back stack, the same as
            // onBackPressed.
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            ((MainActivity)context).hideBottomNavigation();
        }
    }

    /**
     * Writes the new action, isShow and remind type into the local row keyed by medicine number,
     * then reads back that row's request code and reschedules under it, so the new alarm reuses
     * the code of the earlier one. If no row is found, nothing is scheduled.
     */
    private void updateRegRemind(Class cls, HomeGetTasks.Result.DataBean.TasksBean item, RemindType remindType,String action,String isShow) {
        LocalDBHelper localDBHelper = new LocalDBHelper(context);
        localDBHelper.updateLocalNotifySettings(item.getPrescriptionsreminder_info().getMedicineNumber(), action, isShow, remindType);
        org.pelnolia.app.registration.ReminderModel reminderModel = localDBHelper.getRemindRequestCodeByUuid(item.getPrescriptionsreminder_info().getMedicineNumber());
        if (reminderModel != null) {
            setRegRemind(cls, item, remindType, reminderModel.getRequestCode());
        }
    }

    /**
     * Looks up the stored request code for the medicine number and cancels the AlarmReceiver alarm
     * registered with that code.
     */
    private void cancelReminder(String medicineNumber){
        LocalDBHelper localDBHelper = new LocalDBHelper(context);
        org.pelnolia.app.registration.ReminderModel reminderModel = localDBHelper.getRemindRequestCodeByUuid(medicineNumber);
        NotificationScheduler.cancelReminder(context,AlarmReceiver.class,reminderModel.getRequestCode());
    }

    /**
     * Builds the notification title in the same way as the card title, plus a fixed pickup
     * instruction message. These go, with the start date, start time and remind type, to
     * AlarmPermissionHelper, which schedules the alarm under the given request code after its
     * permission check.
     */
    private void setRegRemind(Class cls, HomeGetTasks.Result.DataBean.TasksBean item, RemindType remindType, String requestCode) {
        String title = String.format("%s %s-%s 可領取%s用藥",
                item.getPrescriptionsreminder_info().getU_id().equals(SharedPreferencesUtils.getUserId(context)) ? "您" : item.getPrescriptionsreminder_info().getChartName(),
                DateUtils.parserDateFormat(item.getPrescriptionsreminder_info().getStartDate()),
                DateUtils.parserDateFormat(item.getPrescriptionsreminder_info().getEndDate()),
                item.getPrescriptionsreminder_info().getCostName());
        String msg = "請本人攜帶健保卡和處方箋，至一樓櫃檯批價再領藥喔！";
        AlarmPermissionHelper.setRegReminderWithPermissionCheck(
                context,
                cls,
                item.getPrescriptionsreminder_info().getStartDate(),
                item.getPrescriptionsreminder_info().getStartTime(),
                remindType,
                title,
                msg,
                requestCode
        );
    }

    /**
     * The request code is the current time formatted with DATE_FORMAT_DAY_TO_SEC. It is stored
     * with the medicine number, remind type and start date, and the alarm is scheduled under the
     * same code so later updates and cancels can find it.
     */
    private void insertRegRemind(Class cls, HomeGetTasks.Result.DataBean.TasksBean item, RemindType remindType) {
        String requestCode = DateUtils.DATE_FORMAT_DAY_TO_SEC.format(new Date());
        LocalDBHelper localDBHelper = new LocalDBHelper(context);
        localDBHelper.insertLocalNotifySettings(item.getPrescriptionsreminder_info().getMedicineNumber(), requestCode, remindType, item.getPrescriptionsreminder_info().getStartDate());
        setRegRemind(cls, item, remindType, requestCode);
    }

    /**
     * No row means the card has no reminder yet, so a OneDay reminder is inserted and scheduled.
     * Otherwise the stored notification type string is parsed to an int, mapped by
     * RemindType.getType, and its medicine wording is shown in tvNotification.
     */
    private void checkIsExistInRemindTbl(Class cls, HomeGetTasks.Result.DataBean.TasksBean item, String medicineNumber) {
        LocalDBHelper localDBHelper = new LocalDBHelper(context);
        org.pelnolia.app.registration.ReminderModel reminderModel = localDBHelper.getRemindRequestCodeByUuid(medicineNumber);
        if (reminderModel == null) {
            insertRegRemind(cls, item, RemindType.OneDay);
        } else {
            tvNotification.setText(String.valueOf(RemindType.getType(Integer.parseInt(reminderModel.getNotificationType())).getMedWord()));
        }
    }

    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The picker lists every RemindType's wording in enum order with remindIndex
            // preselected; setTargetFragment routes its result to onActivityResult under
            // REQUEST_CODE_OK.
            case R.id.iv_edit_time: {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                ReminderScheduleDialogFragment filterOptionsDialogFragment = new ReminderScheduleDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("items",getItems());
                bundle.putInt("selected",remindIndex);
                filterOptionsDialogFragment.setTargetFragment(this, REQUEST_CODE_OK);
                filterOptionsDialogFragment.setArguments(bundle);
                filterOptionsDialogFragment.show(fragmentManager, "Dialog");
                break;
            }
            case R.id.iv_more:
                PopupMenu popup = new PopupMenu(context, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_delete, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_delete:
                                // On confirmation, the medicine row's show flag is set to N so the
                                // home page stops showing this card, its alarm is cancelled and a
                                // toast is shown. The listener returns true for the delete item
                                // and false for anything else.
                                DialogTools.showDeleteTaskDialog(getFragmentManager(), "刪除後，首頁將不再出現此牌卡", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        LocalDBHelper localDBHelper = new LocalDBHelper(context);
                                        localDBHelper.updateMedicinePrescriptionIsShowToN(result.getPrescriptionsreminder_info().getMedicineNumber());
                                        //cancel remind
                                        cancelReminder(result.getPrescriptionsreminder_info().getMedicineNumber());
                                        ToastUtils.showToast(context, "刪除通知", Toast.LENGTH_SHORT);
                                    }
                                }, null);
                                return true;
                        }
                        return false;
                    }
                });
                popup.show();
                break;
            case R.id.tv_register:
                // The presenter decides the refill outcome and reports back through the view
                // callbacks below, for example startProcess, goToScannerAct or the dialog methods.
                receiveMedReminderPresenter.judgeRefillPrescriptionInTime();
                break;
            case R.id.tv_go:
                // Open the local "how to get there" page for this division
                if(result.getPrescriptionsreminder_info().getDivisionNo()!=null) {
                    String PATH = "file:///" + getActivity().getFilesDir() + "/local_html/";
                    MoreWebViewFragment fragment = new MoreWebViewFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("title","如何前往");
                    bundle.putString("url", PATH+"F2_"+DivisionUtils.parserDivisionCode(result.getPrescriptionsreminder_info().getDivisionNo())+".html");
                    fragment.setArguments(bundle);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(((ViewGroup) (getView().getParent())).getId(), fragment, "moreWebViewFragment");
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker result: shows the chosen label, keeps the chosen index and updates the stored
        // reminder with action "1" and isShow "1", which also reschedules the alarm.
        if (requestCode == REQUEST_CODE_OK && resultCode == Activity.RESULT_OK) {
            String Activity_value = data.getStringExtra("Result");
            remindIndex = data.getIntExtra("remindIndex",6);
            tvNotification.setText(Activity_value);
            updateRegRemind(AlarmReceiver.class, result, RemindType.getType(remindIndex), "1", "1");
        }
        // Scanner result: only contents exactly 13 characters long start
        // RefillPrescriptionsActivity with them as "scan_result"; other lengths and empty scans
        // are dropped without a message. The local result here hides the task field.
        if (requestCode == IntentIntegrator.REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null && result.getContents() != null) {
                String barcode = result.getContents();
                if (barcode.length() == 13) {
                    Intent intent = new Intent(getActivity(), RefillPrescriptionsActivity.class);
                    intent.putExtra("scan_result", barcode);
                    getActivity().startActivity(intent);
                }
            }
        }
    }

    /**
     * Builds the picker labels from RemindType.values(), so each list position matches the enum
     * order used when an index is mapped back to a type.
     */
    private ArrayList<String> getItems() {
        ArrayList<String> isShowList = new ArrayList<>();
        RemindType[] items = RemindType.values();
        for (RemindType item : items) {
            isShowList.add(String.valueOf(item.getMedWord()));
        }
        return isShowList;
    }

    /**
     * Uses only the first schedule entry. It looks up the doctor by that entry's division and
     * doctor numbers in the hospital database and passes both, with is_history true, to
     * CheckRegistrationFragment in this fragment's container, on the back stack. An empty list
     * instead shows a no-outpatient dialog whose button adds no action.
     */
    @Override
    public void goToCheckRegistration(ArrayList<RegDoctorSchedule.Result.DataBean> scheduleList) {
        Bundle bundle = new Bundle();
        if (scheduleList.size() > 0) {
            CathayHospitalDBHelper cathayHospitalDBHelper
                    = new CathayHospitalDBHelper(getContext());
            DoctorDataModel selectDoctor = cathayHospitalDBHelper.selectDoctorsByDrNo(getContext(), scheduleList.get(0).getDivisionno(), scheduleList.get(0).getDrno());
            bundle.putParcelable("seleted_patient", scheduleList.get(0));
            bundle.putBoolean("is_history", true);
            bundle.putParcelable("registration_doctor", selectDoctor);
            CheckRegistrationFragment checkRegistrationFragment = new CheckRegistrationFragment();
            checkRegistrationFragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(((ViewGroup) (getView().getParent())).getId(), checkRegistrationFragment, "check_registration_fragment");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else {
            DialogTools.showNoOutpatientIKnowDialog(((MainActivity) context).getSupportFragmentManager(), "查無門診時間，請改掛其他醫師", null, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }

    @Override
    public void startProcess() {
        preExecute();
    }

    @Override
    public void closeProcess() {
        closeLoadingFragment();
    }

    @Override
    public void goToScannerAct() {
        // forSupportFragment sends the scan result back to this fragment's onActivityResult.
        // Scanning is limited to one-dimensional formats, uses the custom capture activity and
        // camera id 0, and has beep and barcode image enabled.
        IntentIntegrator intentIntegrator = IntentIntegrator.forSupportFragment(this);
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
        intentIntegrator.setCaptureActivity(RefillPrescriptionsScanActivity.class);
        intentIntegrator.setPrompt("Scan");
        intentIntegrator.setCameraId(0);
        intentIntegrator.setBeepEnabled(true);
        intentIntegrator.setBarcodeImageEnabled(true);
        intentIntegrator.initiateScan();
    }

    @Override
    public void showOutOfServiceDialog() {
        // Picks the service-hours text by the favorite hospital code; only "C", "A" and "D" have a
        // case, so any other value shows no dialog.
        String hospital = SharedPreferencesUtils.getFavoriteHospital(context);
        switch (hospital) {
            case "C":
                DialogTools.showErrorIKnowDialog(getFragmentManager(), "慢連箋預約領藥", "預約時段為週一至週五8:00~20:30,週六為8:00~11:30。", null);
                break;
            case "A":
                DialogTools.showErrorIKnowDialog(getFragmentManager(), "慢連箋預約領藥", "預約時段為週一至週五8:30~20:00,週六為8:30~11:00。", null);
                break;
            case "D":
                DialogTools.showErrorIKnowDialog(getFragmentManager(), "慢連箋預約領藥", "預約時段為週一至週五8:30~20:30,週六為8:30~16:00。", null);
                break;
        }
    }

    @Override
    public void showNoServiceDialog() {
        DialogTools.showErrorIKnowDialog(getFragmentManager(), "慢連箋預約領藥", "目前僅台北總院與汐止國泰與新竹國泰提供慢連箋預約領藥服務", null);
    }

    /**
     * Nothing is saved across recreation; the task comes back from the arguments in onCreate
     * instead.
     */
    @Override
    protected void onSaveState(Bundle state) {

    }

    @Override
    protected void onRestoreState(Bundle savedState) {

    }

    /**
     * Adds a LoadingFragment into R.id.tab_registration_container and keeps it in the field so
     * closeLoadingFragment can remove it; commitAllowingStateLoss lets this run even after the
     * activity has saved its state.
     */
    private void preExecute() {
        // Display proceed fragment.
        loadingFragment = new LoadingFragment();

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.tab_registration_container
                , loadingFragment, "loading_fragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void closeLoadingFragment() {
        // Removes the loader only while it is visible, so a call before preExecute, or a repeated
        // close, does nothing.
        if (loadingFragment != null && loadingFragment.isVisible()) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.remove(loadingFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
}
