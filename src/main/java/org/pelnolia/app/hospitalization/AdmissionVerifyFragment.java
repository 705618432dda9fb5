/*
 * Collects the patient's ID number, birth date and admission-notice barcode and queries the
 * admission info service with them. On success it replaces the hospitalization tab content with
 * HospitalizationFragment, passing along the query values and the result. The barcode can arrive
 * pre-filled from a scan passed in the arguments. The birth date comes from
 * DatePickerDialogFragment, whose result returns through onActivityResult. doQuery validates the
 * three inputs, then locks the query button while the request runs and restores it from every
 * callback.
 */
package org.pelnolia.app.hospitalization;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import java.io.UnsupportedEncodingException;

import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.home.AdmissionInfoTask;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.widget.dialog.DatePickerDialogFragment;
import org.pelnolia.app.widget.dialog.DialogTools;

public class AdmissionVerifyFragment extends StateFragment {

    private static final String TAG = AdmissionVerifyFragment.class.getName();

    /**
     * Argument key under which the query result is handed to HospitalizationFragment; the
     * receiving fragment must read it with the same key.
     */
    public static final String KEY_ADMISSION_DATA = "admission_data";

    /**
     * Pairs the picker's setTargetFragment call with the check in onActivityResult; results that
     * carry any other code are ignored.
     */
    private static final int REQUEST_CODE_DATEPICKER = 113;

    private Toolbar toolBar;
    private EditText etUid;
    private TextView tvBirthday;
    private EditText etBarcode;
    private Button btnQuery;
    private ProgressBar progressBar;

    /**
     * Starting position for the picker, replaced by each confirmed pick so that reopening the
     * picker starts at the last chosen date.
     */
    private int preYear = 1960;
    private int preMonth = 1;
    private int preDate = 1;

