/*
 * Runs a camera barcode-scanning screen built on the ZXing embedded scanner. onCreate draws the
 * layout under a coloured status bar, blocks screenshots when preferences say so, and hands the
 * DecoratedBarcodeView to a CustomCaptureManager. It then registers a result callback and starts
 * decoding. Lifecycle, permission and save-state calls are forwarded to the manager so the camera
 * opens and closes in step with the activity. A button lets the user enter a number by hand
 * instead, which puts InquireMedicineBagFragment over the scanner.
 */
package org.pelnolia.app.inquire.medicine;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.pelnolia.app.R;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class BarcodeScanningActivity extends AppCompatActivity {
    private CustomCaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    private Button btnEnterNumber;
    public static final int RESULT_CODE_PICK_IMAGE = 11;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_barcode_scanning);
        //透明狀態列
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //設置系統狀態列可顯示
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_alpha));


        // When screenshots are turned off in preferences, FLAG_SECURE blocks screenshots and
        // screen recording of this window.
        if(!SharedPreferencesUtils.isEnableScreenShot(this)){
            Window mywindow = this.getWindow();
            mywindow.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }


        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);

        btnEnterNumber = findViewById(R.id.btn_enter_number);
        btnEnterNumber.setOnClickListener(new ButtonOnClick());

        // initializeFromIntent reads scan options from the launch intent and any saved state, so
        // it must run before the first decode().
        capture = new CustomCaptureManager(this, barcodeScannerView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.setResultCallBack(new CustomCaptureManager.ResultCallBack() {
            @Override
            public void callBack(int requestCode, int resultCode, Intent data) {
                String resultString = data.getStringExtra("SCAN_RESULT");
                // Results longer than 10 characters end the activity. For example, a 13-character
                // code finishes it, while an 8-character code reopens the camera and decodes
                // again. The callback only fires once the camera is closed (see returnResult), so
                // onResume must come before decode.
                if (resultString.length() > 10) {
                    finish();
                } else {
                    capture.onResume();
                    capture.decode();
                }
            }
        });
        // Each decode() delivers one result, which is why the callback calls it again to keep
        // scanning.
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
        // Pausing the manager releases the camera, and onResume reopens it.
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
        // Passes the camera permission answer to the manager, which opens the preview or reports
        // the denial.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets each key event first. Only keys it does not consume reach the
        // default activity handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
    private class ButtonOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // The fragment is added on top of the scanner and pushed to the back stack, so Back
            // removes it and shows the live preview again.
            transaction.add(R.id.tab_inquire_container,
                    new InquireMedicineBagFragment(),
                    "inquire_medicineBag_fragment");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

}
