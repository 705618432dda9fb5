/*
 * Shows a screen with a branch spinner, the chosen branch's address and phone, a list of info
 * items and switches, and the app version. onCreateView wires the views and listeners, creates a
 * MorePresenter with this fragment as its view, and calls its initView, which onResume also calls
 * each time. The MoreView callback initView fills the spinner from the branch list, refreshes the
 * item list and selects the stored favourite branch. Selecting a branch updates divisionNo and the
 * address and phone text, and branchModelList and selectedPosition together back the navigation
 * and call actions. Item taps go to presenter URL parsers by group, and switch changes in group 4
 * open dialogs for notifications, screenshots or alarm permission.
 */
package org.pelnolia.app.more;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.CGHApplication;
import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.login.BranchModel;
import org.pelnolia.app.myAccount.MyAccountActivity;
import org.pelnolia.app.util.AlarmPermissionHelper;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.DivisionUtils;
import org.pelnolia.app.util.FirebaseAnalyitcsUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.util.ToastUtils;
import org.pelnolia.app.widget.CghLinearLayoutManager;
import org.pelnolia.app.widget.dialog.DialogTools;

public class NewMoreFragment extends StateFragment implements AdapterView.OnItemSelectedListener, MoreView, MainMoreInfoAdapter.OnItemClickListener, MainMoreInfoAdapter.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Literal name of the notification runtime permission, checked and requested with request code
     * 100.
     */
    public static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
    private Toolbar toolBar;
    private Spinner spinLocation;
    private RecyclerView rvMore;
    private TextView tvHospitalAddress;
    private TextView tvHospitalTel;
    private ImageView ivLocation;
    private ImageView ivTel;
    /**
     * Spinner index, also used directly as an index into branchModelList by navigation and
     * callHospital, so it relies on the spinner rows being built from that list in the same order.
     */
    private int selectedPosition;
    /**
     * Starts as "A" and is replaced by the spinner selection or the stored favourite hospital; it
     * is handed to the list adapter and to the presenter parsers for groups 0 and 1.
     */
    private String divisionNo = "A";
    private MainMoreInfoAdapter adapter;
    ArrayAdapter<String> spinnerAdapter;
    private MorePresenter morePresenter;
    /**
     * Short names of the branches, cleared and rebuilt on every initView callback before being
     * copied into the spinner adapter.
     */
    private List<String> divisionList = new ArrayList<>();
    private List<BranchModel> branchModelList;
    private TextView tvMyAccount;
    /**
     * Records the group of the last item click or switch change.
     */
    private int groupId = 0;
    private TextView tvVersion;

    /**
     * Treats a device whose telephony service reports PHONE_TYPE_NONE as one that cannot place
     * calls; onCreateView then leaves the tap-to-call listeners unset.
     */
    public static boolean isPad(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            //平板
            return true;
        } else {
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_new_more, viewGroup, false);
        // The root view must be focusable and focused to receive key events, otherwise the key
        // listener below never sees the Back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the key release opens the exit dialog, so a single press shows one dialog;
                // the key-down event returns false and is not consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        onBackPressed();
                        return true;
                    }
                }
                return false;
            }
        });

        toolBar = view.findViewById(R.id.toolbar);
        tvMyAccount = view.findViewById(R.id.tv_my_account);
        tvMyAccount = view.findViewById(R.id.tv_my_account);
        tvMyAccount.setVisibility(View.VISIBLE);
        tvMyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyAccountActivity.class);
                // Launched through the activity with request code 11, so the result arrives in the
                // activity's onActivityResult rather than this fragment's.
                getActivity().startActivityForResult(intent, 11);
            }
        });

        spinLocation = view.findViewById(R.id.spn_hospital);
        // Starts empty; initView fills it with branch short names once data arrives.
        spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, android.R.id.text1);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinLocation.setAdapter(spinnerAdapter);
        spinLocation.setOnItemSelectedListener(this);
        tvHospitalAddress = view.findViewById(R.id.tv_hospital_address);
        tvHospitalTel = view.findViewById(R.id.tv_hospital_tel);
        ivLocation = view.findViewById(R.id.iv_location);
        ivTel = view.findViewById(R.id.iv_tel);
        tvHospitalAddress.setOnClickListener(this);
        ivLocation.setOnClickListener(this);

        // On devices without a phone type the phone text and icon get no click listener, but the
        // long press to copy the number is still registered below.
        if (!isPad(context)) {
            tvHospitalTel.setOnClickListener(this);
            ivTel.setOnClickListener(this);
        }

        tvHospitalAddress.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager myClipboard;
                myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the text currently shown, so before any branch is selected it copies
                // whatever the layout shows.
                ClipData myClip = ClipData.newPlainText(null, tvHospitalAddress.getText().toString());
                myClipboard.setPrimaryClip(myClip);
                ToastUtils.showToast(getContext(), "已成功複製地址", 1);
                // Returning true consumes the long press, so lifting the finger does not also
                // deliver the click listener set above.
                return true;
            }
        });
        tvHospitalTel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager myClipboard;
                myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData myClip = ClipData.newPlainText(null, tvHospitalTel.getText().toString());
                myClipboard.setPrimaryClip(myClip);
                ToastUtils.showToast(getContext(), "已成功複製電話", 1);
                return true;
            }
        });
        rvMore = view.findViewById(R.id.rv_more);

        // Fixed size lets adapter changes skip a full relayout of the RecyclerView itself; nested
        // scrolling is turned off for this list.
        rvMore.setHasFixedSize(true);
        rvMore.setNestedScrollingEnabled(false);
        final CghLinearLayoutManager layoutManager = new CghLinearLayoutManager(context);
        rvMore.setLayoutManager(layoutManager);
        // The adapter starts with no items and the default division "A"; onItemSelected later
        // switches its division.
        adapter = new MainMoreInfoAdapter(context, new ArrayList<>(), divisionNo);
        adapter.setOnItemClickListener(this);
        adapter.setOnCheckedChangeListener(this);
        rvMore.setAdapter(adapter);

        // The presenter gets this fragment as its view; the initView callback skips its work while
        // getView() is still null, which holds until this method returns, and onResume asks the
        // presenter again.
        morePresenter = new MorePresenter(this, context);
        morePresenter.initView();
        tvVersion = view.findViewById(R.id.tv_version);
        try {
            // Reads the installed version name; if the package lookup fails the error is only
            // printed and the text keeps its layout value.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            tvVersion.setText("Version " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing here can run without an inflated view, so a resume with no view returns at once.
        if (getView() == null) {
            return;
        }
        // The toolbar is set as the support action bar again on every resume, its title TextView
        // gets the screen title and the action bar's own title is blanked so only one title shows.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            if (toolBar != null) {
                activity.setSupportActionBar(toolBar);

                TextView title = toolBar.findViewById(R.id.title);
                if (title != null) {
                    title.setText("更多");
                }

                if (activity.getSupportActionBar() != null) {
                    activity.getSupportActionBar().setTitle("");
                    activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    activity.getSupportActionBar().setHomeButtonEnabled(false);
                }
            }

            ((MainActivity) context).showBottomNavigation();
        }

        if (tvMyAccount != null) {
            String userName = SharedPreferencesUtils.getUserName(context);
            // Shows the stored user name, or a default label when none is stored.
            tvMyAccount.setText(userName == null ? "我的帳號" : userName);
        }
        
        // 在fragment重新回到前台時重新初始化視圖，以確保資料同步
        // UI組件為null時跳過，防止崩潰
        if (morePresenter != null && adapter != null && spinLocation != null) {
            // Any exception from the refresh is logged and swallowed so a failed reload does not
            // stop the resume.
            try {
                morePresenter.initView();
            } catch (Exception e) {
                DebugLog.e("NewMoreFragment", "Error in onResume initView: " + e.getMessage());
            }
        }
        // Runs after the view refresh on every resume, whether or not the refresh succeeded.
        AlarmPermissionHelper.autoSetStoredReminder(context);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            selectedPosition = position;
            if (parent != null) {
                // Child 0 of the spinner is the view showing the current choice; it is restyled to
                // black 18sp text on every selection.
                if (parent.getChildAt(0) instanceof TextView) {
                    TextView textView = (TextView) parent.getChildAt(0);
                    textView.setTextColor(Color.BLACK);
                    textView.setTextSize(18);
                }
            }

            // Maps the spinner index to a division id; initView uses the reverse mapping
            // TransformIdToIdx, so both must agree with the branch order.
            divisionNo = DivisionUtils.TransformIdxToId(selectedPosition);
            
            // 空值檢查，防止NullPointerException
            if (adapter != null) {
                adapter.changeDivision(divisionNo);
            }
            // The bounds check leaves the address and phone unchanged when the list is missing or
            // shorter than the index, for example position 3 with only 3 branches.
            if (branchModelList != null && selectedPosition >= 0 && selectedPosition < branchModelList.size()) {
                if (tvHospitalAddress != null) {
                    tvHospitalAddress.setText(branchModelList.get(selectedPosition).getAddress());
                }
                if (tvHospitalTel != null) {
                    tvHospitalTel.setText(branchModelList.get(selectedPosition).getTel());
                }
            }
        } catch (Exception e) {
            DebugLog.e("NewMoreFragment", "Error in onItemSelected: " + e.getMessage());
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void onSaveState(Bundle state) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    public void initView(List<BranchModel> branchModels, List<MoreInfoModel> moreInfoModels) {
        // Returns early until the view and all adapters exist, so a callback that arrives during
        // onCreateView or after the view is gone only logs a warning.
        if (getView() == null || spinnerAdapter == null || adapter == null || spinLocation == null) {
            DebugLog.w("NewMoreFragment", "initView called but UI components not ready");
            return;
        }
        
        try {
            branchModelList = branchModels;
            // The names are rebuilt from scratch so a repeated call does not append duplicates.
            if (this.divisionList != null) {
                divisionList.clear();
            }

            if (branchModelList != null) {
                for (int i = 0; i < branchModelList.size(); i++) {
                    divisionList.add(branchModelList.get(i).getShortName());
                }
            }

            // Clears and refills the spinner adapter, then notifies it so the dropdown shows the
            // new names.
            spinnerAdapter.clear();
            spinnerAdapter.addAll(divisionList);
            spinnerAdapter.notifyDataSetChanged();
            
            // A null item list leaves the adapter's current items in place.
            if (moreInfoModels != null) {
                adapter.refreshData(moreInfoModels);
            }
            
            // A missing favourite falls back to "A"; setSelection then moves the spinner to that
            // branch, which triggers onItemSelected only when the index differs from the current
            // one.
            divisionNo = SharedPreferencesUtils.getFavoriteHospital(context) == null ? "A" : SharedPreferencesUtils.getFavoriteHospital(context);
            spinLocation.setSelection(DivisionUtils.TransformIdToIdx(divisionNo));
        } catch (Exception e) {
            DebugLog.e("NewMoreFragment", "Error in initView: " + e.getMessage());
        }
    }

    @Override
    public void openWebViewFragment(Bundle bundle) {
        // The web page fragment replaces the tab container and is added to the back stack, so
        // popping it brings this screen back.
        MoreWebViewFragment moreWebViewFragment = new MoreWebViewFragment();
        moreWebViewFragment.setArguments(bundle);

        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.tab_more_container, moreWebViewFragment, "moreWebViewFragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void showNoInterNetDialog() {
        // The dialog's button handler does nothing beyond closing the dialog.
        DialogTools.showNoNetworkIKnowDialog(getParentFragmentManager(), v -> {
            // 無需額外處理
        });
    }

    @Override
    public void onItemClick(View v, int groupId, int itemPosition, String title) {
        // The tap is logged to analytics with its title before being routed.
        FirebaseAnalyitcsUtils.addEventLog(context, FirebaseAnalyitcsUtils.TAG_MORE_01, title);
        this.groupId = groupId;

        // Groups 0 and 1 also receive the current divisionNo; groups 2 and 3 do not, and any other
        // group id is ignored.
        switch (groupId) {
            case 0:
                morePresenter.parseMedicalRecordUrl(itemPosition, title, divisionNo);
                break;
            case 1:
                morePresenter.parseHospitalInfoUrl(itemPosition, title, divisionNo);
                break;
            case 2:
                morePresenter.parseCathayAPPUrl(itemPosition, title);
                break;
            case 3:
                morePresenter.parseEmployeeZoneUrl(itemPosition, title);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChange(int groupId, int itemPosition, String title, boolean isSwitch) {
        this.groupId = groupId;
        // Only switches in group 4 are handled; changes from other groups only update groupId.
        switch (groupId) {
            case 4:
                notificationSettingSwitch(itemPosition, isSwitch);
                break;
        }
    }

    private void notificationSettingSwitch(int itemPosition, Boolean isSwitch) {
        // Item 0 is the notification switch, item 1 the screenshot switch and item 2 the alarm
        // permission entry.
        switch (itemPosition) {
            case 0:
                DebugLog.v("nick", String.valueOf(isSwitch));
                // Turning notifications off cannot be done in-app here; confirming opens the
                // system notification settings, and cancelling does nothing.
                if (!isSwitch) {
                    DialogTools.showConfirmDialog(getFragmentManager(), "確定要關閉通知嗎", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            enableNotification(context);
                        }
                    }, null);
                } else {
                    // Turning notifications on goes through requestNotificationPermission after
                    // confirmation.
                    DialogTools.showConfirmDialog(getFragmentManager(), "確定要開啟通知嗎", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestNotificationPermission(context);
                        }
                    }, null);
                }
                break;
            case 1:
                // Branches on the stored preference, not on isSwitch: when screenshots are off,
                // confirming stores true and clears FLAG_SECURE, while cancelling asks the
                // presenter to reload so the list is rebuilt from stored state.
                if (!SharedPreferencesUtils.isEnableScreenShot(context)) {
                    DialogTools.showConfirmDialog(getFragmentManager(), "確定要開啟截圖功能嗎", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferencesUtils.setEnableScreenShot(context, true);
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            morePresenter.initView();
                        }
                    });
                } else {
                    // When screenshots are already on, they are turned off at once with no dialog;
                    // FLAG_SECURE makes the system block screenshots and screen recording of this
                    // window.
                    SharedPreferencesUtils.setEnableScreenShot(context, false);
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                }
                break;
            case 2:
                // 依鬧鐘權限狀態，引導使用者前往系統設定頁面
                if (AlarmPermissionHelper.hasExactAlarmPermission(context)) {
                    DialogTools.showConfirmDialog(getFragmentManager(),
                            "鬧鐘權限已開啟。是否要查看系統設定？",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = AlarmPermissionHelper.getPermissionRequestIntent();
                                    if (intent != null) {
                                        try {
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            ToastUtils.showToast(getContext(), "無法開啟設定頁面", 1);
                                        }
                                    } else {
                                        ToastUtils.showToast(getContext(), "您的系統版本不需要此權限設定", 1);
                                    }
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    morePresenter.initView();
                                }
                            });
                } else {
                    DialogTools.showConfirmDialog(getFragmentManager(), "需要到系統設定中開啟「設定鬧鐘和提醒」權限，才能正常接收掛號提醒。點擊確定前往設定頁面。",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = AlarmPermissionHelper.getPermissionRequestIntent();
                                    if (intent != null) {
                                        try {
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            ToastUtils.showToast(getContext(), "無法開啟設定頁面，請手動到系統設定中開啟鬧鐘權限", 1);
                                        }
                                    } else {
                                        ToastUtils.showToast(getContext(), "您的系統版本不需要此權限設定", 1);
                                    }
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    morePresenter.initView();
                                }
                            });
                }
                break;
        }
    }

    private void navigation() {
        DialogTools.showConfirmDialog(getFragmentManager(), "確定前往導航畫面嗎", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is appended unencoded to a google.navigation URI, and setPackage
                // limits the intent to the Google Maps app; the branch is taken at
                // selectedPosition.
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + branchModelList.get(selectedPosition).getAddress());
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            }
        }, null);
    }

    private void callHospital() {
        // On API levels below 23 this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 49374 is matched in onRequestPermissionsResult, which shows the
                // call dialog once the permission is granted.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 49374);
            } else {
                // With the permission already granted, the call dialog gets the selected branch's
                // phone number and short name.
                DialogTools.showPhoneCallDialog(getContext(), getFragmentManager(), "即將撥號", branchModelList.get(selectedPosition).getTel(), branchModelList.get(selectedPosition).getShortName(), true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both the address text and its icon start navigation; both the phone text and its icon
        // start a call.
        switch (v.getId()) {
            case R.id.iv_location:
            case R.id.tv_hospital_address:
                navigation();
                break;
            case R.id.iv_tel:
            case R.id.tv_hospital_tel:
                callHospital();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the call permission request, the dialog appears only if the permission is now
        // granted; a denial ends silently.
        if (requestCode == 49374) {
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                DialogTools.showPhoneCallDialog(getContext(), getFragmentManager(), "即將撥號", branchModelList.get(selectedPosition).getTel(), branchModelList.get(selectedPosition).getShortName(), true);
            }
        } else if (requestCode == 100) {
            // After the notification request, still denied with no rationale to show means the
            // system will not prompt again, so the app settings screen is opened instead.
            if (ActivityCompat.checkSelfPermission(getActivity(), POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), POST_NOTIFICATIONS)) {
                enableNotification(getActivity());
            }
        }
    }

    public void onBackPressed() {
        // Confirming sets the static flag before finishing the host activity; cancelling passes
        // null and only closes the dialog.
        DialogTools.showYouWillExitMMLDialog(getFragmentManager(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CGHApplication.firstSwitchLoginPage = true;
                ((AppCompatActivity) context).finish();
            }
        }, null);
    }

    public void requestNotificationPermission(Context context) {
        // From API 33 notifications need a runtime permission; if it is already granted nothing
        // happens.
        if (Build.VERSION.SDK_INT >= 33) {
            int permissionCheck = ActivityCompat.checkSelfPermission(getActivity(), POST_NOTIFICATIONS);
            if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                // The system prompt is shown first. If it comes back denied with no rationale
                // expected, the denial is permanent and the settings screen is opened instead.
                requestPermissions(new String[]{POST_NOTIFICATIONS}, 100);
            }
        } else {
            // Below API 33 there is no runtime permission, so the settings screen opens only when
            // notifications are disabled for the app.
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getActivity());
            boolean isEnabled = notificationManagerCompat.areNotificationsEnabled();
            if (!isEnabled) {
                enableNotification(getActivity());
            }
        }
    }

    public void enableNotification(Context context) {
        try {
            Intent intent = new Intent();
            // Opens the app's notification settings page, passing the package name under both the
            // standard and plain string extra keys.
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.getApplicationInfo().uid);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // If the first intent throws, for example when no activity handles it, the general app
            // details page for this package is opened instead.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        }
    }

}
