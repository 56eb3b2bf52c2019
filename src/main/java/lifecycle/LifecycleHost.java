/*
 * Ties named LifecycleCallbacks to one activity's stop events. get finds or makes the host in a
 * weak map keyed by activity and registers it with the application. onActivityStopped fans the
 * stop out to every callback in registration order, and onActivityDestroyed removes the host from
 * the map and unregisters it.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.common.api.internal.LifecycleCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.WeakHashMap;

/**
 * One per activity: keeps named LifecycleCallbacks and calls onStop() on each when that activity stops.
 * It follows the activity through the application's lifecycle callbacks and leaves them when the
 * activity is destroyed.
 */
public final class LifecycleHost implements Application.ActivityLifecycleCallbacks {
    /**
     * Weak keys, so an entry does not keep an activity alive even if the destroy callback never
     * arrives.
     */
    private static final WeakHashMap<Activity, LifecycleHost> hosts = new WeakHashMap<>();

    public final Activity activity;
    private final LinkedHashMap<String, LifecycleCallback> callbacks = new LinkedHashMap<>();

    private LifecycleHost(Activity activity) {
        this.activity = activity;
    }

    /**
     * The activity's host, made and hooked to the activity's lifecycle on first use.
     */
    public static LifecycleHost get(Activity activity) {
        // Lookup and creation share one lock, so two threads cannot make two hosts for the same
        // activity.
        synchronized (hosts) {
            LifecycleHost host = hosts.get(activity);
            if (host == null) {
                host = new LifecycleHost(activity);
                hosts.put(activity, host);
                // The application reports every activity's events, hence the identity checks in
                // the callbacks below.
                activity.getApplication().registerActivityLifecycleCallbacks(host);
            }
            return host;
        }
    }

    public final synchronized LifecycleCallback getCallback(String name) {
        return this.callbacks.get(name);
    }

    public final synchronized void registerCallback(String name, LifecycleCallback callback) {
        // A callback registered under an existing name replaces the old one, keeping the first
        // insertion position.
        this.callbacks.put(name, callback);
    }

    @Override
    public final void onActivityStopped(Activity stopped) {
        if (stopped != this.activity) {
            return;
        }
        ArrayList<LifecycleCallback> current;
        synchronized (this) {
            // Copied under the lock and run outside it, so an onStop that registers a callback
            // neither disturbs the iteration nor blocks other threads.
            current = new ArrayList<>(this.callbacks.values());
        }
        for (LifecycleCallback callback : current) {
            callback.onStop();
        }
    }

    @Override
    public final void onActivityDestroyed(Activity destroyed) {
        if (destroyed != this.activity) {
            return;
        }
        synchronized (hosts) {
            // After removal, get for the same activity object makes a fresh, empty host.
            hosts.remove(destroyed);
        }
        destroyed.getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    /**
     * Other lifecycle events need no handling.
     */
    @Override
    public final void onActivityCreated(Activity other, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityStarted(Activity other) {
    }

    @Override
    public final void onActivityResumed(Activity other) {
    }

    @Override
    public final void onActivityPaused(Activity other) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity other, Bundle outState) {
    }
}
