/*
 * Builds a marker's info window from three strings fixed at construction. The marker argument is
 * ignored, so every marker that uses this instance shows the same three lines.
 */
package app.alarm;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import callback.ResponseCallback;
import net.drabetia.MainActivity_Bus_Info;

public final class BusItemCallback implements ResponseCallback {

	public final int bItemRequestCode;
	public final MainActivity_Bus_Info info;
	public final String name;
	public final String code;
	public final String address;


	public BusItemCallback(MainActivity_Bus_Info info, String name, String code, String address, int requestCode) {
		this.bItemRequestCode = requestCode;
		this.info = info;
		this.name = name;
		this.code = code;
		this.address = address;
	}

	/**
	 * The window lists the name (the time), the code (the nearby place) and the address.
	 */
	@Override
	public final View getInfoWindow(Marker marker) {
		// A new white vertical layout is built on every call, with the activity as context,
		// holding one TextView per string in the order name, code, address.
		LinearLayout layout = new LinearLayout(info);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		for (String line : new String[] {name, code, address}) {
			TextView text = new TextView(info);
			text.setText(line);
			layout.addView(text);
		}
		return layout;
	}
}
