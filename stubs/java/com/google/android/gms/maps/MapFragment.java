// Stand-in for the Google Maps Android API's MapFragment: an empty view and one in-process map.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import mapcore.MapHandle;

public class MapFragment extends Fragment {
    private MapHandle map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty FrameLayout, where the Maps API's fragment shows a map view.
        return new FrameLayout(inflater.getContext());
    }

    /**
     * onMapReady runs later on the main looper, with the same map on every call.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            map = new MapHandle(new MapHandle.LocalMap());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
