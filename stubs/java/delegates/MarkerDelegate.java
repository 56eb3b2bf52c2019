// Stand-in for the Google Maps Android API's marker delegate proxy (IMarkerDelegate).
package delegates;

import android.os.IBinder;

import binder.BaseProxy;

public final class MarkerDelegate extends BaseProxy {

    public MarkerDelegate(IBinder remote) {
        super(remote, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }
}
