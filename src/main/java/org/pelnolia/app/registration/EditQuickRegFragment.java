/*
 * Lets the user review and delete saved quick-registration records. The record list arrives as a
 * serializable argument in onCreate and is shown by a QuickRegAdapter built in onCreateView. When
 * that list is null or empty, an empty-state layout is shown instead. Deleting goes through a
 * confirmation dialog; on confirm the row leaves the adapter and the presenter removes the record
 * from the local database. onResume installs the fragment's toolbar as the action bar, wires its
 * back arrow to pop the back stack and hides the main bottom navigation.
 */
package org.pelnolia.app.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.widget.dialog.DialogTools;

public class EditQuickRegFragment extends StateFragment implements EditQuickRegView, QuickRegAdapter.OnDeleteListener {
    public static final String EXTRA_KEY_QUICK_REG_DATA_LIST = "quick_reg_data_list";
    private List<DoctorDataModel> drDataModelList;
    private Toolbar toolBar;
    private LinearLayout llNoRecord;
    private RecyclerView rvRecord;
    QuickRegAdapter adapter;
    private EditQuickRegPresenter editQuickRegPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The argument must hold an ArrayList of DoctorDataModel; a missing bundle or key
            // leaves the list null, which refreshRegList treats as empty.
            drDataModelList = (ArrayList<DoctorDataModel>)bundle.getSerializable(EXTRA_KEY_QUICK_REG_DATA_LIST);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_quick_reg, container, false);
        toolBar = (Toolbar) view.findViewById(R.id.toolbar);
        llNoRecord = (LinearLayout) view.findViewById(R.id.ll_no_record);
        rvRecord = (RecyclerView) view.findViewById(R.id.rv_record);
        rvRecord.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rvRecord.setLayoutManager(layoutManager);

        // Starts empty so the adapter exists before refreshRegList pushes the argument data into
        // it.
        adapter = new QuickRegAdapter(context, new ArrayList<DoctorDataModel>());
        adapter.setOnDeleteListener(this);
        rvRecord.setAdapter(adapter);
        refreshRegList();
        // Created after the list is drawn but before any delete confirmation can call it.
        editQuickRegPresenter = new EditQuickRegPresenter(EditQuickRegFragment.this, context);
        return view;
    }

    /**
     * Nothing is saved or restored here; on recreation the list is read again from the fragment
     * arguments in onCreate.
     */
    @Override
    protected void onRestoreState(Bundle savedState) {

    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Toolbar setup runs only for an AppCompatActivity host, and the cast further down assumes
        // that host is MainActivity.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) context;
            appCompatActivity.setSupportActionBar(toolBar);
            TextView title = (TextView) toolBar.findViewById(R.id.title);
            title.setText("編輯快捷紀錄");
            appCompatActivity.getSupportActionBar().setTitle("");
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            appCompatActivity.getSupportActionBar().setHomeButtonEnabled(true);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            //隱藏主畫面Navigation
            ((MainActivity) context).hideBottomNavigation();

        }
    }

    private void refreshRegList() {
        // Null and empty lists get the same empty-state layout; only a non-empty list reaches the
        // adapter.
        if (drDataModelList == null || drDataModelList.isEmpty()) {
            llNoRecord.setVisibility(View.VISIBLE);
            rvRecord.setVisibility(View.GONE);
        }
        else {
            llNoRecord.setVisibility(View.GONE);
            rvRecord.setVisibility(View.VISIBLE);
            adapter.refreshData(drDataModelList);
        }
    }

    @Override
    public void onDeleteReg(DoctorDataModel doctorDataModel, final int position) {
        DialogTools.showConfirmDeleteDialog(
                getFragmentManager(),
                "確定刪除牌卡嗎？",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is removed from the adapter first, then the database delete runs
                        // for the same record object.
                        adapter.deleteReg(position);
                        editQuickRegPresenter.removeRegHistory(doctorDataModel);
                    }
                },
                null
        );
    }


    /**
     * Also used by the toolbar navigation arrow; pops this fragment off the back stack.
     */
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }
}
