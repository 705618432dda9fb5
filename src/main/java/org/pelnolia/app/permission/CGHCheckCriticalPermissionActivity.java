/*
 * Concrete permission gate screen. When every critical permission is already granted, the base
 * class sends it straight to CheckVersionActivity. Otherwise it shows a list with one storage
 * permission item, an exit button, a privacy link and a settings button. The settings button
 * builds an ActivityPermission from the checked items and starts the request. This activity is
 * also the request's callback and the receiver of the system result. After the dialog closes, the
 * base onResume checks again and decides whether to finish.
 */
package org.pelnolia.app.permission;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.pelnolia.app.CheckVersionActivity;
import org.pelnolia.app.DummyWebViewActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.firstTime.PermissionData;
import org.pelnolia.app.firstTime.PermissionListAdapter;
import org.pelnolia.app.util.SharedPreferencesUtils;

/**
 * 免註冊後的檢查權限首頁
 */
public class CGHCheckCriticalPermissionActivity
        extends AbstractCheckCriticalPermissionActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback,
        ActivityPermission.RequestActivityPermissionResultCallback {


    /**
     * Links the request started from the settings button to the matching branch in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_REQUEST_ACTIVITY_PERMISSION = 66;

    /**
     * 管理要提出的權限
     */
    private ActivityPermission activityPermission;




    private RecyclerView rvBranch;
    private Button btnSettings;


    @Override
    protected void allCriticalPermissionGrantedWhenLaunchApp() {
        // Reached only when everything is granted at resume and no return flag was passed. The
        // base class then finishes this screen.
        Intent intent = new Intent(this, CheckVersionActivity.class);
        startActivity(intent);
    }

    @Override
    protected void initCheckCriticalPermissionUI() {
        // Runs on every resume that finds a permission missing, so the layout and its listeners
        // are rebuilt each time.
        setContentView(R.layout.activity_cgh_check_critical_permission);

        Button btnExit = (Button) findViewById(R.id.btn_exit);
        btnSettings = (Button) findViewById(R.id.btn_settings);
        rvBranch = (RecyclerView) findViewById(R.id.rv_branch);
        TextView tvPolicyLink = (TextView) findViewById(R.id.tv_policy_link);


        // FLAG_SECURE keeps the window out of screenshots and screen recordings unless the stored
        // preference allows them.
        if (!SharedPreferencesUtils.isEnableScreenShot(this)){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }


        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this activity and those below it in the task, which leaves the app.
                finishAffinity();
            }
        });

        rvBranch.setHasFixedSize(true);
        LinearLayoutManager rvBranchLayoutManager = new LinearLayoutManager(this.getBaseContext());
        rvBranch.setLayoutManager(rvBranchLayoutManager);

        // Must run after the layout manager is set and after btnSettings is found, because the
        // button's click listener is attached inside.
        populateRecyclerView();


        tvPolicyLink.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvPolicyLink.getPaint().setAntiAlias(true);
        tvPolicyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentExit = new Intent(CGHCheckCriticalPermissionActivity.this,
                        DummyWebViewActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("url", "https://app.example/privacy/privacy.html");
                bundle.putBoolean("show_exit", true);
                bundle.putString("title", "隱私權聲明");
                bundle.putBoolean("close_connection", true);
                intentExit.putExtras(bundle);
                startActivity(intentExit);
            }
        });
    }

    private void populateRecyclerView() {
        ArrayList<PermissionData> itemList = new ArrayList<PermissionData>();


        // From API 33 the media-images permission replaces the external storage write permission,
        // so exactly one critical storage item is listed either way.
        if (Build.VERSION.SDK_INT >= 33){
            PermissionData item001 = new PermissionData();
            item001.setPermissionKey(Manifest.permission.READ_MEDIA_IMAGES);
            item001.setPermissionTitleOn("開啟儲存功能 ");
            item001.setPermissionTitleOff("不開啟儲存功能 ");
            item001.setPermissionDescription("儲存個人化設定及繳費資料 ");
            item001.setPermissionIconSelector(R.drawable.ic_permission_storage_selector);
            item001.setCritical(true);
            itemList.add(item001);
        }
        else{
            PermissionData item001 = new PermissionData();
            item001.setPermissionKey(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            item001.setPermissionTitleOn("開啟儲存功能 ");
            item001.setPermissionTitleOff("不開啟儲存功能 ");
            item001.setPermissionDescription("儲存個人化設定及繳費資料 ");
            item001.setPermissionIconSelector(R.drawable.ic_permission_storage_selector);
            item001.setCritical(true);
            itemList.add(item001);
        }


        final  PermissionListAdapter adapter = new PermissionListAdapter(getBaseContext(),
                itemList);
        rvBranch.setAdapter(adapter);

        adapter.setOnItemClickListener(new PermissionListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PermissionData item, int pos, boolean isChecked) {

                // Only critical items control the button. Unchecking the storage item disables it,
                // so a request cannot start without that item.
                if (item.isCritical){
                    btnSettings.setEnabled(isChecked);
                }
            }
        });


        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new ActivityPermission is made on each click with rationale enabled, so its
                // stop flag starts false every time.
                activityPermission = new ActivityPermission(CGHCheckCriticalPermissionActivity.this,
                        true);


                // Only the permissions currently checked in the adapter are added to the request.
                for (String itemPermission: adapter.getSelectedPermissions()){

                    activityPermission.addPermission(itemPermission);

                }

                activityPermission.requestAllPermissions(REQUEST_CODE_REQUEST_ACTIVITY_PERMISSION);


            }
        });


    }


    @Override
    protected String getDescriptionTitle() {
        return null;
    }

    @Override
    protected String getDescriptionContent() {
        return null;
    }


    @Override
    public void showActivityPermissionRationaleUI(String[] needRequestPermissions) {
        // No explanation is shown here. The rationale step immediately resumes the system request.
        activityPermission.continueRequestAllPermissions(REQUEST_CODE_REQUEST_ACTIVITY_PERMISSION);
    }

    /**
     * Reached from requestAllPermissions when nothing is denied. System dialog results arrive in
     * onRequestPermissionsResult and are not routed through analysisRequestPermissionsResult.
     */
    @Override
    public void requestActivityPermissionsResult(ArrayList<String> allowedPermissions, ArrayList<String> deniedPermissions) {

        // 停止再次請求權限
        activityPermission.setStopRequesting(true);
    }

    @Override
    public void cancelRequestActivityPermissionByUser() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_REQUEST_ACTIVITY_PERMISSION: {

                // Any entry that is not granted leaves the result unset. An empty array, as on a
                // cancelled dialog, skips the loop and still sets RESULT_OK.
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }

                setResult(RESULT_OK);

                break;
            }
        }
    }


}
