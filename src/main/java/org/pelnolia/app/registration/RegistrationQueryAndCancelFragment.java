/*
 * Search screen for registration records. A keyword that passes the ID checks triggers a query to
 * the registration service, and the results, a history fallback or the locally stored family
 * profiles fill one RecyclerView. The fragment is the view half of a presenter pair: the presenter
 * calls back into bindView and the upDateAdapter methods, and each of those replaces dataList with
 * a mixed list of header strings, records, profiles or Boolean markers. A loading overlay is added
 * before each network query and removed when results or an error arrive. Raw RegData from the last
 * successful query is kept by uuid, so a tapped record opens together with its source entry.
 */
package org.pelnolia.app.registration;

import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.myAccount.PatientProfile;
import org.pelnolia.app.myAccount.RegistrationRecord;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.KeyboardUtils;
import org.pelnolia.app.util.NetworkUtils;
import org.pelnolia.app.util.Utility;
import org.pelnolia.app.widget.LoadingFragment;
import org.pelnolia.app.widget.dialog.DialogTools;

public class RegistrationQueryAndCancelFragment extends StateFragment implements RegistrationQueryAndCancelView, RegistrationQueryAndCancelAdapter.OnItemClickListener {

    private final static String TAG = RegistrationQueryAndCancelFragment.class.getName();

    private ImageButton ibClear;
    private LinearLayout llNoInquiry;
    private EditText etSearchKeyword;
    private TextView tvCancel;
    private RecyclerView rvRegistrationQueryAndCancel;
    private RegistrationQueryAndCancelPresenter registrationQueryAndCancelPresenter;
    private RegistrationQueryAndCancelAdapter registrationQueryAndCancelAdapter;
    /**
     * Holds the current adapter contents. Each update swaps in a new list rather than editing this
     * one; the entries are String headers mixed with RegistrationRecord, PatientProfile or Boolean
     * values, depending on which update ran.
     */
    ArrayList<Object> dataList;

    /**
     * Overlay shown during a network query, or null when none is tracked; preExecute and
     * closeLoadingFragment keep at most one.
     */
    private LoadingFragment loadingFragment;

    /**
     * RegData from the most recent successful register query, keyed by uuid. It is cleared and
     * refilled on each such result and read in onItemClick to hand the matching raw entry to the
     * detail screen.
     */
    private ArrayMap<String, QueryRegisterTask.Result.RegData> regDataMap = new ArrayMap<>();

    public RegistrationQueryAndCancelFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration_query_and_cancel, container, false);
        // The presenter calls straight back into this fragment's bindView, so the views and
        // adapter exist before queryHistory's background result reaches upDateAdapter(List).
        registrationQueryAndCancelPresenter = new RegistrationQueryAndCancelPresenter(this, context);
        registrationQueryAndCancelPresenter.bindView(view);
        registrationQueryAndCancelPresenter.queryHistory();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // 显示底部Tab
        if (context instanceof AppCompatActivity && context instanceof MainActivity) {
            ((MainActivity) context).showBottomNavigation();
        }
    }

    /**
     * Pops this fragment manager's back stack; the cancel button reaches it after hiding the
     * keyboard.
     */
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void bindView(final View view) {
        // 搜尋頁空畫面
        llNoInquiry = view.findViewById(R.id.ll_no_inquiry);
        // The empty-state view starts visible and stays so until a lookup returns a non-empty
        // list.
        llNoInquiry.setVisibility(View.VISIBLE);

        // 搜尋欄位
        etSearchKeyword = view.findViewById(R.id.et_search_keyword);
        etSearchKeyword.setHint("輸入身分證或病歷號碼");
        // Caps-characters input only shapes the keyboard; the keyword is still upper-cased in code
        // before validation and querying.
        etSearchKeyword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        etSearchKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs for any editor action and always returns true, so the action is consumed
                // whether or not a query was sent.
                String searchKeyword = v.getText().toString();
                // A blank keyword clears the results and shows the empty state without reloading
                // history, unlike the clear button.
                if(StringUtils.isBlank(searchKeyword)){
                    llNoInquiry.setVisibility(View.VISIBLE);
                    rvRegistrationQueryAndCancel.setVisibility(View.GONE);
                    dataList = new ArrayList<>();
                    registrationQueryAndCancelAdapter.updateAdapter(dataList);
                } else {
                    if(NetworkUtils.isNetworkConnected(context)){
                        llNoInquiry.setVisibility(View.GONE);
                        rvRegistrationQueryAndCancel.setVisibility(View.VISIBLE);
                        // The upper-cased keyword must pass one of the two ID checks or the
                        // chart-number check. Otherwise no request or overlay starts, though the
                        // list has already been made visible with its previous contents.
                        if (Utility.isIDValid(false, searchKeyword.toUpperCase()) || Utility.isIDValid(true, searchKeyword.toUpperCase()) || Utility.isPIDValid(searchKeyword.toUpperCase())) {
                            preExecute();
                            registrationQueryAndCancelPresenter.queryQueryRegisterAPI(searchKeyword.toUpperCase());
                        }
                    } else {
                        // Offline, nothing is cleared or queried; only the no-network dialog
                        // appears.
                        DialogTools.showNoNetworkDialog(getFragmentManager(), null);
                    }
                }
                return true;
            }
        });

        // 清除按鈕
        ibClear = view.findViewById(R.id.ib_clear);
        ibClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text does not fire an editor action, so history is reloaded
                // explicitly and shown through upDateAdapter(List).
                etSearchKeyword.setText("");
                registrationQueryAndCancelPresenter.queryHistory();
            }
        });

        // 取消按鈕
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(etSearchKeyword, context);
                onBackPressed();
            }
        });

        // 搜尋結果 RecyclerView
        rvRegistrationQueryAndCancel = view.findViewById(R.id.rv_registration_query_and_cancel);
        rvRegistrationQueryAndCancel.setHasFixedSize(true);
        rvRegistrationQueryAndCancel.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        rvRegistrationQueryAndCancel.setLayoutManager(layoutManager);

        // 初始Adapter
        dataList = new ArrayList<>();
        // The adapter starts with an empty list; every later update hands it a new list through
        // updateAdapter.
        registrationQueryAndCancelAdapter = new RegistrationQueryAndCancelAdapter(context, dataList);
        rvRegistrationQueryAndCancel.setAdapter(registrationQueryAndCancelAdapter);
        // Taps on records, their add buttons and profiles all arrive in onItemClick.
        registrationQueryAndCancelAdapter.setOnItemClickListener(this);
    }

    @Override
    public void upDateAdapter(String queryID, List<RegistrationRecord> registrationRecordList) {
        dataList = new ArrayList<>();
        dataList.addAll(registrationRecordList);
        // A header naming the patient of the first record goes in at index 0, so at least one
        // record is required; two records become [header, record1, record2].
        dataList.add(0, "您找的是 " + registrationRecordList.get(0).getPatientName());
        registrationQueryAndCancelAdapter.updateAdapter(dataList);
        // 取消等待畫面
        closeLoadingFragment();
    }

    // 保存 QueryRegisterTask.Result.RegData 資料
    @Override
    public void upDateAdapter(String queryID, List<RegistrationRecord> registrationRecordList, List<QueryRegisterTask.Result.RegData> regDataList) {
        DebugLog.i(TAG, "upDateAdapter with RegData: queryID=" + queryID);
        DebugLog.i(TAG, "RegistrationRecord list size: " + (registrationRecordList != null ? registrationRecordList.size() : 0));
        DebugLog.i(TAG, "RegData list size: " + (regDataList != null ? regDataList.size() : 0));

        // Clearing before refilling keeps a tap from pairing a record with RegData from an earlier
        // search. Entries with a null uuid are skipped, and a repeated uuid keeps the later entry.
        regDataMap.clear();
        if (regDataList != null) {
            for (QueryRegisterTask.Result.RegData regData : regDataList) {
                if (regData.getUuid() != null) {
                    regDataMap.put(regData.getUuid(), regData);
                    DebugLog.i(TAG, "Added to regDataMap: " + regData.getUuid() + " -> " + new com.google.gson.Gson().toJson(regData));
                }
            }
        }

        // Builds the same header-plus-records list as the two-argument overload.
        dataList = new ArrayList<>();
        dataList.addAll(registrationRecordList);
        dataList.add(0, "您找的是 " + registrationRecordList.get(0).getPatientName());
        registrationQueryAndCancelAdapter.updateAdapter(dataList);
        // 取消等待畫面
        closeLoadingFragment();
    }

    @Override
    public void upDateAdapter(List<Object> dataList) {
        this.dataList = new ArrayList<>();
        this.dataList.addAll(dataList);
        // Visibility follows the list: empty shows the no-inquiry view, anything else shows the
        // RecyclerView.
        if(this.dataList.isEmpty()){
            llNoInquiry.setVisibility(View.VISIBLE);
            rvRegistrationQueryAndCancel.setVisibility(View.GONE);
        } else {
            llNoInquiry.setVisibility(View.GONE);
            rvRegistrationQueryAndCancel.setVisibility(View.VISIBLE);
        }
        registrationQueryAndCancelAdapter.updateAdapter(this.dataList);
    }

    @Override
    public void upDateAdapter(DoctorDataModel doctorDataModel) {
        // A history match gives [header with patient name, true]; no match gives [false].
        // Visibility is left as the search handler set it.
        if(doctorDataModel != null){
            dataList = new ArrayList<>();
            dataList.add("您找的是 " + doctorDataModel.getPatientName());
            dataList.add(true);
            registrationQueryAndCancelAdapter.updateAdapter(dataList);
        } else {
            dataList = new ArrayList<>();
            dataList.add(false);
            registrationQueryAndCancelAdapter.updateAdapter(dataList);
        }
    }

    @Override
    public void queryRegisterAPIError(String searchKeyword) {
        // Failure falls back to a local registration-history lookup by the same keyword, whose
        // result later arrives in upDateAdapter(DoctorDataModel). The overlay closes now, before
        // that lookup finishes.
        registrationQueryAndCancelPresenter.queryPatientName(searchKeyword);
        // 取消等待畫面
        closeLoadingFragment();
    }

    @Override
    public void onItemClick(View view, Object object) {
        if (object instanceof RegistrationRecord) {
            // The add button marks the record's uuid to be shown on the home page and disables
            // itself, so the same tap cannot repeat.
            if(view.getId() == R.id.btn_add) {
                new LocalDBHelper(context).updateHomePageSettingToShow(((RegistrationRecord) object).getUuid());
                view.setEnabled(false);
            } else {
                QueryRegFragment queryRegFragment = new QueryRegFragment();
                Bundle argument = new Bundle();
                RegistrationRecord registrationRecord = (RegistrationRecord) object;
                argument.putSerializable("INTENT_KEY_REGISTRATION_RECORD", registrationRecord);

                String uuid = registrationRecord.getUuid();
                // RegData is present only if the uuid came from the latest successful register
                // query; otherwise the detail screen gets the record alone.
                QueryRegisterTask.Result.RegData regData = regDataMap.get(uuid);

                DebugLog.i(TAG, "onItemClick RegistrationRecord=" + uuid);
                DebugLog.i(TAG, "onItemClick RegistrationRecord details=" + new com.google.gson.Gson().toJson(registrationRecord));
                if (regData != null) {
                    argument.putSerializable("INTENT_KEY_REG_DATA", regData);
                    DebugLog.i(TAG, "onItemClick RegData found=" + new com.google.gson.Gson().toJson(regData));
                } else {
                    DebugLog.w(TAG, "onItemClick RegData not found for uuid=" + uuid);
                }

                queryRegFragment.setArguments(argument);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // Replaces whatever fills this fragment's own container id and adds to the back
                // stack, so Back returns to these search results.
                fragmentTransaction.replace(getId(), queryRegFragment, "QueryRegFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        } else if (object instanceof PatientProfile) {
            // Picking a profile fills the box with its patient ID and queries at once, without the
            // ID-format checks that a typed search applies.
            etSearchKeyword.setText(((PatientProfile) object).getPatientId());
            if(NetworkUtils.isNetworkConnected(context)){
                preExecute();
                registrationQueryAndCancelPresenter.queryQueryRegisterAPI(((PatientProfile) object).getPatientId().toUpperCase());
            } else {
                DialogTools.showNoNetworkDialog(getFragmentManager(), null);
            }
        }
    }

    private void preExecute(){
        // Any earlier overlay is removed first, so only one is tracked and later closed.
        closeLoadingFragment();
        loadingFragment = new LoadingFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.tab_registration_container, loadingFragment, "loading_fragment");
        // Allowing state loss lets the overlay be committed even after the host has saved its
        // state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void closeLoadingFragment(){
        // The overlay is removed even if its add is still pending. A null FragmentManager means the fragment is
        // detached, so there is nothing to commit against.
        if(loadingFragment != null) {
            FragmentManager fragmentManager = getFragmentManager();
            if(fragmentManager != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(loadingFragment);
                fragmentTransaction.commitAllowingStateLoss();
                // The reference is dropped only once removal is committed, so a detached fragment
                // keeps it for a later close.
                loadingFragment = null;
            }
        }
    }

    /**
     * Nothing is saved or restored; results and regDataMap are rebuilt by the next query.
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    protected void onSaveState(Bundle outState) {

    }
}
