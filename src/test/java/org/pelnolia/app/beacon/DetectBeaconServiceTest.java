package org.pelnolia.app.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnolia.app.AppFlow;
import org.pelnolia.app.Screens;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The beacon job: JobScheduler starts it, and each run schedules the next one (job 1, 10 s on). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class DetectBeaconServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void beaconJob() throws Exception {
        AppFlow.startToMain();

        // declared as a job service, so JobScheduler may run it
        ServiceInfo info = app.getPackageManager().getServiceInfo(
                new android.content.ComponentName(app, DetectBeaconService.class), PackageManager.GET_META_DATA);
        assertEquals(Manifest.permission.BIND_JOB_SERVICE, info.permission);

        // the job starts: it reports itself done and schedules its next run
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        DetectBeaconService service = Robolectric.buildService(DetectBeaconService.class).create().get();
        assertFalse(service.onStartJob(null));
        assertTrue(Screens.waitFor(() -> scheduler.getPendingJob(1) != null));
        JobInfo next = scheduler.getPendingJob(1);
        assertEquals(DetectBeaconService.class.getName(), next.getService().getClassName());
        assertEquals(10_000, next.getMinLatencyMillis());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, next.getNetworkType());
        assertFalse(next.isRequireCharging());

        assertEquals(1, scheduler.getAllPendingJobs().size());

        // stopped by the system, it asks for no retry (the next run is the one already scheduled)
        assertFalse(service.onStopJob(null));
    }
}
