/*
 * Hosts the zxing camera scanner for this screen. onCreate inflates the layout, finds the
 * DecoratedBarcodeView, may set FLAG_SECURE, then hands the view and the launching intent to a
 * CaptureManager and starts decoding. Every later lifecycle, permission and save-state callback is
 * passed to that same CaptureManager after the superclass call, so capture must exist before any
 * of them runs. Key presses reach the scanner view before the activity's own handling.
 */
package org.pelnolia.app.payment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.pelnolia.app.R;
import org.pelnolia.app.util.SharedPreferencesUtils;

/**
 * QR capture screen for payment, set through IntentIntegrator.setCaptureActivity. A camera scan
 * returns through CaptureManager (RESULT_OK, read with IntentIntegrator.parseActivityResult).
 */
public class CodeScanningActivity extends AppCompatActivity {

    /**
     * Created in onCreate and used by every later callback, so onCreate must run first.
     */
    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_scanning);
        // The id must match the DecoratedBarcodeView in activity_code_scanning, or the
        // CaptureManager below gets null.
        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);

        // FLAG_SECURE blocks screenshots and the recent-apps preview unless screenshots are
        // enabled in the preferences.
        if (!SharedPreferencesUtils.isEnableScreenShot(this)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Reads the IntentIntegrator options (QR only, prompt, camera, beep) from the intent.
        capture = new CaptureManager(this, barcodeScannerView);
        // Reads the scan options and any saved state before decode() starts scanning with them.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on so CaptureManager sees the answer to its camera permission request.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key first, and the default activity handling runs only when
        // the view returns false.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
