package app.alarm;

import callback.ResponseCallback;
import net.drabetia.MainActivity_Bus_Info;

/**
 * Keeps the activity, the item's name, code and address, and the request code as bItemRequestCode,
 * all fixed at construction.
 */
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
}
