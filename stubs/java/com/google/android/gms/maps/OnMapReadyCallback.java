package callback;

import mapcore.MapHandle;

/**
 * Called once the map asked for with MapFragment.getMapAsync is ready.
 */
public interface ResponseHandler {
    void onMapReady(MapHandle map);
}
