/*
 * Carries out actions that the payment page requests through the fragment's bridge: it sends a
 * page command to a screenshot, a reload or a close, and it copies text to the clipboard. The
 * screenshot reads the decor view's drawing cache, crops off the status bar, and writes a PNG to
 * the shared image collection through MediaStore. On Android 10 and later the row stays pending
 * until the bytes are written, and afterwards the view is asked to show a confirmation dialog. The
 * view interface and Context are fixed at construction.
 */
package org.pelnolia.app.payment;

import android.content.ClipData;
import android.content.ClipboardManager;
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
import org.pelnolia.app.util.DebugLog;

public class PaymentWebViewPresenter {
    private PaymentWebView paymentWebView;
    private Context mContext;


    PaymentWebViewPresenter(PaymentWebView paymentWebView, Context context) {
        this.paymentWebView = paymentWebView;
        mContext = context;
    }

    /**
     * Unknown commands do nothing. A null command throws NullPointerException, as any switch on a
     * null String does.
     */
    void page(String page, FragmentActivity activity) {
        switch (page) {
            case "print_screen":
                getScreenShot(activity);
                break;
            case "refresh":
                paymentWebView.refreshWebView();
                break;
            case "close":
                paymentWebView.closeWebView();
                break;
        }


    }

    private void getScreenShot(final FragmentActivity activity) {

        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap originBitmap = view.getDrawingCache();
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // frame.top is the top of the visible frame. For a 1080x2280 display with a 63-pixel
        // status bar, the crop starts at y=63 and is 2217 pixels tall.
        int statusHeight = frame.top;


        //算出當前頁面的截圖
        Bitmap bitmap = Bitmap.createBitmap(originBitmap, 0, statusHeight, activity.getWindowManager().getDefaultDisplay().getWidth(), activity.getWindowManager().getDefaultDisplay().getHeight() - statusHeight);


        // Released only after the crop has been taken from the cached bitmap.
        view.destroyDrawingCache();
        // The name is a fixed prefix plus the formatted current time. Two saves within the same
        // formatted time share a name, which the delete-and-retry below deals with.
        String fileName = String.format("%s_%s", "Cathay", DateUtils.formatNon(Calendar.getInstance()));
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");

        // IS_PENDING=1 keeps the row hidden from other apps until it is cleared after the write.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
        }
        ContentResolver resolver = mContext.getContentResolver();
        Uri insert = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        try {
            if (insert == null) {
                // If the first insert fails, rows this app may delete with the same display name are
                // removed, then the insert is retried once.
                resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{fileName});
                insert = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                if (insert == null) {
                    return;
                }
            }
            OutputStream os = resolver.openOutputStream(insert);
            // PNG is lossless, so the quality value 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
            if (os != null) {
                os.close();
            }
        } catch (
                IOException e) {
            DebugLog.v("nick", "write image fail");
            // Deletes the row created by the insert, so a failed write leaves no empty image
            // entry.
            resolver.delete(insert, null, null);
            return;
        }
        // Cleared so the update sends only the IS_PENDING change, not the name and type again.
        contentValues.clear();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
        }
        resolver.update(insert, contentValues, null, null);
        // Shown after the update once the image has been written.
        paymentWebView.showDialog("已儲存至相簿", null, "我知道了");

    }

    /**
     * Places the text on the clipboard as plain text with the label "text", replacing the current
     * primary clip.
     */
    void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);
    }


}
