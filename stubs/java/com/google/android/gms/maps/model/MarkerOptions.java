// Stand-in for the Google Maps Android API's MarkerOptions: position and icon of a new marker.
package com.google.android.gms.maps.model;

import remote.RemoteObject;

public final class MarkerOptions {
    public LatLng position;
    public RemoteObject icon;
}
