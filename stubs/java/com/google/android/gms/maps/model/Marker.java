// Stand-in for the Google Maps Android API's Marker: a handle on its delegate.
package com.google.android.gms.maps.model;

import delegates.MarkerDelegate;

public final class Marker {
    public final MarkerDelegate delegate;

    public Marker(MarkerDelegate delegate) {
        this.delegate = delegate;
    }
}
