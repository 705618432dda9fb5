/*
 * Shows a merged, editable list of locally stored records and deletes medication entries after the
 * user confirms in a dialog. Two lists from the arguments are merged in onCreate, unexpired first,
 * and handed to the adapter. A tap on a row's close button reaches the fragment, which has the
 * presenter show the dialog. On confirmation the item leaves all three lists, the presenter
 * removes it from storage and reschedules reminders, and the list is redrawn through
 * EditRecordView.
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

public class EditRecordFragment extends StateFragment implements EditRecordView{

    private final static String TAG = EditRecordFragment.class.getName();

    /**
     * Source lists read from the arguments; a deleted item is also removed from these so they stay
     * in step with the merged list.
     */
    private ArrayList<RegistrationRecord> mExpiredRecord;
    private ArrayList<RegistrationRecord> mUnexpiredRecord;

    private EditRecordRecyclerViewAdapter adapter;
    private EditRecordPresenter editRecordPresenter;

    /**
     * Merged list the adapter shows, unexpired records first; stays null when no arguments were
     * given.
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

        adapter = new EditRecordRecyclerViewAdapter(context, recordArrayList);
        // The listener reads editRecordPresenter only when a close button is tapped, after it is
        // assigned below, so building the adapter first works.
        adapter.setOnCheckedChangeListener(new EditRecordRecyclerViewAdapter.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final Object object) {
                // Medication records go through the confirm dialog and deletion; any other record
                // just shows a toast here.
                if(object instanceof MedicationRecord) {
                    editRecordPresenter.showConfirmDeleteRecordDialog("刪除記錄將會一起取消用藥通知\n", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Runs only once the user confirms; the item is dropped from the
                            // merged list and from whichever source list holds it.
                            recordArrayList.remove(object);
                            mUnexpiredRecord.remove(object);
                            mExpiredRecord.remove(object);
                            ToastUtils.showToast(getActivity(), "刪除用藥紀錄", Toast.LENGTH_SHORT);

                            editRecordPresenter.removeMedRecordInDB(object);
                            editRecordPresenter.upDateRegAdapterData(recordArrayList);
                            refreshRegList();
                        }
                    });
                }else {
                    ToastUtils.showToast(getActivity(), "刪除掛號紀錄", Toast.LENGTH_SHORT);
                }
            }
        });
        rvRecord.setAdapter(adapter);

        // Created after the adapter and views exist, because the update call below returns through
        // upDateRegAdapter into refreshRegList, which uses them.
        editRecordPresenter = new EditRecordPresenter(this, context);
        editRecordPresenter.upDateRegAdapterData(recordArrayList);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Toolbar setup repeats on each resume and only for an AppCompatActivity host; the custom
        // title view carries the text, so the action bar's own title is blanked.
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

    private void refreshRegList(){
        // A null or empty list swaps in the placeholder; the adapter keeps its old data then,
        // hidden with the RecyclerView.
        if(recordArrayList == null || recordArrayList.isEmpty()){
            llNoRecord.setVisibility(View.VISIBLE);
            rvRecord.setVisibility(View.GONE);
        }else{
            llNoRecord.setVisibility(View.GONE);
            rvRecord.setVisibility(View.VISIBLE);

            adapter.refreshData(recordArrayList);
        }
    }

    public void onBackPressed(){
        getFragmentManager().popBackStack();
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
