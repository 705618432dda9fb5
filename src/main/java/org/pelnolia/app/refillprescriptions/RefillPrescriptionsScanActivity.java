/*
 * Shows a camera barcode scanner whose work is done by a CaptureManager tied to the
 * DecoratedBarcodeView, with each lifecycle, permission and state-saving call forwarded to it. A
 * button offers manual entry by starting RefillPrescriptionsActivity for a result. The class also
 * publishes itself through a static field and pins the font scale at 1 in getResources.
 */
package org.pelnolia.app.refillprescriptions;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.pelnolia.app.R;

public class RefillPrescriptionsScanActivity extends AppCompatActivity {
    /**
     * Static reference to the most recently created instance. It is set in onCreate and
     * cleared in onDestroy.
     */
    public static RefillPrescriptionsScanActivity refillPrescriptionsScanActivity;

    public static final int RESULT_CODE_PICK_IMAGE = 0x000b;

    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    private Button btnEnterNumber;

     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refill_prescription_scanning);
        refillPrescriptionsScanActivity = this;

        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);


        btnEnterNumber = findViewById(R.id.btn_enter_number);
        btnEnterNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent( RefillPrescriptionsScanActivity.this, RefillPrescriptionsActivity.class );
                // The result comes back to this activity under request code 22.
                startActivityForResult(intent, 22);
            }
        });


        // Created only after the scanner view is looked up, because the manager drives that view.
        // initializeFromIntent reads scan options from the launching intent and restores saved
        // state, and decode then starts waiting for a barcode.
        capture = new CaptureManager(this, barcodeScannerView);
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
        // Cleared only when the field still points at this instance, so a newer instance created
        // before this one is destroyed keeps its reference.
        if (refillPrescriptionsScanActivity == this) {
            refillPrescriptionsScanActivity = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // There is no super call; the capture manager receives the permission reply directly.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key first, and the activity's default handling runs only when
        // the scanner view returns false.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            // Any fontScale other than 1, such as 1.3 from a large system font setting, is reset
            // to 1 and written back, so text keeps its designed size.
            if (configuration != null && configuration.fontScale != 1) {
                configuration.fontScale = 1; //1 - default size
                DisplayMetrics metrics = resources.getDisplayMetrics();
                resources.updateConfiguration(configuration, metrics);
            }
        }
        return resources;
    }

}
