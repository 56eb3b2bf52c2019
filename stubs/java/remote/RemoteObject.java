// Stand-in for Google Play services' IObjectWrapper: an in-process binder carrying one object.
package remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public final class RemoteObject extends Binder implements IInterface {
    public static final String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

    public final Object value;

    public RemoteObject(Object value) {
        this.value = value;
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
