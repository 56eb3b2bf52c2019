// Stand-in for Google Play services' LifecycleCallback: a callback an activity's LifecycleHost
// keeps by name and notifies; onStop() is its on-stop hook.
package com.google.android.gms.common.api.internal;

import lifecycle.LifecycleHost;

public class LifecycleCallback {
    /**
     * Subclasses register themselves on the host under their own name.
     */
    public LifecycleCallback(LifecycleHost host) {
    }

    /**
     * Called when the host's activity stops; nothing to do by default.
     */
    public void onStop() {
    }
}
