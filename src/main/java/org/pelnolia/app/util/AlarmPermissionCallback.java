package org.pelnolia.app.util;

import android.content.Context;

import org.pelnolia.app.registration.RemindType;

/**
 * 提供設定提醒時的權限處理回調介面
 */
public interface AlarmPermissionCallback {
    /**
     * 根據權限狀態安全地設定提醒
     */
    void setReminderWithPermissionHandling(Context context,
                                           Class<?> cls,
                                           String registerdate,
                                           String timedivisionno,
                                           RemindType type,
                                           String title,
                                           String content,
                                           String requestCode);
}
