/*
 * Wraps the runtime permission flow for one activity. The caller first adds permissions to a list
 * that keeps each name once, then calls requestAllPermissions, which finds the denied ones. If
 * rationale is enabled and advised, it hands those to the callback. The callback must then call
 * continueRequestAllPermissions, or else the system request is made directly. The grant arrays the
 * system returns are meant to be passed to analysisRequestPermissionsResult, which splits them
 * into allowed and denied lists for the callback. The showRationaleUI flag is shared state: it
 * freezes the list and gates the continue step.
 */
package org.pelnolia.app.permission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class ActivityPermission {

    private Activity activity;

    /**
     * 記錄權限有多少
     */
    private ArrayList<String> activityPermissionList = new ArrayList<String>();

    /**
     * requestActivityPermission後的callback!
     */
    private RequestActivityPermissionResultCallback listener = null;

    /**
     * 如果目前正在解釋稍候，不能再次做新的更新權限動作!
     */
    private boolean showRationaleUI;

    /**
     * 是否要顯示解釋
     */
    private boolean enableShowRationale;

    /**
     * 停下所有的權限請求
     */
    private boolean stopRequesting = false;

    public ActivityPermission(Activity activity, boolean enableShowRationale) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity is null");
        }

        // Callbacks exist only when the activity itself implements the interface. Otherwise
        // results go nowhere and the rationale step never happens, because that step also needs a
        // listener.
        if (activity instanceof RequestActivityPermissionResultCallback) {
            listener = (RequestActivityPermissionResultCallback) activity;
        }

        this.activity = activity;
        this.enableShowRationale = enableShowRationale;
    }


    /**
     * 填寫permission變數
     *
     * @param activityPermission 權限名稱
     */
    public void addPermission(String activityPermission) {
        if (StringUtils.isEmpty(activityPermission)) {
            throw new IllegalArgumentException("Activity permission string is null");
        }

        // While a rationale is pending, the list is frozen, so continueRequestAllPermissions
        // requests the same list that was checked.
        if (showRationaleUI) {
            throw new IllegalStateException("You are checking permission, it should not update.");
        }

        // A duplicate name is ignored, so each permission appears once in the request array.
        if (activityPermissionList.contains(activityPermission)) {
            return;
        }

        activityPermissionList.add(activityPermission);
    }

    public void removePermission(String activityPermission) {
        if (StringUtils.isEmpty(activityPermission)) {
            throw new IllegalArgumentException("Activity permission string is null");
        }

        if (showRationaleUI) {
            throw new IllegalStateException("You are checking permission, it should not update.");
        }

        if (!activityPermissionList.contains(activityPermission)) {
            return;
        }

        activityPermissionList.remove(activityPermission);
    }


    /**
     * 取得所有權限被拒絕的值
     *
     * @return 傳入的權限陣列都被允許，就回傳空陣列
     */
    private ArrayList<String> getAllDeniedPermission() {
        ArrayList<String> result = new ArrayList<String>();
        for (String permission : activityPermissionList) {

            // PermissionChecker treats any result other than granted as refused, including an
            // app-op denial.
            if (PermissionChecker.checkSelfPermission(activity, permission) != PermissionChecker.PERMISSION_GRANTED) {
                result.add(permission);
            }
        }
        return result;
    }

    /**
     * 檢查要提出請求的權限，是否要顯示解釋用戶UI
     *
     * @param activity          activity
     * @param permissionList 可以帶入，目前 app 權限清單
     * @return 需要顯示解釋的權限清單
     */
    private ArrayList<String> checkShouldShowRationale(Activity activity, final ArrayList<String> permissionList) {
        ArrayList<String> result = new ArrayList<>();

        for (String permission : permissionList) {
            // ActivityCompat decides per permission whether an explanation is advised, and only
            // those it advises are kept.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                result.add(permission);
        }
        return result;
    }


    private void requestPermissions(int requestCode) {
        // The whole list is requested, already granted entries included, so the result arrays
        // cover every tracked permission.
        ActivityCompat.requestPermissions(activity,
                activityPermissionList.toArray(new String[activityPermissionList.size()]),
                requestCode);
    }

    public void setStopRequesting(boolean stopRequesting) {
        this.stopRequesting = stopRequesting;
    }

    /**
     * 提出請求, 檢查所有的權限
     *
     * @param requestCode
     * @return 已停止請求回傳false，其餘回傳true!
     */
    public boolean requestAllPermissions(int requestCode) {

        // Once stopped, nothing is checked or requested and the call returns false. Every other
        // path returns true.
        if (stopRequesting)
            return false;

        // An empty list is treated as a caller error, not as everything being granted.
        if (activityPermissionList.size() == 0) {
            throw new IllegalStateException("It should add critical permission before checking!");
        }

        // Cleared on each call, so a rationale left over from an earlier pass cannot unlock
        // continueRequestAllPermissions.
        showRationaleUI = false;


        // Example: with list [A, B], where A is granted and B refused, this gives [B], so the
        // request branch below runs.
        ArrayList<String> deniedPermission = getAllDeniedPermission();

        // 權限值陣列都沒有被拒絕過
        if (deniedPermission.size() == 0) {

            // 全部允許，也要給callback
            // allDeniedPermission長度為0
            if (listener != null) {
                listener.requestActivityPermissionsResult(activityPermissionList, new ArrayList<String>());
            }
        } else {
            boolean haveShowedPermissionRationale = false;
            // 需要提示用戶
            if (enableShowRationale) {
                // 檢查所有沒有被允許的permission中，是否有需要顯示使用者更新
                ArrayList<String> allShouldShowPermissionRationale = checkShouldShowRationale(activity, deniedPermission);
                // Example: for denied [B] with rationale advised for B, the listener gets [B] and
                // the list stays locked until continue is called, and no system dialog is shown
                // yet.
                if (allShouldShowPermissionRationale.size() != 0 && listener != null) {
                    showRationaleUI = true;
                    haveShowedPermissionRationale = true;
                    if (listener != null) {
                        listener.showActivityPermissionRationaleUI(allShouldShowPermissionRationale.toArray(new String[allShouldShowPermissionRationale.size()]));
                    }
                }
            }

            if (!haveShowedPermissionRationale) {
                requestPermissions(requestCode);
            }
        }

        return true;
    }

    public void continueRequestAllPermissions(int requestCode) {
        // Valid only after a rationale callback. The flag is cleared below, so a second call
        // throws.
        if (!showRationaleUI) {
            throw new IllegalStateException("You should not call continueRequestAllPermissions(Activity) if RequestActivityPermissionResultCallback.showActivityPermissionRationaleUI() isn't be called.");
        }

        showRationaleUI = false;
        requestPermissions(requestCode);
    }

    public void analysisRequestPermissionsResult(String[] permissions, int[] grantResults) {
        // An empty grant array is taken to mean the user cancelled the dialog.
        if (grantResults.length == 0) { // cancel
            if (listener != null) {
                listener.cancelRequestActivityPermissionByUser();
            }
        } else {
            ArrayList<String> anyAllowedPermission = new ArrayList<String>();
            ArrayList<String> anyDeniedPermission = new ArrayList<String>();

            // Results are paired with names by index, so permissions must be at least as long as
            // grantResults. For example, [A, B] with [granted, denied] gives allowed [A] and
            // denied [B].
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PermissionChecker.PERMISSION_GRANTED) {
                    anyAllowedPermission.add(permissions[i]);
                } else {
                    anyDeniedPermission.add(permissions[i]);
                }
            }

            if (listener != null) {
                listener.requestActivityPermissionsResult(anyAllowedPermission, anyDeniedPermission);
            }
        }
    }


    /**
     * The activity given to the constructor implements this. showActivityPermissionRationaleUI has
     * to end in continueRequestAllPermissions for the request to go ahead.
     */
    public interface RequestActivityPermissionResultCallback {
        void showActivityPermissionRationaleUI(String[] needRequestPermissions);

        void requestActivityPermissionsResult(ArrayList<String> allowedPermissions, ArrayList<String> deniedPermissions);

        void cancelRequestActivityPermissionByUser();
    }

}
