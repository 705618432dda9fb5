/*
 * Lists the signed-in user's saved patient profiles, lets the user delete one after a confirm
 * dialog, and opens InsertPatientFragment to add one. ManagePatientPresenter reads and deletes
 * rows on worker threads and hands the list back through upDateManagePatientAdapter.
 * refreshPatientList then swaps between the list and the empty-state layout. After a successful
 * insert, the child fragment calls onActivityResult with a refresh flag, which triggers a new
 * query.
 */
package org.pelnolia.app.myAccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.widget.dialog.DialogTools;

public class ManagePatientFragment extends StateFragment implements ManagePatientView {
    private static final String TAG = ManagePatientFragment.class.getName();

    /**
     * Boolean extra the insert screen sets to true to ask this screen to reload from the database.
     */
    public static final String INTENT_KEY_REFRESH_PATIENT = "refresh_patient";

    private ManagePatientPresenter managePatientPresenter;

    private Toolbar toolBar;
    private LinearLayout llNoPatient;
    private RecyclerView rvPatient;
    private PatientProfileRecyclerViewAdapter adapter;
    private Button btnInsert;

    private ArrayList<PatientProfile> profileArrayList;
    /**
     * Request code the insert screen is given, checked in onActivityResult.
     */
    public static final int REQ_CODE_INSERT_PATIENT = 32;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_patient, container, false);
        managePatientPresenter = new ManagePatientPresenter(this, context);

        toolBar = view.findViewById(R.id.toolbar);

        llNoPatient = view.findViewById(R.id.ll_no_patient);

        rvPatient = view.findViewById(R.id.rv_patient);
        // Starts empty; each query result replaces this reference with the presenter's list.
        profileArrayList = new ArrayList<>();
        adapter = new PatientProfileRecyclerViewAdapter(context, profileArrayList);
        adapter.setOnCheckedChangeListener(new PatientProfileRecyclerViewAdapter.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(PatientProfile patientData) {
                // The row is deleted only when the confirm button is pressed; the null cancel
                // listener leaves it in place.
                DialogTools.showConfirmDeleteDialog(getParentFragmentManager(), String.format("是否確認刪除\n「%s」的資料？", patientData.getPatientName()),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                managePatientPresenter.removePatientDB(patientData);
                            }
                        }, null);
            }
        });
        rvPatient.setAdapter(adapter);
        rvPatient.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        rvPatient.setLayoutManager(linearLayoutManager);

        btnInsert = view.findViewById(R.id.btn_insert);
        btnInsert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag lookup stops a second insert screen from being added while one is
                // already present.
                final InsertPatientFragment fragment = (InsertPatientFragment) getParentFragmentManager().findFragmentByTag("insert_patient_fragment");
                if (null == fragment) {
                    InsertPatientFragment nextFragment = new InsertPatientFragment();
                    // Makes this fragment the target, so InsertPatientFragment's success handler
                    // reports here.
                    nextFragment.setTargetFragment(ManagePatientFragment.this, ManagePatientFragment.REQ_CODE_INSERT_PATIENT);
                    FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
                    // add keeps this fragment underneath, and addToBackStack lets the insert
                    // screen's popBackStack return to it.
                    fragmentTransaction.add(R.id.my_account_container, nextFragment, "insert_patient_fragment");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });

        // Loads the list each time the view is created; the result arrives later through
        // upDateManagePatientAdapter.
        managePatientPresenter.queryPatientDB();
        return view;
    }

    private void refreshPatientList() {
        // A null or empty list shows the empty-state layout and hides the RecyclerView.
        if (profileArrayList != null && !profileArrayList.isEmpty()) {
            llNoPatient.setVisibility(View.GONE);
            rvPatient.setVisibility(View.VISIBLE);
            adapter.refreshData(profileArrayList);
        } else {
            llNoPatient.setVisibility(View.VISIBLE);
            rvPatient.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (context instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) context;
            appCompatActivity.setSupportActionBar(toolBar);
            appCompatActivity.getSupportActionBar().setTitle("");
            TextView toolBarTitle = toolBar.findViewById(R.id.title);
            // The visible title is the custom TextView inside the toolbar; the action bar's own
            // title is blanked just above.
            toolBarTitle.setText("親友管理");
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            appCompatActivity.getSupportActionBar().setHomeButtonEnabled(true);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    public void onBackPressed() {
        getParentFragmentManager().popBackStack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_INSERT_PATIENT && resultCode == Activity.RESULT_OK) {
            // A missing flag counts as false, so no requery happens.
            boolean isRefresh = data.getBooleanExtra(INTENT_KEY_REFRESH_PATIENT, false);

            if (isRefresh)
                managePatientPresenter.queryPatientDB();
        }
    }

    @Override
    public void upDateManagePatientAdapter(ArrayList<PatientProfile> list) {
        // Keeps the latest list so refreshPatientList can decide which layout to show.
        profileArrayList = list;
        refreshPatientList();
        adapter.refreshData(list);
    }
}
