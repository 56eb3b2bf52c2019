// Stand-in for the Google Maps Android API's MarkerOptions: position and icon of a new marker.
package t1;

import com.google.android.gms.maps.model.LatLng;

import remote.RemoteObject;

public final class b_2 {
    public LatLng i;
    public RemoteObject l;
}
