package org.pelnolia.app;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * "Start the app as a user would": Robolectric has no entry point outside a JUnit runner, so this
 * main() runs StartAppTest through JUnitCore: the launcher from the manifest, first-time use and
 * MainActivity, printing each screen's texts and saving target/screenshots/*.png. Run: tools/launch.sh
 */
public final class LaunchApp {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(StartAppTest.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
