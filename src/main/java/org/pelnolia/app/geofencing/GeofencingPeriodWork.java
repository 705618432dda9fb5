package org.pelnolia.app.geofencing;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.pelnolia.app.util.DebugLog;

/**
 * Periodic work (every 12 hours, tag "geofencing_work") that HomeFragment enqueues once location
 * permission is granted. It reads the device's last known location through LocationManager; with
 * no permission or no fix it does nothing. It always reports success so the period continues.
 */
public class GeofencingPeriodWork extends Worker {

    private static final String TAG = GeofencingPeriodWork.class.getName();

    private Context mContext;

    public GeofencingPeriodWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.mContext = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        Location location = getLastKnownLocation();
        if (location != null) {
            DebugLog.v(TAG, "geofencing_work location: " + location.getLatitude() + "," + location.getLongitude());
        } else {
            DebugLog.v(TAG, "geofencing_work: no location");
        }
        return Result.success();
    }

    /**
     * The newest fix among the enabled providers, or null without permission or without any fix.
     */
    private Location getLastKnownLocation() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }
}
