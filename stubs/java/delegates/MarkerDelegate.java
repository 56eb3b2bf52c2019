// Stand-in for the Google Maps Android API's marker delegate proxy (IMarkerDelegate).
package p1;

import android.os.IBinder;

import binder.BaseProxy;

public final class f_2 extends BaseProxy {

    public f_2(IBinder remote) {
        super(remote, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }
}
