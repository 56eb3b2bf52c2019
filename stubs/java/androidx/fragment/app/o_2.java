// Stand-in for the maps library's RuntimeRemoteException: a RemoteException rethrown unchecked.
package androidx.fragment.app;

import android.os.RemoteException;

public final class o_2 extends RuntimeException {
    public o_2(RemoteException e) {
        super(e);
    }
}
