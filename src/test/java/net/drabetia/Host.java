/*
 * Stands in for the Android system during tests: settle lets real background threads run while it
 * keeps draining the main looper, and runStartedMessagingServices turns recorded service starts
 * into running FCMIntentService instances.
 */
package net.drabetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Does Android's part for the tests: runs what was posted to the main thread and started services. */
public final class Host {
    private Host() {
    }

    /** Lets background threads work for a while, running the main looper between their steps. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The do-while idles at least once, so settle(0) still runs what is already posted.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        // A last idle runs the work posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates and starts every FCMIntentService the app asked for, as Android would. */
    public static void runStartedMessagingServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Each call removes the intent it returns, so starts of other services are consumed and
        // dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (FCMIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(FCMIntentService.class, intent).create().startCommand(0, 1);
            }
        }
    }
}
