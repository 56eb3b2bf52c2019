/*
 * Lifecycle callback that ties task registrations to the host's stop. The constructor registers it
 * with the host under the key "TaskOnStopCallback". onStop walks the weakly held registrars,
 * cancels each one still alive, then empties the list. The walk synchronizes on the list itself,
 * so code adding to it must hold the same monitor.
 */
package app.tasks2;

import com.google.android.gms.common.api.internal.LifecycleCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import lifecycle.LifecycleHost;

public final class TaskStopCallback extends LifecycleCallback {
    /**
     * Holds WeakReferences to TaskRegistrar objects, so a registrar can be garbage-collected; a
     * cleared reference yields null and is skipped.
     */
    public final ArrayList callbacks = new ArrayList<>();

    public TaskStopCallback(LifecycleHost host) {
        super(host);
        host.registerCallback("TaskOnStopCallback", this);
    }

    // Cancels every still-referenced registration and forgets them all.
    @Override
    public final void onStop() {
        synchronized (this.callbacks) {
            Iterator it = this.callbacks.iterator();
            while (it.hasNext()) {
                TaskRegistrar taskRegistrar = (TaskRegistrar) ((WeakReference) it.next()).get();
                if (taskRegistrar != null) {
                    // Registrars whose cancel() throws UnsupportedOperationException
                    // (TaskForwarder, kind-4 ListenerRegistration) end the loop early, and the
                    // clear() below is then not reached.
                    taskRegistrar.cancel();
                }
            }
            this.callbacks.clear();
        }
    }
}
