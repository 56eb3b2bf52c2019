/*
 * Single-method contract: given the marker being shown, return the View drawn as its info window.
 */
package callback;

import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Builds the view of a marker's info window when the map shows it.
 */
public interface ResponseCallback {
    View getInfoWindow(Marker marker);
}
