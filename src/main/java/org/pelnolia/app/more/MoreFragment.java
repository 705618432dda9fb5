/*
 * Shows the "more" tab: a spinner for choosing one of four hospital branches, that branch's
 * address and phone, copy, navigation and call actions, an account entry, and links that open
 * local HTML pages in a web-view fragment. The spinner position and the one-letter branch code in
 * Division are kept in step by onItemSelected and TransformID. The saved favourite branch picks
 * the initial selection. Division then decides which page file each link opens. Back presses from
 * the view or the toolbar lead to an exit dialog that can finish the host activity.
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
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.CGHApplication;
import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.myAccount.MyAccountActivity;
import org.pelnolia.app.util.FirebaseAnalyitcsUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.util.ToastUtils;
import org.pelnolia.app.widget.dialog.DialogTools;

/**
 * Saved state is not used. onSaveState and onRestoreState are empty, so everything is rebuilt from
 * preferences in onCreateView and onResume.
 */
public class MoreFragment extends StateFragment {
   private TextView tvMoreNews, tvMoreHospital, tvMyAccount, tvMorTransportation, tvMorePrinciple,tvMoreGoal, tvMorePrivacy, tvVersion, tvNavigation, tvHospitalAddress, tvHospitalTel,tvCall;
    private Toolbar toolBar;
    private LinearLayout llHospitalLocation, llHospitalTel;
    private Spinner spinLocation;
    /**
     * The same code is used for the account activity request and for the CALL_PHONE permission
     * request.
     */
    private final int REQUEST_CODE = 11;
    /**
     * Branch code of the current spinner choice, one of "A", "D", "C" or "E". It is embedded in
     * the local page file names.
     */
    private String Division = "A";
    /**
     * Holds the branch display names in the same order as the positions handled in onItemSelected
     * and returned by TransformID.
     */
    ArrayAdapter<String> spinnerAdapter;
    List<String> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        // The root view must be focusable and hold focus, or the key listener below never receives
        // the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release is handled, so one back press opens the exit dialog once
                // rather than on both down and up. Other keys are returned unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    onBackPressed();
                    return true;
                } else
                    return false;
            }
        });
        toolBar = view.findViewById(R.id.toolbar);
        spinLocation = view.findViewById(R.id.spn_hospital);

        tvMyAccount = view.findViewById(R.id.tv_my_account);
        tvMyAccount.setVisibility(View.VISIBLE);
        tvMyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getActivity(), MyAccountActivity.class);
                // This is started through the activity, not the fragment, so the result is
                // delivered to the host activity.
                getActivity().startActivityForResult(myIntent, REQUEST_CODE);
            }
        });
        // Built with an empty list and filled later by addAll, after the selection listener is
        // attached.
        spinnerAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, android.R.id.text1);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinLocation.setAdapter(spinnerAdapter);
        spinLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                ((TextView) parent.getChildAt(0)).setTextSize(18);
                // Each position sets the branch code plus the matching address and phone.
                // TransformID holds the reverse mapping. Any other position leaves all three
                // unchanged.
                switch (position) {
                    case 0:
                        Division = "A";
                        tvHospitalAddress.setText("範例市範例區範例路一段1號");
                        tvHospitalTel.setText("00-00000001");
                        break;
                    case 1:
                        Division = "D";
                        tvHospitalAddress.setText("範例市範例區範例路二段2號");
                        tvHospitalTel.setText("00-00000002");
                        break;
                    case 2:
                        Division = "C";
                        tvHospitalAddress.setText("範例市範例區範例路三段3號");
                        tvHospitalTel.setText("00-00000003");
                        break;
                    case 3:
                        Division = "E";
                        tvHospitalAddress.setText("範例市範例區範例路四段4號");
                        tvHospitalTel.setText("00-00000004");
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        // Clearing first keeps a recreated view from appending the four names a second time to the
        // retained list.
        list.clear();
        list.add("範例總院");
        list.add("範例分院一");
        list.add("範例分院二");
        list.add("範例診所");
        spinnerAdapter.addAll(list);
        spinnerAdapter.notifyDataSetChanged();
        // The stored favourite code is turned into a position. For example, "C" gives "2", which
        // selects the third entry, and the listener then sets Division back to "C". A null or
        // unknown code falls back to position 0.
        spinLocation.setSelection(Integer.parseInt(TransformID(SharedPreferencesUtils.getFavoriteHospital(context))));
        tvVersion = view.findViewById(R.id.tv_version);
        PackageInfo pInfo = null;
        try {
            // Looks up this app's own package to read versionName. If the lookup fails, the trace
            // is printed and the version label is left as laid out.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            tvVersion.setText("Version " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tvHospitalAddress = view.findViewById(R.id.tv_hospital_address);
        tvHospitalTel = view.findViewById(R.id.tv_hospital_tel);
        llHospitalLocation = view.findViewById(R.id.ll_hospital_location);
        llHospitalLocation.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copies whatever address the branch selection currently shows. Returning false
                // leaves the long press unconsumed.
                ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText(null, tvHospitalAddress.getText().toString());
                manager.setPrimaryClip(clipData);
                ToastUtils.showToast(getContext(), "已成功複製地址", 1);
                return false;
            }
        });
        tvNavigation = view.findViewById(R.id.tv_navigation);

        tvNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the tap, then asks the maps app for turn-by-turn navigation to the
                // displayed address text.
                FirebaseAnalyitcsUtils.addEventLog(context, FirebaseAnalyitcsUtils.TAG_MORE_02, "導航按鈕");

                //呼叫Google Map App
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + tvHospitalAddress.getText());
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Pinning the package sends the intent only to the maps app, not to any handler of
                // the navigation scheme.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            }
        });
        llHospitalTel = view.findViewById(R.id.ll_hospital_tel);
        llHospitalTel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText(null, tvHospitalTel.getText().toString());
                manager.setPrimaryClip(clipData);
                ToastUtils.showToast(getContext(), "已成功複製電話", 1);
                return false;
            }
        });
        tvCall = view.findViewById(R.id.tv_call);
        // Devices that report no phone type get no call button at all.
        if (isPad(getActivity().getApplicationContext())) {
            tvCall.setVisibility(View.GONE);
        }else {
            tvCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Below API 23 this branch is skipped, so the click has no effect there.
                    if (Build.VERSION.SDK_INT >= 23) {
                        int callPermission = PermissionChecker.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
                        if (callPermission == PackageManager.PERMISSION_GRANTED) {
                            // With permission, a confirmation dialog is shown with the current
                            // phone number and the selected branch name.
                            DialogTools.showPhoneCallDialog(getContext(), getFragmentManager(), "即將撥號", tvHospitalTel.getText().toString(), spinLocation.getSelectedItem().toString(), false);
                        } else {
                            // Without permission, it is requested under REQUEST_CODE, and
                            // onRequestPermissionsResult continues the call flow.
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE);
                        }
                    }
                }
            });
        }


        tvMoreNews = view.findViewById(R.id.tv_more_news);
        tvMoreHospital = view.findViewById(R.id.tv_more_hospital);
        tvMorTransportation = view.findViewById(R.id.tv_more_transportation);
        tvMorePrinciple = view.findViewById(R.id.tv_more_principle);
        tvMoreGoal = view.findViewById(R.id.tv_more_goal);
        tvMorePrivacy = view.findViewById(R.id.tv_more_privacy);

        tvMoreNews = view.findViewById(R.id.tv_more_news);
        tvMoreHospital = view.findViewById(R.id.tv_more_hospital);
        tvMorTransportation = view.findViewById(R.id.tv_more_transportation);
        tvMorePrinciple = view.findViewById(R.id.tv_more_principle);
        tvMoreGoal = view.findViewById(R.id.tv_more_goal);
        tvMorePrivacy = view.findViewById(R.id.tv_more_privacy);

        // One shared listener serves all six links and tells them apart by their displayed text.
        tvMoreNews.setOnClickListener(WebViewFragment_click);
        tvMoreHospital.setOnClickListener(WebViewFragment_click);
        tvMorTransportation.setOnClickListener(WebViewFragment_click);
        tvMorePrinciple.setOnClickListener(WebViewFragment_click);
        tvMoreGoal.setOnClickListener(WebViewFragment_click);
        tvMorePrivacy.setOnClickListener(WebViewFragment_click);
        return view;
    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }


    @Override
    public void onResume() {
        // The toolbar is installed again on every resume, because other fragments in the same
        // activity may have replaced the action bar or changed its buttons.
        super.onResume();
        //隱藏返回上一層UI
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).setSupportActionBar(toolBar);
            // 取得 Toolbar 上的 View
            TextView title = ((TextView) toolBar.findViewById(R.id.title));
            // 設定標題文字
            title.setText("更多");
            ((AppCompatActivity) context).getSupportActionBar().setTitle("");
            // 不顯示 Back 按鈕
            ((AppCompatActivity) context).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            // 設定 Back 按鈕是否可按
            ((AppCompatActivity) context).getSupportActionBar().setHomeButtonEnabled(false);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            ((MainActivity)context).showBottomNavigation();
        }
        // Read on each resume so a name changed in the account screen appears after returning.
        // With no stored name, a default label is shown.
        String name = SharedPreferencesUtils.getUserName(context);
        if (name == null) {
            tvMyAccount.setText("我的帳號");
        } else {
            tvMyAccount.setText(name);
        }

    }

    /**
     * Shows the exit confirmation. Confirming sets the application flag firstSwitchLoginPage and
     * finishes the host activity. Cancelling only closes the dialog.
     */
    public void onBackPressed() {
        DialogTools.showYouWillExitMMLDialog(getFragmentManager(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CGHApplication.firstSwitchLoginPage = true;
                ((AppCompatActivity) context).finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    private final View.OnClickListener WebViewFragment_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ToWebViewFragment(view);
        }

        private void ToWebViewFragment(View view) {
            TextView tv = ((TextView) view);
            // Pages are read from a local_html folder inside the app's internal files directory.
            String dirName = "file:///" + getActivity().getFilesDir() + "/local_html/";

            MoreWebViewFragment moreWebViewFragment = new MoreWebViewFragment();
            Bundle bundle2 = new Bundle();
            bundle2.putString("title", tv.getText().toString());
            FirebaseAnalyitcsUtils.addEventLog(context, FirebaseAnalyitcsUtils.TAG_MORE_01, tv.getText().toString());
            // The link's visible text selects the page. For example, with Division "D", "院長的話"
            // gives ".../local_html/F5_D.html". Text that matches no case leaves "url" unset in
            // the arguments.
            switch (tv.getText().toString()) {
                case "如何前往":
                    bundle2.putString("url", dirName + "F2_" + Division + ".html");
                    break;
                case "本院公告":
                    bundle2.putString("url", dirName + "F3_" + Division + ".html");
                    break;
                case "院長的話":
                    bundle2.putString("url", dirName + "F5_" + Division + ".html");
                    break;
                case "醫院簡介":
                    bundle2.putString("url", dirName + "F4_" + Division + ".html");
                    break;
                case "宗旨與願景":
                    bundle2.putString("url", dirName + "F6_" + Division + ".html");
                    break;
                case "隱私權聲明":
                    // The privacy page is the only one with no branch suffix, so it is the same
                    // for every branch.
                    bundle2.putString("url", dirName + "F7.html");
                    break;
            }

            moreWebViewFragment.setArguments(bundle2);

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Replaces whatever is shown in the tab container. Adding to the back stack lets back
            // return to this list.
            transaction.replace(R.id.tab_more_container, moreWebViewFragment, "moreWebViewFragment");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After a CALL_PHONE request, permission is checked again instead of reading grantResults.
        // The dialog is shown only if permission is now held, and it carries a fixed name rather
        // than the spinner's selection.
        if (requestCode == REQUEST_CODE) {
            int callPermission = PermissionChecker.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
            if (callPermission == PackageManager.PERMISSION_GRANTED) {
                DialogTools.showPhoneCallDialog(getContext(), getFragmentManager(), "即將撥號", tvHospitalTel.getText().toString(), "範例醫院", false);
            }
        }
    }

    /**
     * Maps a branch code to a spinner position string, the reverse of onItemSelected: A→0, D→1,
     * C→2, E→3. Null is treated as "A", and any other code stays at the default "0".
     */
    private String TransformID(String id) {
        if (id == null) id = "A";
        String ID = "0";
        switch (id) {
            case "A":
                ID = "0";
                break;
            case "D":
                ID = "1";
                break;
            case "C":
                ID = "2";
                break;
            case "E":
                ID = "3";
                break;

        }
        return ID;
    }


    //用來辨認APP運行在平板上還手機上
    public static boolean isPad(Context context) {
        // Treats a device whose telephony service reports PHONE_TYPE_NONE as a tablet, so a phone
        // without telephony also counts as one.
        TelephonyManager manager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        return (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
    }
}
