/*
 * Wraps two Context calls: starting a service in the way each Android version accepts, and asking
 * whether this process holds a permission.
 */
package compat;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

public final class ServiceStarter {

    /** startForegroundService from Android O on, startService before it. */
    public static void startForegroundService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A service started this way must call startForeground soon after, or the system stops
            // the app.
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /** PackageManager.PERMISSION_GRANTED (0) when this process holds permission. */
    public static int checkSelfPermission(Context context, String permission) {
        // Checks against this process's own pid and uid, and returns PERMISSION_DENIED (-1)
        // otherwise.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
