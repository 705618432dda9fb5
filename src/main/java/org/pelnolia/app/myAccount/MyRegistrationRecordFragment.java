/*
 * Lists registration records in a RecyclerView, with upcoming ones first and past ones after. When
 * the view is created it adds a loading overlay, builds the presenter and starts its query. The
 * presenter later calls upDateRegistrationRecordAdapter on the main thread, which flattens both
 * lists into recordArrayList with a Boolean marker between them, builds a fresh adapter, switches
 * between the list and the empty-state views, and removes the overlay. The source_from_hospital
 * argument picks the title text and hides the edit link and hint. The edit link hands both stored
 * lists to EditRegistrationRecordFragment.
 */
package org.pelnolia.app.myAccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.util.ToastUtils;
import org.pelnolia.app.widget.LoadingFragment;

public class MyRegistrationRecordFragment extends StateFragment implements MyRegistrationRecordView {

    private final static String TAG = MyRegistrationRecordFragment.class.getName();

    private RecyclerView rvRecord;
    private RegistrationRecordRecyclerViewAdapter adapter;
    private LoadingFragment loadingFragment;

    private Toolbar toolBar;

    private RelativeLayout rlRecordTitle;
    private TextView tvRecordTitle;
    private TextView tvEditRecord;
    private LinearLayout llNoRecord;
    private ConstraintLayout clHint;

    /**
     * Mixed list fed to the adapter: RegistrationRecord items, then a Boolean true marker, then
     * more records; it is rebuilt on each presenter callback.
     */
    private ArrayList<Object> recordArrayList;
    private MyRegistrationRecordPresenter myRegistrationRecordPresenter;
    /**
     * Read once in onCreate from the arguments; it later decides the title, the edit link and hint
     * visibility, and it is passed to every adapter built here.
     */
    private boolean isSourceFromHospital;
    /**
     * Lists kept from the last presenter callback; they are null until it arrives and are
     * forwarded unchanged to the edit screen.
     */
    private ArrayList<RegistrationRecord> mUnexpiredRecord;
    private ArrayList<RegistrationRecord> mExpiredRecord;

    @Override
    protected void onSaveState(@Nullable Bundle outState) {
    }

