/*
 * Shows the confirmation screen after an admission reservation. onCreate copies a message, two
 * title/URL pairs and a patient uid from the arguments into fields, and onCreateView binds them,
 * so the fields are set before the view reads them. A link is shown only when both its title and
 * URL are non-empty. The instructions link opens in the in-app web view and the consent link opens
 * externally. After binding, a follow-up dialog may offer login or adding the patient as a
 * relative, depending on login state and the local patient list.
 */
package org.pelnolia.app.hospitalization;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.DummyWebViewActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.login.LoginActivity;
import org.pelnolia.app.myAccount.InsertPatientFragment;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.IntentUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.util.ToastUtils;
import org.pelnolia.app.widget.dialog.DialogTools;

public class HospitalizationSuccessFragment extends StateFragment {

    private static final String TAG = HospitalizationSuccessFragment.class.getName();

    public static final String KEY_SUCCESS_MSG = "success_msg";
    public static final String KEY_INSTRUCTIONS_TITLE = "inpatient_instructions_title";
    public static final String KEY_INSTRUCTIONS_URL = "inpatient_instructions_url";
    public static final String KEY_CONSENT_TITLE = "inpatient_consent_title";
    public static final String KEY_CONSENT_URL = "inpatient_consent_url";
    public static final String KEY_PATIENT_UID = "patient_uid";

    private static final String TAG_ACTION_DIALOG = "hospitalization_action_dialog";

    private Toolbar toolBar;

    /**
     * These fields stay null when no arguments were supplied.
     */
    private String successMsg;
    private String inpatientInstructionsTitle;
    private String inpatientInstructionsUrl;
    private String inpatientConsentTitle;
    private String inpatientConsentUrl;
    private String patientUid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            successMsg = getArguments().getString(KEY_SUCCESS_MSG);
            inpatientInstructionsTitle = getArguments().getString(KEY_INSTRUCTIONS_TITLE);
            inpatientInstructionsUrl = getArguments().getString(KEY_INSTRUCTIONS_URL);
            inpatientConsentTitle = getArguments().getString(KEY_CONSENT_TITLE);
            inpatientConsentUrl = getArguments().getString(KEY_CONSENT_URL);
            patientUid = getArguments().getString(KEY_PATIENT_UID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hospitalization_success, container, false);

        toolBar = rootView.findViewById(R.id.toolbar);
        TextView tvSuccessMsg = rootView.findViewById(R.id.tv_success_msg);
        Button btnDone = rootView.findViewById(R.id.btn_done);
        TextView tvInHospitalInfo = rootView.findViewById(R.id.tv_in_hospital_info);
        TextView tvConsent = rootView.findViewById(R.id.tv_consent);

        // With no message, the text from the layout is left as it is.
        if (null != successMsg) {
            tvSuccessMsg.setText(successMsg);
        }

        // Finishes the whole host activity rather than popping this fragment.
        btnDone.setOnClickListener(view -> {
            Activity activity = getActivity();
            activity.finish();
        });

        // The last flag selects the opener: false sends the instructions to the in-app web view,
        // and true sends the consent page to an external browser.
        bindLinkText(tvInHospitalInfo, inpatientInstructionsTitle, inpatientInstructionsUrl, false);
        bindLinkText(tvConsent, inpatientConsentTitle, inpatientConsentUrl, true);

        // Called on every onCreateView, so creating the view again can show the dialog again.
        showPatientActionDialogIfNeeded();

        return rootView;
    }

    private void bindLinkText(TextView textView, String title, String url, boolean openExternal) {
        // StringUtils.isEmpty is true for both null and "", so a missing title or URL hides the
        // row entirely.
        if (StringUtils.isEmpty(title) || StringUtils.isEmpty(url)) {
            textView.setVisibility(View.GONE);
            return;
        }

        textView.setVisibility(View.VISIBLE);
        textView.setText(title);
        textView.setOnClickListener(view -> {
            if (openExternal) {
                openExternalUrl(url);
                return;
            }
            openInAppWebView(url, title);
        });
    }

    private void openInAppWebView(String url, String title) {
        Intent intent = new Intent(getActivity(), DummyWebViewActivity.class);
        Bundle bundle = new Bundle();
        // Uses the same extras keys and flags as the article screen, with the link title passed
        // through.
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putBoolean("show_exit", true);
        bundle.putBoolean("close_connection", true);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    private void openExternalUrl(String url) {
        // Catches any failure from building the intent or starting an activity, for example when
        // no app can handle the URL. It logs the error and shows a short toast instead of
        // crashing.
        try {
            Intent intent = IntentUtils.createOpenWebPageIntent(context, url);
            startActivity(intent);
        } catch (Exception e) {
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            ToastUtils.showToast(context, "無法開啟網頁", Toast.LENGTH_SHORT);
        }
    }

    private void showPatientActionDialogIfNeeded() {
        // Without a patient uid there is nothing to log in as or add, so no dialog appears.
        if (patientUid == null) {
            return;
        }

        String loginId = SharedPreferencesUtils.getUserId(context);
        // Not logged in: the dialog offers login with the patient uid, adding the patient, or
        // cancel, which has a null listener.
        if (loginId == null) {
            DialogTools.showCustomAlertDialog(
                    getParentFragmentManager(),
                    TAG_ACTION_DIALOG,
                    "住院申請完成",
                    "請問您要如何操作？",
                    "快速登入",
                    "加入親友",
                    "取消",
                    view -> navigateToLogin(),
                    view -> navigateToInsertPatient(),
                    null
            );
            return;
        }

        // Logged in: the dialog appears only when the patient is neither the current user nor
        // already stored locally. For example, with login "A" and uid "B" not in the database it
        // shows; with uid "A" it does not.
        LocalDBHelper helper = new LocalDBHelper(context);
        boolean isCurrentUser = loginId.equals(patientUid);
        boolean alreadyInListed = helper.selectCheckPatientById(patientUid) != null;

        if (!isCurrentUser && !alreadyInListed) {
            DialogTools.showCustomAlertDialog(
                    getParentFragmentManager(),
                    TAG_ACTION_DIALOG,
                    "住院申請完成",
                    "請問您要如何操作？",
                    "加入親友",
                    "取消",
                    null,
                    view -> navigateToInsertPatient(),
                    null,
                    null
            );
        }
    }

    private void navigateToLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        // Passes the patient uid so the login screen receives it as its Login_ID extra.
        intent.putExtra("Login_ID", patientUid);
        startActivity(intent);
    }

    private void navigateToInsertPatient() {
        InsertPatientFragment fragment = new InsertPatientFragment();
        Bundle bundle = new Bundle();
        bundle.putString("patient_id", patientUid);
        fragment.setArguments(bundle);

        // Adds the fragment rather than replacing, so this screen stays underneath. The back stack
        // entry lets Back return here.
        getParentFragmentManager().beginTransaction()
                .add(R.id.tab_hospitalization_container, fragment, "insert_patient_fragment")
                .addToBackStack(null)
                .commit();
    }

    /**
     * Nothing is saved; the fields are re-read from the arguments in onCreate.
     */
    @Override
    protected void onSaveState(Bundle outState) {
        // Not implemented
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        // Not implemented
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar becomes the action bar only when the context is an AppCompatActivity. Here
        // it gets a blank title and no up arrow, unlike the article list.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) context;
            appCompatActivity.setSupportActionBar(toolBar);
            appCompatActivity.getSupportActionBar().setTitle("");
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }
}
