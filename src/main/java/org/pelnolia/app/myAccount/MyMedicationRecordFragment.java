/*
 * Shows the user's medication records in two groups: records still in force first, then expired
 * ones after a divider, with an empty-state view when there are none. onCreateView builds the
 * views and asks MyMedicationRecordPresenter to load the data. The presenter later calls
 * loadMedicationRecord on the main thread, which builds the mixed list, creates the adapter and
 * switches the empty state. Tapping a record opens the medicine bag result screen for it. Unless
 * the screen was opened from the hospital source, an edit link opens EditRecordFragment with both
 * record lists. Both of these navigations replace the current screen and are added to the back
 * stack.
 */
package org.pelnolia.app.myAccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.inquire.medicine.InquireMedicineBagResultFragment;
import org.pelnolia.app.network.api.inquire.MedicineRemind;

public class MyMedicationRecordFragment extends StateFragment implements MyMedicationRecordView, MedicationRecordAdapter.OnCheckedChangeListener {
    private static final String TAG = MyMedicationRecordFragment.class.getName();
    private RelativeLayout rlRecordTitle;
    private TextView tvRecordTitle;
    private LinearLayout llNoRecord;
    private RecyclerView rvRecord;
    private Toolbar toolBar;
    private MedicationRecordAdapter adapter;
    /**
     * Holds the unexpired records, then a single true marker, then the expired records. The
     * adapter treats the marker as a divider row.
     */
    private ArrayList<Object> recordArrayList;
    /**
     * Kept so that the edit screen can receive both lists. Both stay null until the presenter
     * delivers data.
     */
    private List<MedicationRecord> mUnexpiredRecord;
    private List<MedicationRecord> mExpiredRecord;
    private TextView tvEditRecord;
    private MyMedicationRecordPresenter myMedicationRecordPresenter;
    private boolean isSourceFromHospital;

    public MyMedicationRecordFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before this fragment is created. A missing flag defaults to false,
        // which gives the non-hospital view with the edit link.
        isSourceFromHospital = getArguments().getBoolean(MyAccountActivity.EXTRA_KEY_SOURCE_FROM_HOSPITAL, false);
    }

    @Override
    protected void onSaveState(Bundle state) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_medication_record, container, false);
        this.toolBar = rootView.findViewById(R.id.toolbar);
        this.rlRecordTitle = rootView.findViewById(R.id.rl_record_title);
        this.tvRecordTitle = rootView.findViewById(R.id.tv_record_title);
        this.llNoRecord = rootView.findViewById(R.id.ll_no_record);
        this.rvRecord = rootView.findViewById(R.id.rv_record);
        this.tvEditRecord = rootView.findViewById(R.id.tv_edit_record);

        this.rvRecord.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.context);
        this.rvRecord.setLayoutManager(mLayoutManager);

        // From the hospital source the title changes and editing is not offered.
        if (isSourceFromHospital) {
            tvRecordTitle.setText("您近期的用藥紀錄");
            tvEditRecord.setVisibility(View.GONE);
        } else {
            tvRecordTitle.setText("近期的用藥紀錄");
            tvEditRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment newFragment = new EditRecordFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(MyAccountActivity.EXTRA_KEY_SOURCE_FROM_HOSPITAL, isSourceFromHospital);
                    // The lists are passed as Serializable, so their runtime type must be
                    // serializable. The ArrayLists built by the presenter are.
                    bundle.putSerializable(MyAccountActivity.EXTRA_KEY_REG_UNEXPIRED_DATA_LIST, (Serializable) mUnexpiredRecord);
                    bundle.putSerializable(MyAccountActivity.EXTRA_KEY_REG_EXPIRED_DATA_LIST, (Serializable) mExpiredRecord);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    newFragment.setArguments(bundle);
                    ft.replace(R.id.my_account_container, newFragment, MyAccountActivity.TAG_EDIT_REGISTRATION_RECORD_FRAGMENT);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            });
        }

        // The query runs on a background thread and reports back through loadMedicationRecord,
        // which uses the views found above.
        myMedicationRecordPresenter = new MyMedicationRecordPresenter(this, context);
        myMedicationRecordPresenter.queryMedicationRecord();

        return rootView;
    }

    private void refreshPatientList() {
        // A list holding only one true entry means both groups were empty and only the divider
        // remains. For example, zero unexpired and zero expired records give size 1 and the empty
        // state. One expired record gives size 2 and shows the list.
        if (recordArrayList.size() == 1 && recordArrayList.contains(true)) {
            llNoRecord.setVisibility(View.VISIBLE);
            rvRecord.setVisibility(View.GONE);
            rlRecordTitle.setVisibility(View.GONE);
        } else {
            llNoRecord.setVisibility(View.GONE);
            rvRecord.setVisibility(View.VISIBLE);
            rlRecordTitle.setVisibility(View.VISIBLE);
            adapter.refreshData(recordArrayList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Installed as the activity's action bar on every resume, with an empty title and an up
        // arrow that pops the back stack.
        if (this.context instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) this.context;
            appCompatActivity.setSupportActionBar(this.toolBar);
            appCompatActivity.getSupportActionBar().setTitle("");
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            appCompatActivity.getSupportActionBar().setHomeButtonEnabled(true);
            this.toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onBackPressed() {
        // Pops the most recent back stack entry, returning to the screen that added this one.
        this.getFragmentManager().popBackStack();
    }

    @Override
    public void loadMedicationRecord(List<MedicationRecord> unexpiredRecord, List<MedicationRecord> expiredRecord) {
        mUnexpiredRecord = unexpiredRecord;
        mExpiredRecord = expiredRecord;
        // A new adapter is built on every delivery. refreshPatientList copies the list into it
        // before it is attached to the RecyclerView.
        recordArrayList = new ArrayList<Object>();
        recordArrayList.addAll(unexpiredRecord);
        recordArrayList.add(true);
        recordArrayList.addAll(expiredRecord);
        adapter = new MedicationRecordAdapter(this.context, recordArrayList, isSourceFromHospital);
        adapter.setOnCheckedChangeListener(this);

        refreshPatientList();
        rvRecord.setAdapter(adapter);
    }

    @Override
    public void onCheckedChanged(MedicationRecord medicationRecord) {
        // Parses the record's stored JSON into the result object that the next screen reads from
        // its arguments.
        MedicineRemind.Result medicineRemindResult = new Gson().fromJson(medicationRecord.getMedJson(), MedicineRemind.Result.class);

        Fragment newFragment = new InquireMedicineBagResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("seleted_patient_id", medicationRecord.getPatientId());
        bundle.putString("seleted_patient_name", medicationRecord.getPatientName());
        bundle.putString("key_medicine_number", medicationRecord.getMedicineNumber());
        bundle.putParcelable("medicine_remind_result", medicineRemindResult);

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        newFragment.setArguments(bundle);
        // Uses the id of the container that holds this fragment's view, so the view must exist
        // when a record is tapped.
        fragmentTransaction.replace(((ViewGroup) getView().getParent()).getId(), newFragment, "inquire_medicineBag_result_fragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
