/*
 * Captures the activity window as a bitmap, crops off the status bar, and saves the result as a
 * PNG to the shared images collection through MediaStore. The entry is inserted as pending,
 * written, and then marked not pending, after which the view is asked to show a confirmation
 * dialog. If the insert returns no Uri or the write fails, the method returns without showing the
 * dialog.
 */
package org.pelnolia.app.home;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

import org.pelnolia.app.util.DateUtils;

public class ToccPresenter {

    private ToccView toccView;
    private Context mContext;

    ToccPresenter(ToccView toccView, Context context) {
        this.toccView = toccView;
        this.mContext = context;
    }

    /**
     * Must run on the main thread because it reads the decor view's drawing cache; ToccFragment
     * posts it with runOnUiThread.
     */
    void getScreenShot(FragmentActivity fragmentActivity) {
        View view = fragmentActivity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        Rect frame = new Rect();
        fragmentActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The visible frame's top gives the status bar height; for example, a top of 63 px on a
        // 1080 by 2340 display gives a saved image of 1080 by 2277.
        int statusBarHeight = frame.top;
        int width = fragmentActivity.getWindowManager().getDefaultDisplay().getWidth();
        int height = fragmentActivity.getWindowManager().getDefaultDisplay().getHeight();
        // Crop off the status bar
        Bitmap b = Bitmap.createBitmap(bitmap, 0, statusBarHeight, width, height - statusBarHeight);
        view.destroyDrawingCache();
        // The display name is the Clinic prefix and an underscore followed by the current time as
        // formatted by DateUtils.formatNon.
        String StrTimeStamp = "Clinic" + "_" + DateUtils.formatNon(Calendar.getInstance());
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, StrTimeStamp);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        // With IS_PENDING set to 1, the entry stays hidden from other apps until the write
        // completes.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
        if (uri == null) {
            return;
        }

        try {
            OutputStream outputStream = resolver.openOutputStream(uri);
            b.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            outputStream.close();
        } catch (IOException e) {
            // A failed write deletes the pending entry so that no empty image is left in the
            // collection.
            resolver.delete(uri, null, null);
            return;
        }
        values.clear();
        // Clearing IS_PENDING publishes the finished image before the confirmation dialog is
        // shown.
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        resolver.update(uri, values, null, null);
        toccView.showDialog("已儲存至相簿", null, "我知道了");
    }
}
