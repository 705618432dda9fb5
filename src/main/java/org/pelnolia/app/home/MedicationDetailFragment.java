/*
 * Shows one patient's medication reminders. On view creation it raises a loading overlay and asks
 * MedicationDetailPresenter to load reminders for the patient in the TasksBean from its arguments;
 * the presenter answers through MedicationDetailView to fill two lists. The horizontal list holds
 * one chip per reminder time. Tapping or long-pressing chips edits selectReminderList and asks the
 * presenter to rebuild the vertical list for just those times, or for all times when none is
 * chosen. The vertical list is a flat mix of time headers, cost-name headers and medicines built
 * by applyDataToList. Alert-time edits go through a dialog whose result returns in
 * onActivityResult, and deleting hides the patient's data and returns home.
 */
package org.pelnolia.app.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pelnolia.app.DummyWebViewActivity;
import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.inquire.medicine.MedReminderModel;
import org.pelnolia.app.inquire.medicine.MedicineRemindDialogFragment;
import org.pelnolia.app.inquire.medicine.PatientMedModel;
import org.pelnolia.app.network.api.home.HomeGetTasks;
import org.pelnolia.app.util.ToastUtils;
import org.pelnolia.app.widget.LoadingFragment;
import org.pelnolia.app.widget.dialog.DialogTools;

public class MedicationDetailFragment extends StateFragment implements MedicationDetailAdapter.OnItemClickListener, MedicationDetailView, ReminderSectionAdapter.OnItemClickListener, ReminderSectionAdapter.OnItemLongClickListener {

