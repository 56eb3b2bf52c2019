/*
 * Map-ready callback that picks one of two behaviours from the int given at construction. With 0
 * it stores the map on the activity and geocodes the activity's address text; on a match it drops
 * a marker there and centres the camera at zoom 15. Any other value passes the map to the
 * activity's location setup. Both paths end by closing the activity's progress dialog.
 */
package app.alarm;

import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import factories.SharedFactory;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import mapcore.MapHandle;
import net.drabetia.MainActivity_Bus_Info;

public final class BusInfoHandler implements OnMapReadyCallback {

	/**
	 * 0 selects the geocoding path; every other value, not only 1, selects the location path.
	 */
	public final int kind;
	public final MainActivity_Bus_Info info;

	public BusInfoHandler(MainActivity_Bus_Info info, int kind) {
		this.kind = kind;
		this.info = info;
	}

	/**
	 * Kind 0 (Address_Info) puts a marker and the camera on Parameter_Address; kind 1 (Bus_Info)
	 * hands the map to enableMyLocation. Either way the loading dialog goes away.
	 */
	@Override
	public final void onMapReady(MapHandle map) {
		if (kind == 0) {
			info.googleMap = map;
			try {
				// At most one result is requested; a lookup failure lands in the catch below,
				// which only logs it.
				List<Address> found = new Geocoder(info, Locale.KOREA).getFromLocationName(info.Parameter_Address, 1);
				if (found != null && found.size() > 0) {
					LatLng latLng = new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude());
					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.position = latLng;
					map.addMarker(markerOptions);
					map.applyCameraUpdate(SharedFactory.fromCameraPosition(new CameraPosition(latLng, 15.0F, 0.0F, 0.0F)));
				}
			} catch (IOException e) {
				Log.e("Address_Info", "Geocoder error : " + e.toString());
			}
			// Runs after the try, so the dialog closes on a match, on no match and on an
			// IOException alike; this path expects progressDialog to be non-null.
			info.progressDialog.dismiss();
		} else {
			MainActivity_Bus_Info.enableMyLocation(info, map);
			if (info.progressDialog != null && info.progressDialog.isShowing()) {
				info.progressDialog.dismiss();
			}
		}
	}
}
