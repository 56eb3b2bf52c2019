// Stand-in for Google Play services' ObjectWrapper helpers.
package remote;

import android.os.IBinder;

public final class RemoteObjects {

    private RemoteObjects() {
    }

    /**
     * The object a binder carries; null for a null binder. Only in-process binders carry one.
     */
    public static RemoteObject fromBinder(IBinder binder) {
        return binder == null ? null : (RemoteObject) binder.queryLocalInterface(RemoteObject.DESCRIPTOR);
    }
}
