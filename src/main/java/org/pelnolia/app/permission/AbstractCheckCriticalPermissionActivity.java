/*
 * Base screen that holds back app launch until critical permissions are granted. onCreate reads
 * whether the caller only wants to be returned to. onResume runs again after each permission
 * dialog or settings visit, and it either finishes or asks the subclass to build its explanation
 * UI.
 */
package org.pelnolia.app.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 免註冊後的檢查權限首頁
 */
public abstract class AbstractCheckCriticalPermissionActivity
        extends Activity {

    public static final String EXTRA_KEY_BACK_WHEN_ALL_CRITICAL_PERMISSION_GRANTED = "back_when_all_critical_permission_granted";

    private boolean back = false;


    @Override
    final protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        back = intent.getBooleanExtra(EXTRA_KEY_BACK_WHEN_ALL_CRITICAL_PERMISSION_GRANTED, false);
    }


    @Override
    final protected void onResume() {
        super.onResume();

        if (CriticalPermission.getInstance().checkAllPermissionsGranted(this)) {

            // With the extra absent or false, the launch step runs before finishing. With it true,
            // the screen simply closes back to its caller.
            if (!back) {

                allCriticalPermissionGrantedWhenLaunchApp();
            }

            finish();
        } else {

            initCheckCriticalPermissionUI();
        }
    }

    /**
     * app啟動的時候，擁有所有權限!
     */
    protected abstract void allCriticalPermissionGrantedWhenLaunchApp();


    protected void initCheckCriticalPermissionUI() {

    }

    protected abstract String getDescriptionTitle();

    protected abstract String getDescriptionContent();
}
