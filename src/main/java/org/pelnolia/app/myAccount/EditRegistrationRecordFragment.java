/*
 * Shows local registration records in an editable list and deletes one after the user confirms in
 * a dialog. Expired and unexpired records from the arguments are merged in onCreate, unexpired
 * first, and handed to the adapter. A tap on a row's close button reaches the fragment, which has
 * the presenter show the dialog. On confirmation the record leaves the merged and source lists,
 * the presenter pushes the list back through EditRegistrationRecordView to redraw it, and then
 * deletes the stored entry.
 */
package org.pelnolia.app.myAccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.util.ToastUtils;
import org.pelnolia.app.widget.dialog.DialogTools;

public class EditRegistrationRecordFragment extends StateFragment implements EditRegistrationRecordView{

    private final static String TAG = EditRegistrationRecordFragment.class.getName();

    private ArrayList<RegistrationRecord> mExpiredRecord;
    private ArrayList<RegistrationRecord> mUnexpiredRecord;

    private EditRegistrationRecordRecyclerViewAdapter adapter;
    private EditRegistrationRecordPresenter editRegistrationRecordPresenter;

    /**
     * Merged list the adapter shows, unexpired records first; null if no arguments were supplied.
     */
    private List<Object> recordArrayList;

    private RecyclerView rvRecord;
    private LinearLayout llNoRecord;
    private Toolbar toolBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if(args != null){
            mExpiredRecord = (ArrayList<RegistrationRecord>)args.getSerializable("reg_expired_data_list");
            mUnexpiredRecord = (ArrayList<RegistrationRecord>)args.getSerializable("reg_unexpired_data_list");

            recordArrayList = new ArrayList<>();
            recordArrayList.addAll(mUnexpiredRecord);
            recordArrayList.addAll(mExpiredRecord);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_registration_record, container, false);
        toolBar = view.findViewById(R.id.toolbar);
        llNoRecord = view.findViewById(R.id.ll_no_record);

        rvRecord = view.findViewById(R.id.rv_record);
        rvRecord.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rvRecord.setLayoutManager(layoutManager);

        adapter = new EditRegistrationRecordRecyclerViewAdapter(context, recordArrayList);
        // The callback already receives a RegistrationRecord, so every tapped row goes through the
        // confirm dialog.
        adapter.setOnCheckedChangeListener(new EditRegistrationRecordRecyclerViewAdapter.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RegistrationRecord registrationRecord) {
                // Runs only when the dialog's confirm action is taken; the presenter field is read
                // then, after it is assigned below.
                editRegistrationRecordPresenter.showConfirmDeleteRecordDialog("刪除記錄不會取消掛號\n仍可於預定時間前往報到", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.showToast(getActivity(), "刪除紀錄", Toast.LENGTH_SHORT);

                        // Removes the first element equal to the record.
                        recordArrayList.remove(registrationRecord);
                        // Keep the argument lists in step so a recreated fragment rebuilds without it.
                        mUnexpiredRecord.remove(registrationRecord);
                        mExpiredRecord.remove(registrationRecord);
                        editRegistrationRecordPresenter.upDateRegAdapterData(recordArrayList);
                        editRegistrationRecordPresenter.removeRegHistoryDB(registrationRecord);

                        refreshRegList();
                    }
                });
            }
        });
        rvRecord.setAdapter(adapter);

        // Must follow the adapter and view lookups, since the update call returns through
        // upDateRegAdapter into refreshRegList, which uses both.
        editRegistrationRecordPresenter = new EditRegistrationRecordPresenter(this, context);
        editRegistrationRecordPresenter.upDateRegAdapterData(recordArrayList);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Toolbar setup repeats on every resume and needs an AppCompatActivity host; the text goes
        // in the custom title view and the action bar's own title is blanked.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            activity.setSupportActionBar(toolBar);
            TextView tvToolbarTitle = (TextView) toolBar.findViewById(R.id.title);
            tvToolbarTitle.setText("編輯本機紀錄");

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
    public void onPause() {
        super.onPause();
    }

    public void onBackPressed(){
        getFragmentManager().popBackStack();
    }

    private void refreshRegList(){
        // When the list is null or empty the placeholder replaces the RecyclerView, and the
        // adapter keeps its old data, hidden from view.
        if(recordArrayList == null || recordArrayList.isEmpty()){
            llNoRecord.setVisibility(View.VISIBLE);
            rvRecord.setVisibility(View.GONE);
        }else{
            llNoRecord.setVisibility(View.GONE);
            rvRecord.setVisibility(View.VISIBLE);

            adapter.refreshData(recordArrayList);
        }
    }



    /**
     * Nothing is kept across state saves; the lists are read again from the arguments in onCreate.
     */
    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    /**
     * Stores the list reference from the presenter and redraws.
     */
    @Override
    public void upDateRegAdapter(List<Object> list) {
        this.recordArrayList = list;
        refreshRegList();
    }

    /**
     * Delegates to the shared dialog helper, passing null as its last argument.
     */
    @Override
    public void showConfirmDeleteRecordDialog(String messagePrefix, View.OnClickListener listener) {
        DialogTools.showConfirmDeleteRecordDialog(getFragmentManager(), messagePrefix, listener, null);
    }
}
