// Stand-in for two Google Play services factories merged into one class: the Maps camera-update and
// marker-icon factories (static members) and the App Indexing API's client builder (instances).
package factories;

import android.content.Context;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.fragment.app.o_2;

import binder.BaseProxy;

import checks.Checks;

import client.ClientCallbacks;

import clientcore.ConnectionSettings;
import clientcore.ServiceClient;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import parcels.ParcelUtil;

import remote.RemoteObject;
import remote.RemoteObjects;

public class SharedFactory {

    /**
     * The camera-update factory delegate; set when the first map is made.
     */
    public static BaseProxy cameraDelegate;

    public static RemoteObject fromLatLng(LatLng latLng) {
        Parcel data = camera().obtainRequest();
        ParcelUtil.writeParcelable(data, latLng);
        return cameraUpdate(data, 8);
    }

    public static RemoteObject fromCameraPosition(CameraPosition position) {
        Parcel data = camera().obtainRequest();
        ParcelUtil.writeParcelable(data, position);
        return cameraUpdate(data, 7);
    }

    /**
     * A marker icon drawn from the drawable resource id.
     */
    public static RemoteObject fromResource(int resId) {
        // Wraps the id with no factory delegate call, so it works before any map; the Maps API's
        // factory must be initialized first.
        return new RemoteObject(Integer.valueOf(resId));
    }

    private static BaseProxy camera() {
        return (BaseProxy) Checks.checkNotNull(cameraDelegate, "CameraUpdateFactory is not initialized");
    }

    private static RemoteObject cameraUpdate(Parcel data, int code) {
        try {
            Parcel reply = camera().transactForReply(data, code);
            RemoteObject update = RemoteObjects.fromBinder(reply.readStrongBinder());
            reply.recycle();
            return update;
        } catch (RemoteException e) {
            throw new o_2(e);
        }
    }

    public ServiceClient buildClient(Context context, Looper looper, ConnectionSettings settings, Object options,
                                     ClientCallbacks connectionCallbacks, ClientCallbacks failedListener) {
        // Options and both callbacks are ignored.
        return new ServiceClient(context, looper, settings);
    }
}
