/*
 * Shows one patient's medication reminders as a list, with a switch that turns their notifications
 * on or off. onCreate reads the task from the arguments, and onCreateView binds the views and asks
 * MedicationReminderPresenter to load data. The presenter answers on the main thread through
 * setInitData, which fills the adapter, title and switch. Switch changes go back to the presenter,
 * which stores the flag and calls cleanRecyclerView or reloadRecyclerView. Tapping an item
 * replaces this fragment with MedicationDetailFragment on the back stack.
 */
package org.pelnolia.app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.home.HomeGetTasks;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class MedicationReminderFragment extends StateFragment implements MedicationReminderView, MedicationReminderAdapter.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * INTENT_KEY_Data brings the serialized TasksBean into this fragment; the other two keys carry
     * the tapped model and the patient name into MedicationDetailFragment.
     */
    public static final String INTENT_KEY_Data = "home_tasks_bean";
    public static final String INTENT_KEY_MEDICINE_Data = "home_tasks_medicine_bean";
    public static final String INTENT_KEY_PATIENT_NAME = "home_tasks_patient_name";

    private Toolbar toolBar;
    private RecyclerView rvMedicationRemind;
    private MedicationReminderAdapter adapter;

    private HomeGetTasks.Result.DataBean.TasksBean tasksBean;
    /**
     * Last full list from the presenter, kept so reloadRecyclerView can put it back after
     * cleanRecyclerView has emptied the adapter.
     */
    private List<MedicationReminderModel> dataBeanList;//原始資料
    private TextView tvTitleConsultationTime;
    private MedicationReminderPresenter medicationReminderPresenter;

    private SwitchCompat scMedicine;

    public MedicationReminderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments tasksBean stays null, yet the presenter, the title text, item clicks
        // and the switch handler all dereference it, so callers must pass INTENT_KEY_Data.
        if (getArguments() != null) {
            tasksBean = (HomeGetTasks.Result.DataBean.TasksBean) getArguments().getSerializable(INTENT_KEY_Data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_medication_reminder, container, false);
        toolBar = view.findViewById(R.id.toolbar);
        rvMedicationRemind = view.findViewById(R.id.rv_medication_remind);
        tvTitleConsultationTime = view.findViewById(R.id.tv_title_consultation_time);
        scMedicine = view.findViewById(R.id.sc_medicine);
        scMedicine.setOnCheckedChangeListener(this);

        // The adapter starts empty and is only filled when the presenter calls back into
        // setInitData.
        adapter = new MedicationReminderAdapter(context, new ArrayList<>());
        adapter.setOnItemClickListener(this);
        rvMedicationRemind.setHasFixedSize(false);
        rvMedicationRemind.setNestedScrollingEnabled(false);
        rvMedicationRemind.setLayoutManager(new LinearLayoutManager(getContext()));
        rvMedicationRemind.setAdapter(adapter);

        // Built only after every view is bound: the presenter reads the database at once and posts
        // a main-thread message whose callback writes to the adapter, title and switch.
        medicationReminderPresenter = new MedicationReminderPresenter(this,context);
        medicationReminderPresenter.setInitData(tasksBean);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is set as the action bar on every resume, with an empty title and an up
        // arrow that pops the back stack; the cast to MainActivity means the host must be that
        // activity.
        if (this.context instanceof AppCompatActivity) {

            ((AppCompatActivity) this.context).setSupportActionBar(toolBar);
            ((AppCompatActivity) this.context).getSupportActionBar().setTitle("");
            ((AppCompatActivity) this.context).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) this.context).getSupportActionBar().setHomeButtonEnabled(true);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            ((MainActivity) this.context).hideBottomNavigation();
        }
    }



    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void setInitData(List<MedicationReminderModel> list, String isNotification) {
        // The list is stored even when tasksBean is null, so a later reload or switch change still
        // has it.
        dataBeanList = list;

        if (dataBeanList != null && tasksBean != null) {
            adapter.refreshData(dataBeanList);

            // When the task's patient ID matches the logged-in user ID, a fixed label replaces the
            // patient name; the count is the number of models, so two medicine numbers give 2.
            tvTitleConsultationTime.setText(String.format("%s 目前有%s科用藥",
                    tasksBean.getMedicineTask_info().getPatientID().equals(SharedPreferencesUtils.getUserId(context)) ?
                            "您" :
                            tasksBean.getMedicineTask_info().getPatientName(), dataBeanList.size()));
        }
        // setChecked fires onCheckedChanged only when the state actually changes, and that
        // callback writes the same value back to the database and then reloads or clears the list.
        scMedicine.setChecked(isNotification.equals("Y") ? true : false);
    }

    @Override
    public void cleanRecyclerView() {
        adapter.refreshData(new ArrayList<>());
    }

    @Override
    public void reloadRecyclerView() {
        adapter.refreshData(dataBeanList);
    }

    @Override
    public void onItemClick(View view, MedicationReminderModel data) {
        FragmentManager manager = this.getFragmentManager();
        MedicationDetailFragment medicationDetailFragment = new MedicationDetailFragment();
        Bundle bundle = new Bundle();
        // The tapped model goes over as a Parcelable, so MedicationReminderModel's parcel layout
        // must survive this hand-off.
        bundle.putParcelable(INTENT_KEY_MEDICINE_Data, data);
        bundle.putString(INTENT_KEY_PATIENT_NAME, tasksBean.getMedicineTask_info().patientName);

        medicationDetailFragment.setArguments(bundle);

        FragmentTransaction transaction = manager.beginTransaction();
        // The detail fragment takes over the container that holds this fragment's view, and
        // addToBackStack lets its own popBackStack bring this screen back.
        transaction.replace(((ViewGroup) getView().getParent()).getId(), medicationDetailFragment, "medication_detail_fragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // An empty list stands in for null so the presenter always gets a list to pass to the
        // database update.
        if (dataBeanList == null) {
            dataBeanList = new ArrayList<>();
        }
        medicationReminderPresenter.updateNotification(dataBeanList,isChecked,tasksBean.getMedicineTask_info().patientName);
    }
}
