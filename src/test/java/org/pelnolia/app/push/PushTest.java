package org.pelnolia.app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnolia.app.AppFlow;
import org.pelnolia.app.CheckVersionActivity;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Push: Firebase's servers can't be had, so the test hands the app's messaging service what the platform
 * would: a new token, then a data message (the intents the Firebase SDK dispatches to onNewToken/onMessageReceived).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushTokenAndMessage() {
        AppFlow.startToMain();

        // the app's service is registered for the events the Firebase SDK dispatches (beside the SDK's own, lower one)
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        ResolveInfo own = services.stream()
                .filter(r -> r.serviceInfo.name.equals(CGHFirebaseMessagingService.class.getName())).findFirst().orElse(null);
        assertNotNull(own);
        assertTrue(services.stream().allMatch(r -> r == own || r.priority < own.priority));

        // a new token: stored for the login's device_id, and the topic subscription is queued
        CGHFirebaseMessagingService service = Robolectric.buildService(CGHFirebaseMessagingService.class).create().get();
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-11"));
        assertEquals("fcm-token-11", SharedPreferencesUtils.getPushToken(app));

        // a data message while the app is in the background: a notification with its title and text, whose tap opens
        // its scheme (the app's own link, which the launcher routes)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "/topics/message")
                .putExtra("google.message_id", "0:11")
                .putExtra("scheme", "https://app.medical.example/appointment?doctor=D001")
                .putExtra("title", "門診通知").putExtra("body", "王大明醫師明日門診照常");
        service.handleIntent(message);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        Notification posted = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("門診通知", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("王大明醫師明日門診照常", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://app.medical.example/appointment?doctor=D001", tap.getDataString());
        assertEquals(CheckVersionActivity.class.getName(), app.getPackageManager().queryIntentActivities(tap, 0).get(0).activityInfo.name);
    }
}
