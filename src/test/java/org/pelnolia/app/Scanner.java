package org.pelnolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The camera, which isn't here: it hands a scan activity a decoded barcode through the callback the activity gave its barcode view. */
public final class Scanner {
    private Scanner() {
    }

    /**
     * Follows {@code from} to the scan activity it started (granting the camera when it asks), "decodes"
     * {@code code} there, and hands the scanner's result back to {@code from} as the system would; returns the
     * scanner's intent.
     */
    public static Intent scan(Activity from, Class<? extends Activity> scan, String code, BarcodeFormat format) {
        Intent scanIntent = Screens.nextStarted(from);
        assertNotNull("the scanner was not started", scanIntent);
        assertEquals(scan.getName(), scanIntent.getComponent().getClassName());
        ActivityController<Activity> scanner = Screens.start(scanIntent);
        // the scanner asks for the camera, and the user allows it
        ShadowActivity.PermissionsRequest asked = shadowOf(scanner.get()).getLastRequestedPermission();
        if (asked != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            scanner.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            Screens.waitFor(() -> true);
        }
        DecoratedBarcodeView view = scanner.get().findViewById(R.id.zxing_barcode_scanner);
        BarcodeCallback callback = ReflectionHelpers.getField(view.getBarcodeView(), "callback");
        assertNotNull("the scanner decodes nothing", callback);
        callback.barcodeResult(new BarcodeResult(new Result(code, null, null, format), null));
        assertTrue("the scanner did not finish", Screens.waitFor(() -> scanner.get().isFinishing()));
        shadowOf(from).receiveResult(scanIntent, shadowOf(scanner.get()).getResultCode(), shadowOf(scanner.get()).getResultIntent());
        scanner.pause().stop().destroy();
        return scanIntent;
    }
}
