// Stand-in for the Google Maps Android API's OnMapReadyCallback.
package com.google.android.gms.maps;

import mapcore.MapHandle;

/**
 * Called once the map asked for with MapFragment.getMapAsync is ready.
 */
public interface OnMapReadyCallback {
    void onMapReady(MapHandle map);
}
