/*
 * Keeps one process-wide list of permission names with no duplicates, and reports whether a
 * context holds every one of them. Both methods are synchronized on the single instance, so
 * additions and checks from different threads do not interleave.
 */
package org.pelnolia.app.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * App 執行必須擁有的權限清單 (process 內唯一)。
 * CGHApplication.onCreate 加入權限，BaseActivity / CheckVersionActivity /
 * AbstractCheckCriticalPermissionActivity 檢查是否全部已授權。
 */
public class CriticalPermission {

    private static final CriticalPermission INSTANCE = new CriticalPermission();

    private final List<String> permissions = new ArrayList<>();

    private CriticalPermission() {
    }

    public static CriticalPermission getInstance() {
        return INSTANCE;
    }

    /**
     * 重複加入同一權限只保留一筆。
     */
    public synchronized void addPermission(String permission) {
        if (!permissions.contains(permission)) {
            permissions.add(permission);
        }
    }

    /**
     * 清單為空時回傳 true。
     */
    public synchronized boolean checkAllPermissionsGranted(Context context) {
        for (String permission : permissions) {
            // Stops at the first permission that is not granted, and later entries are not
            // checked.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
