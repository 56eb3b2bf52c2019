// Stand-in for the Google Maps Android API's map delegate proxy (IGoogleMapDelegate).
package delegates;

import android.os.IBinder;

import binder.BaseProxy;

public final class MapDelegate extends BaseProxy {

    public MapDelegate(IBinder remote) {
        super(remote, "com.google.android.gms.maps.internal.IGoogleMapDelegate");
    }
}
