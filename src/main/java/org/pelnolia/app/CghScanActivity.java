/*
 * Full-screen barcode scanner built on the ZXing embedded DecoratedBarcodeView that returns the
 * scanned text to the caller. The caller's intent_from extra picks the tip text and the mode.
 * Hospitalization application accepts only 26-character codes and shows a manual-entry button,
 * while any other value, or none, accepts the first non-null result. A match is returned through
 * setResult under the SCAN_RESULT and SCAN_RESULT_FORMAT keys that ZXing scan results use, and
 * then the activity finishes. CaptureManager is created in onCreate and receives every lifecycle,
 * state and permission callback afterwards.
 */
package org.pelnolia.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

import org.pelnolia.app.hospitalization.HospitalizationActivity;
import org.pelnolia.app.payment.CghZxingViewFinderView;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class CghScanActivity extends AppCompatActivity {

    private DecoratedBarcodeView barcodeScannerView;
    private CaptureManager capture;
    private CghZxingViewFinderView cghZxingViewFinderView;

    public static final String BUNDLE_KEY_INTENT_FROM = "intent_from";
    public static final String BUNDLE_VALUE_PATIENT_EDUCATION = "patient_education";
    public static final String BUNDLE_VALUE_OUTPATIENT_CHECKIN = "outpatient_checkin";
    public static final String BUNDLE_VALUE_X_RAY_APPOINTMENT = "x_ray_appointment";
    public static final String BUNDLE_VALUE_BREAST_US_APPOINTMENT = "breast_us_appointment";
    public static final String BUNDLE_VALUE_HOSPITALIZATION_APPLICATION = "hospitalization_application";

    public static final int REQUEST_CODE_PATIENT_EDUCATION = 111;
    public static final int REQUEST_CODE_OUTPATIENT_CHECKIN = 222;
    public static final int REQUEST_CODE_X_RAY_APPOINTMENT = 333;
    public static final int REQUEST_CODE_HOSPITALIZATION_APPLICATION = 444;
    public static final int REQUEST_CODE_BREAST_US_APPOINTMENT = 555;


    private Button btnEnterManually; // 住院申請時可改為手動輸入
    private TextView tvOr;
    private View divider1;
    private View divider2;
    /**
     * Set on the first accepted result in the general mode, so results that still arrive before
     * the pause takes effect are ignored.
     */
    private boolean scanHandled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cgh_scan);
        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        cghZxingViewFinderView = findViewById(R.id.zxing_viewfinder_view);

        // Null when the caller passes no extra; then no tip is set and the general mode below is
        // used.
        String intent_from = getIntent().getStringExtra(BUNDLE_KEY_INTENT_FROM);
        setTipText(intent_from);

        btnEnterManually = findViewById(R.id.btn_enter_manually);
        tvOr = findViewById(R.id.tv_or);
        divider1 = findViewById(R.id.divider_1);
        divider2 = findViewById(R.id.divider_2);

        if (BUNDLE_VALUE_HOSPITALIZATION_APPLICATION.equals(intent_from)) {
            btnEnterManually.setVisibility(View.VISIBLE);
            tvOr.setVisibility(View.VISIBLE);
            divider1.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);

            // Leaves without calling setResult, so the caller receives RESULT_CANCELED and the
            // manual flow continues in HospitalizationActivity.
            btnEnterManually.setOnClickListener(view -> {
                Intent intent = new Intent(this, HospitalizationActivity.class);
                startActivity(intent);
                finish();
            });
        }


        if (!SharedPreferencesUtils.isEnableScreenShot(this)) {
            // FLAG_SECURE blocks screenshots and the recent-apps preview unless the user's
            // preference allows screenshots.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        capture = new CaptureManager(this, barcodeScannerView);
        // Applies scan options from the launching intent and restores state after recreation; the
        // lifecycle overrides below rely on capture being set here.
        capture.initializeFromIntent(getIntent(), savedInstanceState);

        if (BUNDLE_VALUE_HOSPITALIZATION_APPLICATION.equals(intent_from)) {
            // 掃到26碼
            barcodeScannerView.decodeContinuous(new BarcodeCallback() {
                @Override
                public void barcodeResult(BarcodeResult result) {
                    String textValue = result.getText();
                    // The length must be exactly 26: a 25- or 27-character code shows the toast
                    // and scanning continues.
                    if (textValue != null && textValue.length() == 26) {
                        barcodeScannerView.pause(); // prevent multiple scans

                        // ✅ 回傳結果
                        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                        intent.putExtra("SCAN_RESULT", textValue);
                        // The format name, such as QR_CODE or CODE_128, comes from the decoded
                        // result.
                        intent.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString());
                        setResult(RESULT_OK, intent);
                        finish();

                    } else {
                        Toast.makeText(CghScanActivity.this, "條碼格式不符，請重新掃描", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void possibleResultPoints(List<ResultPoint> resultPoints) {
                }
            });
        } else {
            // 其餘行為
            barcodeScannerView.decodeContinuous(new BarcodeCallback() {
                @Override
                public void barcodeResult(BarcodeResult result) {
                    if (!scanHandled) {
                        String textValue = result.getText();
                        if (textValue != null) {
                            // The flag is raised before pausing and finishing, so any callback
                            // already queued returns without producing a second result.
                            scanHandled = true;
                            barcodeScannerView.pause();

                            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                            intent.putExtra("SCAN_RESULT", textValue);
                            intent.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString());
                            setResult(RESULT_OK, intent);
                            finish();
                            // 注意：這裡不顯示錯誤或 Toast，等待有效 textValue
                        }
                    }
                }

                @Override
                public void possibleResultPoints(List<ResultPoint> resultPoints) {
                }
            });
        }
    }

    private void setTipText(String intent_from){
        if(intent_from != null){
            // Values not listed here leave the viewfinder's default tip; X-ray and breast
            // ultrasound appointments share one tip.
            switch (intent_from){
                case BUNDLE_VALUE_PATIENT_EDUCATION:
                    cghZxingViewFinderView.setScannerTipText(getString(R.string.zxing_scanner_tip_education));
                    break;
                case BUNDLE_VALUE_OUTPATIENT_CHECKIN:
                    cghZxingViewFinderView.setScannerTipText(getString(R.string.zxing_scanner_outpatient_checkin_tip));
                    break;
                case BUNDLE_VALUE_X_RAY_APPOINTMENT:
                case BUNDLE_VALUE_BREAST_US_APPOINTMENT:
                    cghZxingViewFinderView.setScannerTipText(getString(R.string.zxing_scanner_x_ray_appointment_tip));
                    break;
                case BUNDLE_VALUE_HOSPITALIZATION_APPLICATION:
                    cghZxingViewFinderView.setScannerTipText(getString(R.string.zxing_scanner_hospitalization_tip));
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the camera and decoding for the view; onPause below releases them.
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
        // Forwarded so CaptureManager can act on the answer to the camera permission request it
        // made.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the first chance at key events; keys it does not handle fall back
        // to default handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

}
