/*
 * Extends the library CaptureManager so a decoded barcode goes to a ResultCallBack supplied by the
 * host instead of ending the activity. The host constructs it, calls setResultCallBack, and then
 * drives decoding. returnResult builds the result intent, stores it as the activity result and
 * calls the callback when the camera is already closed. The manager keeps its own InactivityTimer,
 * which finishes the activity if no result arrives in time, and returnResult cancels that timer.
 */
package org.pelnolia.app.inquire.medicine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.client.android.InactivityTimer;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * CaptureManager that hands the scan result to a callback instead of finishing the activity.
 */
public class CustomCaptureManager extends CaptureManager{
  /**
   * Uses the base class's simple name as the tag, so these log lines appear under the same tag as
   * the library's.
   */
  private static final String TAG = com.journeyapps.barcodescanner.CaptureManager.class.getSimpleName();
  private static int cameraPermissionReqCode = 250;

  private Activity activity;
  private DecoratedBarcodeView barcodeView;
  private InactivityTimer inactivityTimer;
  private boolean returnBarcodeImagePath = false;
  private boolean finishWhenClosed = false;
  private CustomCaptureManager.ResultCallBack mResultCallBack;

  public interface ResultCallBack{
    void callBack(int requestCode, int resultCode, Intent intent);
  }

  public CustomCaptureManager(Activity activity, DecoratedBarcodeView barcodeView) {
    super(activity, barcodeView);
    this.activity = activity;
    this.barcodeView = barcodeView;
    // This timer belongs to this subclass, and only returnResult cancels it.
    inactivityTimer = new InactivityTimer(activity, new Runnable() {
      @Override
      public void run() {
        Log.d(TAG, "Finishing due to inactivity");
        activity.finish();
      }
    });
  }

  /**
   * Perform the result.
   * @param rawResult the BarcodeResult with result details
   */
  @Override
  protected void returnResult(BarcodeResult rawResult) {
    Intent intent = resultIntent(rawResult, getBarcodeImagePath(rawResult));
    activity.setResult(Activity.RESULT_OK, intent);
    // The callback runs only when the camera is already closed. Otherwise only finishWhenClosed is
    // set, and no callback is made from here.
    if (barcodeView.getBarcodeView().isCameraClosed()) {
      if(mResultCallBack != null){
        // A fixed request code is passed, and the activity's callback ignores it.
        mResultCallBack.callBack(49374, Activity.RESULT_OK, intent);
      }
    } else {
      finishWhenClosed = true;
    }
    inactivityTimer.cancel();
  }

  private String getBarcodeImagePath(BarcodeResult rawResult) {
    String barcodeImagePath = null;
    // A full-quality JPEG goes to the cache directory only when returnBarcodeImagePath is set.
    // Otherwise, or when creating or writing the file throws, the path stays null.
    if (returnBarcodeImagePath) {
      Bitmap bmp = rawResult.getBitmap();
      try {
        File bitmapFile = File.createTempFile("barcodeimage", ".jpg", activity.getCacheDir());
        FileOutputStream outputStream = new FileOutputStream(bitmapFile);
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        outputStream.close();
        barcodeImagePath = bitmapFile.getAbsolutePath();
      } catch (IOException e) {
        Log.w(TAG, "Unable to create temporary file and store bitmap! " + e);
      }
    }
    return barcodeImagePath;
  }

  /**
   * Sets the listener that receives scan results.
   * @param resultCallBack the listener
   */
  public void setResultCallBack(CustomCaptureManager.ResultCallBack resultCallBack){
    this.mResultCallBack = resultCallBack;
  }

}
