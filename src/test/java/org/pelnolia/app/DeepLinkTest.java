package org.pelnolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnolia.app.checkIn.CheckInActivity;
import org.pelnolia.app.permission.CGHCheckCriticalPermissionActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Deep links: a tapped https://app.medical.example/... link opens the launcher, which routes to MainActivity's tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class DeepLinkTest {
    private static final String QR = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";

    @Test
    public void deepLinkToAppointment() {
        ActivityController<Activity> first = AppFlow.startToMain();
        first.pause().stop();

        Intent main = followLink("https://app.medical.example/appointment?doctor=D001", true);
        assertEquals(R.id.tab_registration, main.getIntExtra("main_tab", 0));
        assertEquals("D001", main.getStringExtra("doctor"));
        assertTrue(main.getBooleanExtra("from_deep_link", false));
        MainActivity activity = (MainActivity) Screens.start(main).get();
        assertEquals(R.id.tab_registration, activity.getSelectedTab());
        Screens.show("deep-link-appointment", activity);
    }

    @Test
    public void deepLinkRoutes() {
        ActivityController<Activity> first = AppFlow.startToMain();
        first.pause().stop();

        // /home and an unknown path go to the home tab; a last segment that names no route is passed on as path_id
        Intent home = followLink("https://app.medical.example/home", true);
        assertEquals(R.id.tab_home, home.getIntExtra("main_tab", 0));
        assertFalse(home.hasExtra("from_deep_link"));
        Intent other = followLink("https://app.medical.example/news/42", false);
        assertEquals(R.id.tab_home, other.getIntExtra("main_tab", 0));
        assertEquals("42", other.getStringExtra("path_id"));

        // /op/checkin/code/<code> (a room's QR code) is routed as /checkin/<code>
        Intent qr = followLink("https://app.medical.example/op/checkin/code/" + QR, false);
        assertTrue(qr.getBooleanExtra("open_checkin", false));
        assertEquals(QR, qr.getStringExtra("checkin_qr_code"));

        // /checkin with no code still opens check-in
        assertTrue(followLink("https://app.medical.example/checkin", false).getBooleanExtra("open_checkin", false));

        // /checkin/<code>: the home tab, then the check-in screen with the code as the scanned room
        Intent checkin = followLink("https://app.medical.example/checkin/" + QR, false);
        assertEquals(R.id.tab_home, checkin.getIntExtra("main_tab", 0));
        assertTrue(checkin.getBooleanExtra("open_checkin", false));
        assertEquals(QR, checkin.getStringExtra("checkin_qr_code"));
        Activity mainActivity = Screens.start(checkin).get();
        Intent checkIn = Screens.nextStarted(mainActivity);
        assertNotNull("check-in was not opened", checkIn);
        assertEquals(CheckInActivity.class.getName(), checkIn.getComponent().getClassName());
        assertEquals(QR, checkIn.getSerializableExtra("room_info"));
        assertNotNull(checkIn.getSerializableExtra("check_in_list"));
    }

    /**
     * The user taps the link: the system resolves it to the app's launcher activity, which (not the first run)
     * checks the critical permission (granted by the user when asked), asks the backend for its settings and
     * routes. Returns the intent it starts MainActivity with.
     */
    private Intent followLink(String url, boolean permissionAsked) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(link, 0);
        assertEquals(1, found.size());
        assertEquals(CheckVersionActivity.class.getName(), found.get(0).activityInfo.name);
        link.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        // (starts left over from the screens before, e.g. MainActivity's own permission check, are not this link's)
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        ActivityController<Activity> splash = Screens.start(link);

        if (permissionAsked) {
            Intent ask = Screens.nextStarted(splash.get());
            assertNotNull(ask);
            assertEquals(CGHCheckCriticalPermissionActivity.class.getName(), ask.getComponent().getClassName());
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
            ActivityController<Activity> permission = Screens.start(ask);
            assertTrue(permission.get().isFinishing());
            splash.pause().resume();
        }

        // the settings' bulletin, if shown, is closed with "我知道了"
        final Intent[] next = new Intent[1];
        assertTrue(Screens.waitFor(() -> {
            DialogFragment bulletin = (DialogFragment) ((FragmentActivity) splash.get()).getSupportFragmentManager()
                    .findFragmentByTag("bulletin_dialog_fragment");
            if (bulletin != null && bulletin.getDialog() != null && bulletin.getDialog().isShowing()) {
                bulletin.getDialog().findViewById(R.id.positiveButton).performClick();
            }
            return (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null;
        }));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }
}
