// Stand-in for the Google Maps Android API's OnMyLocationButtonClickListener.
package mapsupport;

public interface MapCallbacks {
    boolean onMyLocationButtonClick();
}
