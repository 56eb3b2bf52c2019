// Stand-in for the Google Maps Android API's binder stub around an OnMyLocationButtonClickListener.
package stubs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import mapsupport.MapCallbacks;

public final class ListenerStub extends Binder implements IInterface {
    public static final String DESCRIPTOR = "com.google.android.gms.maps.internal.IOnMyLocationButtonClickListener";

    public final MapCallbacks callback;

    public ListenerStub(MapCallbacks callback) {
        this.callback = callback;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Code 1 is the button click; the reply carries the listener's answer.
     */
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        boolean consumed = callback.onMyLocationButtonClick();
        reply.writeNoException();
        reply.writeInt(consumed ? 1 : 0);
        return true;
    }
}
