package org.pelnolia.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import androidx.startup.InitializationProvider;

import com.google.firebase.provider.FirebaseInitProvider;

import java.security.Security;

import org.pelnolia.stubs.backend.BackendServer;
import org.pelnolia.stubs.keystore.AndroidKeyStoreProvider;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part that Robolectric lacks, done where the device would do it, before the real
 * CGHApplication.onCreate(): the manifest's ContentProviders (Firebase, androidx.startup for
 * WorkManager), the package's signing signature, the device keystore ("AndroidKeyStore") and its
 * media player's knowledge of the app's sounds (the scanners' beep).
 * It also starts the hospital backend's stand-in (stubs/backend), once per JVM.
 * Selected by application= in src/test/resources/robolectric.properties.
 */
public class TestCGHApplication extends CGHApplication {
    /** A fixed certificate blob standing in for the APK's signing certificate. */
    static final Signature SIGNATURE = new Signature("3082010a0282010100c0ffee00112233445566778899aabbccddeeff");

    @Override
    public void onCreate() {
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        info.signatures = new Signature[]{SIGNATURE};
        if (Security.getProvider(AndroidKeyStoreProvider.NAME) == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
        Robolectric.setupContentProvider(FirebaseInitProvider.class, getPackageName() + ".firebaseinitprovider");
        Robolectric.setupContentProvider(InitializationProvider.class, getPackageName() + ".androidx-startup");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        BackendServer.start();
        super.onCreate();
    }
}
