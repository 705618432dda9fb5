/*
 * Builds the account menu screen and keeps its look in step with the login state held in
 * SharedPreferencesUtils. onCreateView binds the views, wires each row to a handler, then shows
 * the favourite branch and calls setUserLoginLayout, which either switches the layout at once or
 * first fetches the user's name from the server. Each record, patient, branch and collection row
 * opens a child fragment in R.id.my_account_container on the back stack, and the branch picker
 * reports back through onActivityResult. Logout asks for confirmation, calls the logout API and,
 * only on success, wipes the saved articles and user info before showing the logged-out layout.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.CGHAPIRequestResultReceivedListener;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.login.LoginActivity;
import org.pelnolia.app.network.api.member.User;
import org.pelnolia.app.network.api.member.UserLogout;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.NetworkUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.widget.dialog.DialogTools;

public class AccountMenuFragment extends StateFragment {
    private static final String TAG = AccountMenuFragment.class.getName();
    /**
     * Boolean extra read in onActivityResult; when it is true, the branch label is reloaded from
     * preferences.
     */
    public static final String INTENT_KEY_REFRESH_DIVISION = "refresh_division";
    /**
     * Request code given to SelectBranchFragment as its target request code and matched again in
     * onActivityResult.
     */
    public static final int REQ_CODE_SELETED_BRANCE = 31;

    private LinearLayout accountMenuContainer;
    private TextView tvClose; // 關閉
    private TextView tvLoginState; // 已登入...
    private TextView tvTitleSetting; // 本機設定...
    private RelativeLayout rlDivision; // 選擇地區
    private TextView tvDivision; // 選擇地區值
    private RelativeLayout rlManagePatient; // 個人病歷號管理
    private LinearLayout llHospitalRecord; // 我的看病紀錄 (布局代表)
    private RelativeLayout rlHospitalRegistrationRecord; // 院方掛號記錄
    private RelativeLayout rlLocalRegistrationRecord; // 掛號記錄
    private TextView tvLocalRegistrationRecord; // 掛號記錄...
    private RelativeLayout rlHospitalMedicationRecord; // 院方用藥記錄
    private RelativeLayout rlLocalMedicationRecord; // 用藥記錄
    private TextView tvLocalMedicationRecord; // 用藥記錄...
    private RelativeLayout rlCollection;
    private Button btnLogin; // 登入 (布局代表)
    private RelativeLayout rlLogout; // 登出 (布局代表)
    private LinearLayout llButton;
    private LinearLayout llLogoutRoot;

    /**
     * Labels indexed by numeric branch id in the default case of getFavoriteHospital: 0 is 台北總院, 1
     * 汐止國泰, 2 新竹國泰, 3 內湖國泰診所.
     */
    private String[] hospitalShortName = {"台北總院", "汐止國泰", "新竹國泰", "內湖國泰診所"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_account_menu, container, false);
        accountMenuContainer = rootView.findViewById(R.id.account_menu_container);
        tvClose = rootView.findViewById(R.id.tv_close);
        tvLoginState = rootView.findViewById(R.id.tv_login_state);
        tvTitleSetting = rootView.findViewById(R.id.tv_title_setting);
        tvDivision = rootView.findViewById(R.id.tv_division);
        tvLocalRegistrationRecord = rootView.findViewById(R.id.tv_local_registration_record);
        tvLocalMedicationRecord = rootView.findViewById(R.id.tv_local_medication_record);

        tvClose.setOnClickListener(new View.OnClickListener() {// X 關閉
            @Override
            public void onClick(View v) {
                // Finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });

        rlDivision = rootView.findViewById(R.id.rl_division);
        rlDivision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSelectedDivision();
            }
        });

        rlManagePatient = rootView.findViewById(R.id.rl_manage_patient);
        rlManagePatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickManagePatient();
            }
        });

        rlHospitalRegistrationRecord = rootView.findViewById(R.id.rl_hospital_registration_record);
        rlHospitalRegistrationRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickRegistrationRecord(true);
            }
        });

        rlLocalRegistrationRecord = rootView.findViewById(R.id.rl_local_registration_record);
        rlLocalRegistrationRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickRegistrationRecord(false);
            }
        });

        rlHospitalMedicationRecord = rootView.findViewById(R.id.rl_hospital_medication_record);
        rlHospitalMedicationRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMedicationRecord(true);
            }
        });

        rlLocalMedicationRecord = rootView.findViewById(R.id.rl_local_medication_record);
        rlLocalMedicationRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMedicationRecord(false);
            }
        });

        rlCollection = rootView.findViewById(R.id.rl_collection);
        rlCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickArticleCollection();
            }
        });

        llHospitalRecord = rootView.findViewById(R.id.ll_hospital_record);
        llButton = rootView.findViewById(R.id.ll_button);
        llLogoutRoot = rootView.findViewById(R.id.ll_logout_root);
        rlLogout = rootView.findViewById(R.id.rl_logout);
        // Nothing is sent until the user confirms in the dialog; the logout call runs from the
        // dialog's click listener.
        rlLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 登出
                DialogTools.showYouWillLogoutDialog(getFragmentManager()
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendLogoutRequest();   // 登出請求
                            }
                        }, null);
            }
        });

        btnLogin = rootView.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection only the no-network dialog is shown and LoginActivity is
                // not started.
                if (!NetworkUtils.isNetworkConnected(context)) {
                    DialogTools.showNoNetworkDialog(getFragmentManager(), null); // check is no network
                } else {
                    // 登入
                    Intent intent = new Intent(context, LoginActivity.class);
                    // Started from the activity, so the result with code 22 goes to the activity's
                    // onActivityResult rather than this fragment's.
                    getActivity().startActivityForResult(intent, 22);
                }
            }
        });

        // Both run after every view is bound, since setAccountState touches most of the fields
        // found above.
        setDefaultDivision();
        setUserLoginLayout();

        return rootView;
    }

    /**
     * Opens the medication record list; the source_from_hospital flag is true from the hospital
     * row and false from the local row.
     */
    private void clickMedicationRecord(boolean isShowHospital) {
        MyMedicationRecordFragment fragment = new MyMedicationRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("source_from_hospital", isShowHospital);
        fragment.setArguments(bundle);
        FragmentManager fragmentManage = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManage.beginTransaction();
        // add keeps this menu underneath, and addToBackStack(null) lets back pop the child off and
        // return here.
        fragmentTransaction.add(R.id.my_account_container, fragment,
                "my_medication_record_fragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Same flow as clickMedicationRecord, for registration records, with the same
     * source_from_hospital flag.
     */
    private void clickRegistrationRecord(boolean isShowHospital) {
        MyRegistrationRecordFragment fragment = new MyRegistrationRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("source_from_hospital", isShowHospital);
        fragment.setArguments(bundle);
        FragmentManager fragmentManage = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManage.beginTransaction();
        fragmentTransaction.add(R.id.my_account_container, fragment,
                "my_registration_record_fragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Opens patient number management over the menu, with no arguments.
     */
    private void clickManagePatient() {
        ManagePatientFragment fragment = new ManagePatientFragment();
        FragmentManager fragmentManage = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManage.beginTransaction();
        fragmentTransaction.add(R.id.my_account_container, fragment,
                "manage_patient_fragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void clickArticleCollection() {
        ArticleCollectionFragment fragment = new ArticleCollectionFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        FragmentManager fragmentManage = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManage.beginTransaction();
        // Unlike the other rows this uses replace, which removes the fragments currently in
        // R.id.my_account_container; popping the back stack restores them.
        fragmentTransaction.replace(R.id.my_account_container, fragment,
                "article_collection_fragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Shows the saved favourite branch id as a readable name; also called when the branch picker
     * asks for a refresh.
     */
    private void setDefaultDivision() {
        final String divisionId = SharedPreferencesUtils.getFavoriteHospital(context);
        tvDivision.setText(getFavoriteHospital(divisionId));
    }

    private void clickSelectedDivision() {
        SelectBranchFragment fragment = new SelectBranchFragment();
        // Setting this fragment as target is how the picker's result reaches onActivityResult
        // under REQ_CODE_SELETED_BRANCE.
        fragment.setTargetFragment(this, REQ_CODE_SELETED_BRANCE);
        FragmentManager fragmentManage = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManage.beginTransaction();
        fragmentTransaction.add(R.id.my_account_container, fragment,
                "select_branch_fragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Fetches the logged-in user's profile, sending the stored user id and favourite branch id, to
     * fill in a missing cached name.
     */
    private void sendUserRequest() {
        try {
            ArrayMap<String, String> tempParams = new ArrayMap<>();
            tempParams.put("u_id", SharedPreferencesUtils.getUserId(context));
            tempParams.put("favorite_hospital_id", SharedPreferencesUtils.getFavoriteHospital(context));
            // The listener casts context to AppCompatActivity, so the host activity must be one.
            User request = new User(context.getApplicationContext(), tempParams,
                    new CGHAPIRequestResultReceivedListener((AppCompatActivity) context, getFragmentManager(), true) {
                        // The result is handled through runOnUiThread so the views are updated on
                        // the main thread whatever thread delivers it.
                        @Override
                        public void resultSuccess(final Object obj) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    User.Result result = (User.Result) obj;
                                    // The name is cached first because setAccountState reads it
                                    // back from preferences for tvLoginState.
                                    SharedPreferencesUtils.setUserName(context, result.getData().getName());
                                    setAccountState(true);
                                }
                            });
                        }
                    }, null);
            request.execute();
        } catch (UnsupportedEncodingException e) {
            DebugLog.v(TAG, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Logs the user out on the server; local state changes only in resultSuccess, so a failed call
     * leaves the user shown as logged in.
     */
    private void sendLogoutRequest() {
        try {
            ArrayMap<String, String> tempParams = new ArrayMap<>();
            tempParams.put("u_id", SharedPreferencesUtils.getUserId(context));
            UserLogout request = new UserLogout(context.getApplicationContext(),
                    tempParams, new CGHAPIRequestResultReceivedListener((AppCompatActivity) context,
                    getFragmentManager(), true) {
                @Override
                public void resultSuccess(Object obj) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The local article collection is wiped before user info is cleared
                            // and the layout flips to logged out, where the collection row is
                            // hidden.
                            LocalDBHelper helper = new LocalDBHelper(context);
                            helper.cleanArticleCollection();

                            SharedPreferencesUtils.clearUserInfo(context);
                            setAccountState(false);
                        }
                    });
                }
            }, null);
            request.execute();
        } catch (UnsupportedEncodingException e) {
            DebugLog.v(TAG, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Decides the layout from preferences: logged in with a blank cached name triggers
     * sendUserRequest, which sets the state after the reply; otherwise the state is applied at
     * once. Example: logged in with name "" goes to the server, while logged out skips it.
     */
    public void setUserLoginLayout() {
        final boolean isLogin = SharedPreferencesUtils.isUserLogin(context);
        if (isLogin && StringUtils.isBlank(SharedPreferencesUtils.getUserName(context))) {
            sendUserRequest();
        } else {
            setAccountState(isLogin);
        }
    }

    /**
     * Switches texts, icons and visible groups between the two states: logged in shows the cached
     * name, the logout row and the collection row; logged out shows 尚未登入 and the login button and
     * hides the collection. The hospital record group stays hidden in both.
     */
    private void setAccountState(boolean login) {
        if (login) {
            tvLoginState.setText(SharedPreferencesUtils.getUserName(context)); // u.name
            tvLoginState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_profile_login, 0, 0, 0);
            tvTitleSetting.setText("我的設定");
            llHospitalRecord.setVisibility(View.GONE);
            tvLocalRegistrationRecord.setText("本機掛號紀錄");
            tvLocalRegistrationRecord.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_local_reservation, 0, 0, 0);
            tvLocalMedicationRecord.setText("本機用藥紀錄");
            tvLocalMedicationRecord.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_local_medicine, 0, 0, 0);
            llLogoutRoot.setVisibility(View.VISIBLE);
            llButton.setVisibility(View.GONE);
            rlCollection.setVisibility(View.VISIBLE);

        } else {
            tvLoginState.setText("尚未登入");
            tvLoginState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_profile_new_user, 0, 0, 0);
            tvTitleSetting.setText("本機設定");
            llHospitalRecord.setVisibility(View.GONE);
            tvLocalRegistrationRecord.setText("掛號紀錄");
            tvLocalRegistrationRecord.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reservation, 0, 0, 0);
            tvLocalMedicationRecord.setText("用藥紀錄");
            tvLocalMedicationRecord.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_medicine, 0, 0, 0);
            llLogoutRoot.setVisibility(View.GONE);
            llButton.setVisibility(View.VISIBLE);
            rlCollection.setVisibility(View.GONE);
        }
        // The container is shown at the end of either branch, undoing hideRootLayout.
        accountMenuContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the whole menu; the next setAccountState call makes it visible again.
     */
    public void hideRootLayout() {
        accountMenuContainer.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * No state is kept here; the view is rebuilt from preferences in onCreateView.
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    /**
     * Maps a stored branch id to its label. Letter ids A, C, D and E have fixed names; any other
     * id is parsed as an index into hospitalShortName, so "2" gives 新竹國泰, and only 0 to 3 have an
     * entry.
     */
    private String getFavoriteHospital(String favoriteHospital) {
        switch (favoriteHospital) {
            case "A":// 台北
                return "台北總院";
            case "C":// 新竹
                return "新竹國泰";
            case "D":// 汐止
                return "汐止國泰";
            case "E":// 內湖
                return "內湖國泰診所";
            default:
                return hospitalShortName[Integer.parseInt(favoriteHospital)];
        }
    }

    /**
     * Pops the top back stack entry of the fragment manager; this is a plain method, not a
     * framework override.
     */
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    /**
     * Handles only the branch picker's code; the label is reloaded when the result is RESULT_OK
     * and the refresh extra is true, and any other code or result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_SELETED_BRANCE) {
            if (resultCode == Activity.RESULT_OK) {
                boolean isRefresh = data.getBooleanExtra(INTENT_KEY_REFRESH_DIVISION, false);
                if (isRefresh) {
                    setDefaultDivision();
                }
            }
        }
    }
}
