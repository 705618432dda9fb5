/*
 * Hosts a barcode scanning screen built on the ZXing embedded library's CaptureManager and
 * DecoratedBarcodeView. onCreate inflates the layout and sets FLAG_SECURE unless screenshots are
 * enabled in preferences. It then configures the capture from the launching intent and saved state
 * and starts a decode. The resume, pause, destroy, state-saving and permission callbacks are each
 * forwarded to the capture manager, so the camera follows the activity's lifecycle.
 */
package org.pelnolia.app.inquire.education;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.pelnolia.app.R;
import org.pelnolia.app.payment.CghZxingViewFinderView;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class EducationCodeScanningActivity extends Activity {

    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    private CghZxingViewFinderView cghZxingViewFinderView;

    public static final int RESULT_CODE_PICK_IMAGE = 11;

    /**
     * 建立掃描畫面並開始解碼
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_education_code_scanning);
        barcodeScannerView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        cghZxingViewFinderView = (CghZxingViewFinderView) findViewById(R.id.zxing_viewfinder_view);
        // FLAG_SECURE blocks screenshots and hides the window in recent-apps previews. It is set
        // before scanning starts.
        if(!SharedPreferencesUtils.isEnableScreenShot(this)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        capture = new CaptureManager(this, barcodeScannerView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        // This must follow initializeFromIntent so the decode uses the options read from the
        // intent.
        capture.decode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets key presses first, and only keys it does not consume reach the
        // default handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }


}