    /**
     * Request code that ties the alert-time dialog's result to onActivityResult; onItemClick sets
     * it as the dialog's target request code.
     */
    public static final int REQUEST_CODE_OK = 111;
    /**
     * Argument key under which the caller stores the serialized TasksBean; onCreate reads it back.
     */
    public static final String INTENT_KEY_Data = "home_tasks_bean";
    private Toolbar toolBar;
    private RecyclerView rvMedicineRemindInfo;
    private RecyclerView rvReminderSection;
    private MedicationDetailAdapter adapter;
    private ReminderSectionAdapter reminderSectionAdapter;
    /**
     * Flat rows for the medicine list, mixing ReminderModel headers, String cost-name headers and
     * PatientMedModel items in display order.
     */
    private List<Object> dataBean;
    /**
     * Reminder times, one per loaded group, that feed the time chips.
     */
    private List<String> reminderList;
    /**
     * Times the user has picked on the chips; the presenter sorts this list in place and filters
     * by it.
     */
    private List<String> selectReminderList;
    private TextView tvTitleDoctorInfo;
    private HomeGetTasks.Result.DataBean.TasksBean tasksBean;
    private MedicationDetailPresenter medicationDetailPresenter;
    private LoadingFragment loadingFragment;
    private ImageView ivMore;
    /**
     * Times mapped to their medicines, kept from the last full load so chip filtering can be
     * redone without querying again.
     */
    private Map<String, List<PatientMedModel>> reminderMap;
    private String patientName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments tasksBean stays null, and onCreateView then fails when it reads
            // the patient ID, so callers must supply it.
            tasksBean = (HomeGetTasks.Result.DataBean.TasksBean) bundle.getSerializable(INTENT_KEY_Data);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_medication_detail, container, false);
        toolBar = view.findViewById(R.id.toolbar);
        rvMedicineRemindInfo = view.findViewById(R.id.rv_medicine_remind_info);
        rvReminderSection = view.findViewById(R.id.rv_reminder_section);

        tvTitleDoctorInfo = view.findViewById(R.id.tv_title_doctor_info);
        // 點擊'更多'彈出刪除選單
        ivMore = view.findViewById(R.id.iv_more);
        ivMore.setVisibility(View.VISIBLE);
        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(context, v);
                popupMenu.getMenuInflater().inflate(R.menu.menu_delete, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_delete:
                                String message = "關閉後，首頁將不顯示用藥提醒喔！";
                                // The confirm handler hides the patient's medicine data; the
                                // presenter then sends DB_DELETE_DATA, which ends in
                                // backToHomepage.
                                DialogTools.showDeleteTaskDialog(getFragmentManager(), message, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                medicationDetailPresenter.hidedMedicineData(tasksBean.getMedicineTask_info().patientID);
                                                ToastUtils.showToast(context,"刪除通知",0);
                                            }
                                        },
                                        null);

                                return true;

                            default:
                                return false;
                        }
                    }
                });
                popupMenu.show();
            }
        });

        // 給藥提醒
        adapter = new MedicationDetailAdapter(context, new ArrayList<>());
        adapter.setOnItemClickListener(this);
        rvMedicineRemindInfo.setHasFixedSize(false);
        rvMedicineRemindInfo.setNestedScrollingEnabled(false);
        rvMedicineRemindInfo.setLayoutManager(new LinearLayoutManager(getContext()));
        rvMedicineRemindInfo.setAdapter(adapter);

        // 給藥時間篩選
        reminderSectionAdapter = new ReminderSectionAdapter(context, new ArrayList<>());
        reminderSectionAdapter.setOnItemClickListener(this);
        reminderSectionAdapter.setOnItemLongClickListener(this);
        rvReminderSection.setHasFixedSize(false);
        rvReminderSection.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Horizontal so the time chips sit in one row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvReminderSection.setLayoutManager(linearLayoutManager);
        rvReminderSection.setClipToPadding(false);
        rvReminderSection.setAdapter(reminderSectionAdapter);

        medicationDetailPresenter = new MedicationDetailPresenter(this, context);
        // The overlay goes up before the load, and setInitData or showDialog removes it.
        preExecute();
        // Needs tasksBean and its medicine task info; the presenter answers about 500 ms later on
        // the main thread through setInitData.
        medicationDetailPresenter.loadReminderData(tasksBean.getMedicineTask_info().getPatientID());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Toolbar setup runs only when hosted by an AppCompatActivity, and the cast further down
        // also requires that host to be MainActivity.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity compatActivity = (AppCompatActivity) context;
            // Redone on every resume, so the action bar points at this fragment's toolbar whenever
            // it comes to the front.
            compatActivity.setSupportActionBar(toolBar);
            // The default title is blanked because the text goes into the toolbar's own title
            // TextView instead.
            compatActivity.getSupportActionBar().setTitle("");
            TextView tvTitle = toolBar.findViewById(R.id.title);
            tvTitle.setText("用藥詳細");
            compatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            compatActivity.getSupportActionBar().setHomeButtonEnabled(true);

            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            ((MainActivity) context).hideBottomNavigation();
        }
    }

    public void onBackPressed() {
        // Pops the top back-stack transaction of this fragment's manager; the toolbar's up arrow
        // calls it.
        getFragmentManager().popBackStack();
    }

    @Override
    public void setInitData(List<MedReminderModel> reminderModelList, Map<String, List<PatientMedModel>> reminderMap) {
        this.reminderMap = reminderMap;
        selectReminderList = new ArrayList<>();
        dataBean = new ArrayList<>();
        reminderList = new ArrayList<>();

        if (reminderModelList != null) {
            applyDataToList(reminderModelList);
            reminderSectionAdapter.refreshData(reminderList);
            // A new adapter is built on dataBean instead of refreshing the empty one made in
            // onCreateView.
            adapter = new MedicationDetailAdapter(context, dataBean);
            adapter.setOnItemClickListener(this);
            rvMedicineRemindInfo.setAdapter(adapter);
        }

        if (tasksBean != null) {
            // Reads as the patient name, then 有, the task count and 科用藥.
            tvTitleDoctorInfo.setText(String.format("%s有%s科用藥", tasksBean.getMedicineTask_info().getPatientName(), tasksBean.getMedicineTask_info().getTaskCount()));
        }

        // Ends the overlay raised by preExecute, both for the first load and for the reload after
        // an alert-time edit.
        closeLoadingFragment();
    }

    @Override
    public void updateRecyclerView(List<MedReminderModel> reminderModelList) {
        dataBean = new ArrayList<>();
        reminderList = new ArrayList<>();

        if (reminderModelList != null) {
            applyDataToList(reminderModelList);
            adapter.refreshData(dataBean);
        }
    }

    @Override
    public void backToHomepage() {
        // Replaces the home tab container with a fresh HomeFragment tagged home_fragment and
        // records the swap on the back stack.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(org.pelnolia.app.R.id.tab_home_container, new HomeFragment(), "home_fragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void showDialog(String title, String content, String okBtnTitle) {
        // The overlay removal is posted to the calling thread's looper, so it runs after this
        // method has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                closeLoadingFragment();
            }
        });
        DialogTools.showCustomDialog(context, getFragmentManager(), title, content, okBtnTitle, false);
    }

    /**
     * Nothing is saved or restored; after re-creation the state comes only from the arguments and
     * a new load.
     */
    @Override
    protected void onSaveState(Bundle state) {
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results from the alert-time dialog started in onItemClick are handled; any other
        // result is ignored.
        if (requestCode == REQUEST_CODE_OK && resultCode == Activity.RESULT_OK) {
            // The overlay goes up here and is removed by setInitData once the presenter reloads
            // after saving.
            preExecute();
            int selectPos = data.getIntExtra("key_medicine_select_pos", 0);
            String strAlertTime = data.getStringExtra("key_alert_time");
            String strPreData = data.getStringExtra("key_medicine_pre_remind_time");
            PatientMedModel medicineData = data.getParcelableExtra("key_medicine_data");
            if (medicineData != null) {
                // Only the new alert time is copied onto the returned medicine before the
                // presenter rewrites it in the local database and reschedules it.
                medicineData.setAlertTime(strAlertTime);
                medicationDetailPresenter.updateMedicineAlertTime(medicineData);
            }
        }
    }

    @Override
    public void onItemClick(View itemView, PatientMedModel dataBean, int pos) {
        // The keys here match the ones onActivityResult reads back, and the target fragment sends
        // the dialog's result to this fragment with REQUEST_CODE_OK.
        if (itemView.getId() == R.id.rl_remind) {
            FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
            MedicineRemindDialogFragment editNameDialogFragment = new MedicineRemindDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("key_medicine_name", dataBean.getMedName());
            bundle.putString("key_medicine_frequency", dataBean.getFrequency());
            bundle.putString("key_alert_time", dataBean.getAlertTime());
            bundle.putInt("key_medicine_select_pos", pos);
            bundle.putString("key_medicine_pre_remind_time", dataBean.getRemindTime());
            bundle.putParcelable("key_medicine_data", dataBean);
            editNameDialogFragment.setTargetFragment(MedicationDetailFragment.this, REQUEST_CODE_OK);
            editNameDialogFragment.setArguments(bundle);
            editNameDialogFragment.show(fm, "Dialog");
        }

        if (itemView.getId() == R.id.rl_medicine_name) {
            // Opens the medicine's content URL in a web view screen with an empty title.
            Intent intent = new Intent(getActivity(), DummyWebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", dataBean.getContentUrl());
            bundle.putString("title", "");
            bundle.putBoolean("show_exit", true);
            bundle.putBoolean("close_connection", true);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(View itemView, int pos, String strReminderName) {
        if (itemView.getId() == R.id.cd_symptom) {
            if (selectReminderList.isEmpty()) {
                selectReminderList.add(strReminderName);
                ((CardView) itemView).setCardBackgroundColor(getContext().getResources().getColor(R.color.warm_yellow));

                medicationDetailPresenter.updateReminderRecyclerview(reminderMap, selectReminderList);

            } else {
                selectReminderList.clear();
                ((CardView) itemView).setCardBackgroundColor(getContext().getResources().getColor(R.color.light_yellow));

                medicationDetailPresenter.updateReminderRecyclerview(reminderMap, selectReminderList);
                // The whole chip list is rebound so that chips other than the tapped one are
                // redrawn too.
                reminderSectionAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLongItemClick(View itemView, int pos, String strReminderName) {
        if (itemView.getId() == R.id.cd_symptom) {
            if (!selectReminderList.contains(strReminderName)) {
                selectReminderList.add(strReminderName);
                ((CardView) itemView).setCardBackgroundColor(getContext().getResources().getColor(R.color.warm_yellow));
                medicationDetailPresenter.updateReminderRecyclerview(reminderMap, selectReminderList);

            } else {
                selectReminderList.remove(strReminderName);
                ((CardView) itemView).setCardBackgroundColor(getContext().getResources().getColor(R.color.light_yellow));
                medicationDetailPresenter.updateReminderRecyclerview(reminderMap, selectReminderList);

            }
        }

    }

    /**
     * Flattens the groups into dataBean. When a group's time differs from the previous group's, it
     * adds a ReminderModel header with the time and that group's medicine count. For each medicine
     * it adds a cost-name String whenever the cost name differs from the one just before it, then
     * the medicine itself. Example: time 8 with A (cost X), B (cost X), C (cost Y) gives
     * [ReminderModel(8, 3), X, A, B, Y, C]. Equal cost names merge only when adjacent, and
     * strCostName restarts for each group.
     */
    private void applyDataToList(List<MedReminderModel> reminderModelList) {
        String strReminderTime = "";
        for (int i = 0; i < reminderModelList.size(); i++) {
            if(!strReminderTime.equals(reminderModelList.get(i).getRemindTime())) {
                dataBean.add(new ReminderModel(reminderModelList.get(i).getRemindTime(), String.valueOf((reminderModelList.get(i).getPatientMedModels()).size())));
                strReminderTime = reminderModelList.get(i).getRemindTime();
            }
            reminderList.add(reminderModelList.get(i).getRemindTime());
            String strCostName = "";
            for (int j = 0; j < reminderModelList.get(i).getPatientMedModels().size(); j++) {
                if (!strCostName.equals(reminderModelList.get(i).getPatientMedModels().get(j).getCostName())) {
                    dataBean.add(reminderModelList.get(i).getPatientMedModels().get(j).getCostName());
                    strCostName = reminderModelList.get(i).getPatientMedModels().get(j).getCostName();
                }
                dataBean.add(reminderModelList.get(i).getPatientMedModels().get(j));
            }
        }
    }

    /**
     * Adds a LoadingFragment into the same container as this fragment so that it covers it;
     * commitAllowingStateLoss lets the add go through even after the activity has saved its state.
     */
    private void preExecute() {
        loadingFragment = new LoadingFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(getId(), loadingFragment, "loading_fragment");
        transaction.commitAllowingStateLoss();
    }

    private void closeLoadingFragment() {
        // Acts only when the overlay exists and is visible; otherwise nothing is removed.
        if (loadingFragment != null && loadingFragment.isVisible()) {
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                FragmentTransaction loadingFragmentTransaction = fm.beginTransaction();

                loadingFragmentTransaction.remove(loadingFragment);
                loadingFragmentTransaction.commitAllowingStateLoss();
            }
        }
    }
}
