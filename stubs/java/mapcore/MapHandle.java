// Stand-in for the Google Maps Android API's GoogleMap, with a plain in-process map behind its binder.
package mapcore;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;

import androidx.fragment.app.o_2;

import binder.BaseProxy;

import callback.ResponseCallback;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import delegates.MapDelegate;
import delegates.MarkerDelegate;

import factories.SharedFactory;

import holders.TaggedHolder;

import java.util.ArrayList;
import java.util.List;

import parcels.ParcelUtil;

import remote.RemoteObject;
import remote.RemoteObjects;

import stubs.ListenerStub;

/**
 * The calls reach a LocalMap through its binder; a test reads what the map was told from map.
 */
public final class MapHandle {
    public final LocalMap map;
    public final MapDelegate delegate;
    public TaggedHolder uiSettings;

    public MapHandle(LocalMap map) {
        this.map = map;
        this.delegate = new MapDelegate(map);
        if (SharedFactory.cameraDelegate == null) {
            SharedFactory.cameraDelegate = new BaseProxy(new CameraFactory(), CameraFactory.DESCRIPTOR);
        }
    }

    public final void applyCameraUpdate(RemoteObject update) {
        try {
            Parcel data = delegate.obtainRequest();
            ParcelUtil.writeBinder(data, update);
            delegate.transact(data, 4);
        } catch (RemoteException e) {
            throw new o_2(e);
        }
    }

    /**
     * Adds a marker.
     */
    public final Marker addMarker(MarkerOptions options) {
        try {
            Parcel data = delegate.obtainRequest();
            ParcelUtil.writeParcelable(data, options.position);
            ParcelUtil.writeBinder(data, options.icon);
            Parcel reply = delegate.transactForReply(data, 11);
            IBinder marker = reply.readStrongBinder();
            reply.recycle();
            return new Marker(new MarkerDelegate(marker));
        } catch (RemoteException e) {
            throw new o_2(e);
        }
    }

    /**
     * Sets the info-window adapter.
     */
    public final void setInfoWindowAdapter(ResponseCallback adapter) {
        try {
            Parcel data = delegate.obtainRequest();
            ParcelUtil.writeBinder(data, new RemoteObject(adapter));
            delegate.transact(data, 33);
        } catch (RemoteException e) {
            throw new o_2(e);
        }
    }

    /**
     * The map itself: camera, markers, info-window adapter and flags as the binder calls set them.
     */
    public static final class LocalMap extends Binder {
        public static final String DESCRIPTOR = "com.google.android.gms.maps.internal.IGoogleMapDelegate";