    /**
     * Scanned value from the "scan_result" argument. It is used only to pre-fill the barcode
     * field; doQuery sends whatever the field holds when the button is tapped.
     */
    private String barcode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            barcode = getArguments().getString("scan_result");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_admission_verify, container, false);

        toolBar = v.findViewById(R.id.toolbar);
        etUid = v.findViewById(R.id.et_uid);
        tvBirthday = v.findViewById(R.id.tv_birthday);
        etBarcode = v.findViewById(R.id.et_barcode);
        btnQuery = v.findViewById(R.id.btn_query);
        progressBar = v.findViewById(R.id.progress_bar);

        // Pre-fill barcode if scanned
        if (barcode != null) {
            etBarcode.setText(barcode);
        }

        // The picker receives the last chosen year, month and day, and it reports back to this
        // fragment through the target-fragment link under the request code.
        tvBirthday.setOnClickListener(view -> {
            DatePickerDialogFragment newFragment = new DatePickerDialogFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("key_year", preYear);
            bundle.putInt("key_month", preMonth);
            bundle.putInt("key_date", preDate);
            newFragment.setTargetFragment(AdmissionVerifyFragment.this, REQUEST_CODE_DATEPICKER);
            newFragment.setArguments(bundle);
            newFragment.show(getParentFragmentManager(), "datePicker");
        });

        btnQuery.setOnClickListener(view -> {
            doQuery();
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // All toolbar setup, including the navigation listener, is skipped when the host is not an
        // AppCompatActivity.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;

            activity.setSupportActionBar(toolBar);
            activity.getSupportActionBar().setTitle("");
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            toolBar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or another request code leaves both the field and the stored date
        // untouched. Missing extras fall back to the same defaults the fields start with, and the
        // displayed text is whatever format the picker sends.
        if (requestCode == REQUEST_CODE_DATEPICKER && resultCode == Activity.RESULT_OK && data != null) {
            String date = data.getStringExtra("key_selected_date");
            preYear = data.getIntExtra("key_year", 1960);
            preMonth = data.getIntExtra("key_month", 1);
            preDate = data.getIntExtra("key_date", 1);
            tvBirthday.setText(date);
        }
    }

    /**
     * Checks the fields in the order ID, birth date, barcode. The first empty one shows a dialog
     * and returns before any request is made, so a failed validation never locks the button.
     */
    private void doQuery() {

        // 從 UI 元件取得輸入值
        String uid = etUid.getText().toString().trim();
        String birthday = tvBirthday.getText().toString().trim();
        // This local hides the field of the same name, so the success handler forwards the trimmed
        // text in the field rather than the original scan.
        String barcode = etBarcode.getText().toString().trim();

        if (uid.isEmpty()) {
            DialogTools.showAPIErrorDialog(context, getParentFragmentManager(), "查詢參數有誤", "請輸入身分證字號");
            return;
        }

        if (birthday.isEmpty()) {
            DialogTools.showAPIErrorDialog(context, getParentFragmentManager(), "查詢參數有誤", "請選擇出生日期");
            return;
        }

        if (barcode.isEmpty()) {
            DialogTools.showAPIErrorDialog(context, getParentFragmentManager(), "查詢參數有誤", "請輸入住院通知單條碼");
            return;
        }

        // The picker text is sent with its slash separators removed. The checks above only require
        // the text to be non-empty, not to match any format.
        birthday = birthday.replace("/", "");
        // The button is disabled and progress shown to prevent repeat queries. Every callback and
        // the catch below restore both; a callback that arrives after the form has left the screen
        // does nothing.
        btnQuery.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        // 呼叫 Admission Info API
        try {
            // Logs only that the parameters are present, not their values.
            DebugLog.d(TAG, "AdmissionInfoTask params - uid, birthday, barcode provided");
            new AdmissionInfoTask(context, uid, birthday, barcode,
                    new AbstractRequest.ResultReceivedListener() {
                        @Override
                        public void resultSuccess(Object responseRawData) {
                            ((AppCompatActivity) context).runOnUiThread(() -> {
                                // A late callback after the fragment is detached returns early,
                                // because getParentFragmentManager throws once the fragment is no
                                // longer added.
                                if (!isAdded()) return;
                                btnQuery.setEnabled(true);
                                progressBar.setVisibility(View.GONE);

                                // The result is stored with putSerializable below, which requires
                                // AdmissionInfoTask.Result to be Serializable.
                                AdmissionInfoTask.Result result = (AdmissionInfoTask.Result) responseRawData;

                                // 導航到 Hospitalization 並傳遞所有資料
                                HospitalizationFragment hospitalizationFragment = new HospitalizationFragment();
                                Bundle arg = new Bundle();
                                arg.putString("scan_result", barcode);
                                arg.putString("patient_uid", uid);
                                arg.putSerializable(KEY_ADMISSION_DATA, result);
                                hospitalizationFragment.setArguments(arg);

                                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                                // Replacing the container and adding a back-stack entry lets Back
                                // return to this form.
                                transaction.replace(R.id.tab_hospitalization_container, hospitalizationFragment);
                                transaction.addToBackStack(null);
                                // commitAllowingStateLoss lets the navigation go ahead even if the
                                // activity has already saved its state. The cost is that this
                                // transaction may be lost if the activity is later recreated from
                                // that saved state.
                                transaction.commitAllowingStateLoss();
                            });
                        }

                        @Override
                        public void resultFail(Object failResult) {
                            ((AppCompatActivity) context).runOnUiThread(() -> {
                                if (!isAdded()) return;
                                btnQuery.setEnabled(true);
                                progressBar.setVisibility(View.GONE);

                                // The failure payload is cast to FailResult so that the server's
                                // own title and message fill the error dialog.
                                AbstractRequest.FailResult f = (AbstractRequest.FailResult) failResult;
                                DialogTools.showAPIErrorDialog(context, getParentFragmentManager(), f.getTitle(), f.getMessage());
                            });
                        }

                        @Override
                        public void initConnectionFail() {
                            ((AppCompatActivity) context).runOnUiThread(() -> {
                                if (!isAdded()) return;
                                btnQuery.setEnabled(true);
                                progressBar.setVisibility(View.GONE);
                                DialogTools.showAPIErrorDialog(context, getParentFragmentManager(), "連線失敗", "請確認網路連線後再試");
                            });
                        }

                        @Override
                        public void certificateVerifyFail() {
                            ((AppCompatActivity) context).runOnUiThread(() -> {
                                // Certificate and session-timeout failures only restore the
                                // controls; no dialog is shown from here.
                                if (!isAdded()) return;
                                btnQuery.setEnabled(true);
                                progressBar.setVisibility(View.GONE);
                            });
                        }

                        @Override
                        public void errorStatusCode(int statusCode) {
                            ((AppCompatActivity) context).runOnUiThread(() -> {
                                if (!isAdded()) return;
                                btnQuery.setEnabled(true);
                                progressBar.setVisibility(View.GONE);
                                DialogTools.showAPIErrorDialog(context, getParentFragmentManager(), "系統異常", "請稍後再試");
                            });
                        }

                        @Override
                        public void jsonParsingFail(int errorCode, String responseStr) {
                            ((AppCompatActivity) context).runOnUiThread(() -> {
                                if (!isAdded()) return;
                                btnQuery.setEnabled(true);
                                progressBar.setVisibility(View.GONE);
                                DialogTools.showAPIErrorDialog(context, getParentFragmentManager(), "系統異常", "請稍後再試");
                            });
                        }

                        @Override
                        public void sessionTimeout(Object failResult) {
                            ((AppCompatActivity) context).runOnUiThread(() -> {
                                if (!isAdded()) return;
                                btnQuery.setEnabled(true);
                                progressBar.setVisibility(View.GONE);
                            });
                        }
                    }, null).execute();
        } catch (UnsupportedEncodingException e) {
            // Thrown while the request is being built. The controls are restored directly because
            // this code runs on the click thread, and no dialog is shown.
            btnQuery.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            return;
        }
    }

    /**
     * No state is kept when the fragment is recreated: the picker defaults go back to their
     * initial values and the barcode is read again from the arguments.
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    protected void onSaveState(Bundle outState) {

    }
}
