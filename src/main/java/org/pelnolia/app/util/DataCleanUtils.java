/*
 * Empties the app's internal or external cache directory, recursing through subfolders while
 * keeping the top directory itself.
 */
package org.pelnolia.app.util;

import android.content.Context;

import java.io.File;

/**
 * 清除 App 快取。只刪除快取資料夾內的檔案與子資料夾，資料夾本身保留。
 */
public class DataCleanUtils {

    /**
     * 清除 /data/data/&lt;package&gt;/cache 的內容。
     */
    public static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    /**
     * 清除外部儲存的 /Android/data/&lt;package&gt;/cache 內容。外部儲存無法使用時 getExternalCacheDir 為 null，不做事。
     */
    public static void cleanExternalCache(Context context) {
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File directory) {
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        File[] children = directory.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Recursing first empties the subfolder, since File.delete cannot remove a
                // non-empty directory.
                deleteContents(child);
            }
            child.delete();
        }
    }
}