        public CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), 0.0F, 0.0F, 0.0F);
        public final List<LocalMarker> markers = new ArrayList<LocalMarker>();
        public ResponseCallback infoWindowAdapter;
        public int mapType;
        public boolean trafficEnabled;
        public boolean myLocationEnabled;
        public boolean zoomControlsEnabled = true;
        public IBinder myLocationButtonListener;
        private final LocalUiSettings uiSettings = new LocalUiSettings(this);

        /**
         * A tap on the my-location button; true when the listener consumed it.
         */
        public boolean clickMyLocationButton() throws RemoteException {
            BaseProxy listener = new BaseProxy(myLocationButtonListener, ListenerStub.DESCRIPTOR);
            Parcel reply = listener.transactForReply(listener.obtainRequest(), 1);
            // A false reply leaves the camera as it is, where the Maps API would then center it on
            // the device location.
            boolean consumed = reply.readInt() != 0;
            reply.recycle();
            return consumed;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case 4: {
                    // moveCamera: a null target or NaN value keeps that part of the camera.
                    CameraPosition u = (CameraPosition) RemoteObjects.fromBinder(data.readStrongBinder()).value;
                    camera = new CameraPosition(u.target != null ? u.target : camera.target,
                            Float.isNaN(u.zoom) ? camera.zoom : u.zoom,
                            Float.isNaN(u.tilt) ? camera.tilt : u.tilt,
                            Float.isNaN(u.bearing) ? camera.bearing : u.bearing);
                    break;
                }
                case 11: {
                    // addMarker
                    LatLng position = data.readInt() == 0 ? null : LatLng.CREATOR.createFromParcel(data);
                    RemoteObject icon = RemoteObjects.fromBinder(data.readStrongBinder());
                    // Only position and icon id are kept and nothing is drawn; the Maps API's
                    // marker also carries title, snippet and other options.
                    LocalMarker marker = new LocalMarker(this, position, icon == null ? 0 : (Integer) icon.value);
                    markers.add(marker);
                    reply.writeNoException();
                    reply.writeStrongBinder(marker);
                    return true;
                }
                case 14:
                    // clear
                    markers.clear();
                    break;
                case 16:
                    mapType = data.readInt();
                    break;
                case 18:
                    trafficEnabled = data.readInt() != 0;
                    break;
                case 22:
                    myLocationEnabled = data.readInt() != 0;
                    break;
                case 25:
                    // getUiSettings
                    reply.writeNoException();
                    reply.writeStrongBinder(uiSettings);
                    return true;
                case 33:
                    infoWindowAdapter = (ResponseCallback) RemoteObjects.fromBinder(data.readStrongBinder()).value;
                    break;
                case 42:
                    myLocationButtonListener = data.readStrongBinder();
                    break;
                default:
                    return false;
            }
            reply.writeNoException();
            return true;
        }
    }

    /**
     * One marker: where it stands, its icon (a drawable id, 0 for none) and its last info window.
     */
    public static final class LocalMarker extends Binder {
        public static final String DESCRIPTOR = "com.google.android.gms.maps.model.internal.IMarkerDelegate";

        public final LocalMap map;
        public final LatLng position;
        public final int icon;
        public boolean infoWindowShown;
        public View infoWindow;

        LocalMarker(LocalMap map, LatLng position, int icon) {
            this.map = map;
            this.position = position;
            this.icon = icon;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case 1:
                    // remove
                    map.markers.remove(this);
                    break;
                case 11:
                    // showInfoWindow: the adapter builds the window's view.
                    infoWindowShown = true;
                    // With no adapter the window stays null, where the Maps API draws its default
                    // window; getInfoContents is never asked.
                    infoWindow = map.infoWindowAdapter == null ? null
                            : map.infoWindowAdapter.getInfoWindow(new Marker(new MarkerDelegate(this)));
                    break;
                default:
                    return false;
            }
            reply.writeNoException();
            return true;
        }
    }

    static final class LocalUiSettings extends Binder {
        static final String DESCRIPTOR = "com.google.android.gms.maps.internal.IUiSettingsDelegate";

        private final LocalMap map;

        LocalUiSettings(LocalMap map) {
            this.map = map;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            data.enforceInterface(DESCRIPTOR);
            // Only the zoom-controls flag is handled; other UiSettings calls, such as compass or
            // gesture settings, report false.
            if (code != 1) {
                return false;
            }
            // setZoomControlsEnabled
            map.zoomControlsEnabled = data.readInt() != 0;
            reply.writeNoException();
            return true;
        }
    }

    /**
     * The camera-update factory: each update is a CameraPosition whose null or NaN parts keep the
     * camera's own.
     */
    static final class CameraFactory extends Binder {
        static final String DESCRIPTOR = "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate";

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            data.enforceInterface(DESCRIPTOR);
            CameraPosition update;
            switch (code) {
                case 4:
                    // zoomTo
                    update = new CameraPosition(null, data.readFloat(), Float.NaN, Float.NaN);
                    break;
                case 7:
                    // newCameraPosition
                    update = data.readInt() == 0 ? null : CameraPosition.CREATOR.createFromParcel(data);
                    break;
                case 8:
                    // newLatLng
                    update = new CameraPosition(data.readInt() == 0 ? null : LatLng.CREATOR.createFromParcel(data),
                            Float.NaN, Float.NaN, Float.NaN);
                    break;
                default:
                    // Other factory methods, such as zoomIn, scrollBy or newLatLngBounds, have no
                    // case here, so their transactions report false.
                    return false;
            }
            reply.writeNoException();
            reply.writeStrongBinder(new RemoteObject(update));
            return true;
        }
    }
}