    @Override
    protected void onRestoreState(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments Bundle; a missing key falls back to false.
        isSourceFromHospital = getArguments().getBoolean("source_from_hospital", false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_registration_record, container, false);
        toolBar = view.findViewById(R.id.toolbar);
        rlRecordTitle = view.findViewById(R.id.rl_record_title);
        tvRecordTitle = view.findViewById(R.id.tv_record_title);
        tvEditRecord = view.findViewById(R.id.tv_edit_record);
        llNoRecord = view.findViewById(R.id.ll_no_record);
        rvRecord = view.findViewById(R.id.rv_record);
        clHint = view.findViewById(R.id.cl_hint);

        // Tells the RecyclerView that adapter changes never alter its own size, so it can skip
        // re-measuring itself.
        rvRecord.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rvRecord.setLayoutManager(layoutManager);

        // From the hospital flow the title differs and there is no edit link or hint; otherwise
        // the edit link is shown and wired up.
        if (isSourceFromHospital) {
            tvRecordTitle.setText("您近期的掛號紀錄");
            tvEditRecord.setVisibility(View.GONE);
            clHint.setVisibility(View.GONE);
        } else {
            tvRecordTitle.setText("近期的掛號紀錄");
            tvEditRecord.setVisibility(View.VISIBLE);
            clHint.setVisibility(View.VISIBLE);
            tvEditRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditRegistrationRecordFragment editRegistrationRecordFragment = new EditRegistrationRecordFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("source_from_hospital", isSourceFromHospital);
                    // Both lists are Serializable RegistrationRecord lists; if the link is tapped
                    // before the query callback, both are still null.
                    bundle.putSerializable("reg_unexpired_data_list", mUnexpiredRecord);
                    bundle.putSerializable("reg_expired_data_list", mExpiredRecord);
                    editRegistrationRecordFragment.setArguments(bundle);
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Replaces this screen inside my_account_container, and adding the transaction
                    // to the back stack lets back navigation return here.
                    fragmentTransaction.replace(R.id.my_account_container, editRegistrationRecordFragment, "edit_registration_record_fragment");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });
        }

        // The overlay goes up before the query starts and is removed in
        // upDateRegistrationRecordAdapter once results arrive.
        preExecute();
        myRegistrationRecordPresenter = new MyRegistrationRecordPresenter(this,
                context);
        // Starts a worker thread and returns at once; results come back later through
        // upDateRegistrationRecordAdapter.
        myRegistrationRecordPresenter.queryRegHistory();

        return view;
    }

    private void setFakeData() {
    }

    private void populateRecyclerView() {
        setFakeData();
        adapter = new RegistrationRecordRecyclerViewAdapter(context, recordArrayList, isSourceFromHospital);
        adapter.setOnCheckedChangeListener(new RegistrationRecordRecyclerViewAdapter.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(int id, RegistrationRecord registrationRecord, Button button) {
                switch (id) {
                    case R.id.btn_add:
                        ToastUtils.showToast(getActivity(), "成功加入至首頁", Toast.LENGTH_SHORT);
                        button.setEnabled(false);
                        button.setText("已加入首頁");
                          break;
                    default:
                        break;
                }
            }
        });
        refreshPatientList();

        rvRecord.setAdapter(adapter);
    }

    /**
     * Uses the adapter field, so the adapter must be built before this runs; with two unexpired
     * records and one expired record the list has four entries, so the list branch is taken.
     */
    private void refreshPatientList() {
        // Only the separator marker present means there are no records at all
        if (recordArrayList.size() == 1 && recordArrayList.contains(true)) {
            llNoRecord.setVisibility(View.VISIBLE);
            clHint.setVisibility(View.GONE);
            rvRecord.setVisibility(View.GONE);
            rlRecordTitle.setVisibility(View.GONE);
        } else {
            llNoRecord.setVisibility(View.GONE);
            rvRecord.setVisibility(View.VISIBLE);
            rlRecordTitle.setVisibility(View.VISIBLE);
            // Restores the hint for the non-hospital flow, undoing the GONE the empty branch sets.
            clHint.setVisibility(isSourceFromHospital ? View.GONE : View.VISIBLE);
            adapter.refreshData(recordArrayList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The toolbar becomes the action bar only when the context is an AppCompatActivity; the
        // title is cleared and the up arrow is shown.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) context;
            appCompatActivity.setSupportActionBar(toolBar);
            appCompatActivity.getSupportActionBar().setTitle("");
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            appCompatActivity.getSupportActionBar().setHomeButtonEnabled(true);

            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The up arrow acts like back and pops the top back stack entry.
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Pops whatever transaction is on top of the fragment manager's back stack; with an empty
     * stack nothing changes.
     */
    public void onBackPressed() {
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStack();
    }

    /**
     * Called by the presenter's main-thread handler. It keeps both lists for the edit link and
     * then rebuilds recordArrayList, so unexpired [A, B] and expired [C] give [A, B, true, C].
     */
    @Override
    public void upDateRegistrationRecordAdapter(ArrayList<RegistrationRecord> unexpiredRecord, ArrayList<RegistrationRecord> expiredRecord) {
        mUnexpiredRecord = unexpiredRecord;
        mExpiredRecord = expiredRecord;
        recordArrayList = new ArrayList<>();
        recordArrayList.addAll(unexpiredRecord);
        // Marker between unexpired and expired records
        recordArrayList.add(true);
        recordArrayList.addAll(expiredRecord);
        // A new adapter is made on every callback, so its listener is set here before it is
        // attached to the RecyclerView.
        adapter = new RegistrationRecordRecyclerViewAdapter(context, recordArrayList, isSourceFromHospital);
        adapter.setOnCheckedChangeListener(new RegistrationRecordRecyclerViewAdapter.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(int id, RegistrationRecord registrationRecord, Button button) {
                switch (id) {
                    case R.id.btn_add:
                        ToastUtils.showToast(getActivity(), "成功加入至首頁", Toast.LENGTH_SHORT);
                        button.setEnabled(false);
                        // Marks the record's uuid in the local database as shown on the home page;
                        // the button was disabled just before, so that row's button cannot fire
                        // again.
                        LocalDBHelper localDBHelper = new LocalDBHelper(context);
                        localDBHelper.updateHomePageSettingToShow(registrationRecord.getUuid());
                        button.setText("已加入首頁");
                        break;
                    default:
                        break;
                }
            }
        });
        // Must follow adapter creation, because the non-empty branch calls refreshData on it.
        refreshPatientList();

        rvRecord.setAdapter(adapter);

        // Closing last keeps the overlay up until the list and empty-state views are settled.
        closeLoadingFragment();
    }

    /**
     * Adds the overlay on top of the shared container without a back stack entry;
     * commitAllowingStateLoss avoids an exception if state was already saved, at the cost of the
     * change being lost on restore.
     */
    private void preExecute() {
        loadingFragment = new LoadingFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.my_account_container, loadingFragment, "loading_fragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Nothing is removed unless the overlay exists and is currently visible, and a null fragment
     * manager is skipped.
     */
    private void closeLoadingFragment() {
        if (loadingFragment != null && loadingFragment.isVisible()) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(loadingFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    interface OnCheckedChangeListener {
        void onCheckedChanged(int id, RegistrationRecord registrationRecord, Button button);
    }
}
