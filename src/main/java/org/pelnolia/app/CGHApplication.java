/*
 * Runs process-wide setup once in onCreate, before any activity starts. It records the instance
 * returned by getInstance, turns Crashlytics collection on and gets the Analytics instance. It
 * installs a default java.net CookieManager so HttpURLConnection-based requests share cookies
 * across the process. It registers the storage or media permission that BaseActivity.onResume
 * later checks through CriticalPermission, and it loads the sqlcipher native library. The static
 * flags and the card list are shared by all code in the process.
 */
package org.pelnolia.app;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.provider.FontRequest;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;

import org.pelnolia.app.permission.CriticalPermission;

public class CGHApplication extends Application {
    private static CGHApplication mInstance;
    private PushGetAllMessageResultReceiver getAllMessageResultReceiver;
    private FirebaseAnalytics mFirebaseAnalytics;

    public static boolean enableRestartApp = true;
    public static boolean firstSwitchLoginPage = true;
    public boolean isFontScaleChange = false;

    public static String FCM_INFO;
    public static String INVITE_INFO;

    private static final String TAG = CGHApplication.class.getName();

    private static ArrayList<Fragment> cardList = new ArrayList<>();
    private static final String COLLECTION_APP_NAME = "com.cathaybk.mobileapp.android.MyMobiLife";

    private class PushGetAllMessageResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance returns null only before this point.
        mInstance = this;

        /**
         * Crashlytics 設定 : 強制開啟，於 init 時就生效
         */
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        /**
         *
         * 設定字體
         *
         */
        FontRequest fontRequest = new FontRequest(
                "com.example.fontprovider",
                "com.example",
                "emoji compat Font Query",
                R.array.com_google_android_gms_fonts_certs);
        /**
         * 網路通訊 設定
         *
         */
        CookieHandler.setDefault(new java.net.CookieManager());
        /**
         * 自動判斷 OS
         *
         */
        if (Build.VERSION.SDK_INT >= 33) {
            // API 33 (Android 13) replaced broad storage access with per-media permissions, so
            // image read access is required there and storage write access below it.
            CriticalPermission.getInstance().addPermission(Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            CriticalPermission.getInstance().addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Throws UnsatisfiedLinkError if the library is missing, which fails app start; it must
        // load before any SQLCipher database is opened.
        System.loadLibrary("sqlcipher");
    }

    public static synchronized CGHApplication getInstance() {
        return mInstance;
    }

    /**
     * Returns the live static list, so a change made by any caller is seen by all.
     */
    public static ArrayList<Fragment> getCardList() {
        return cardList;
    }

}
