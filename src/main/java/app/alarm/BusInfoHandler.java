package app.alarm;

import callback.ResponseHandler;
import net.drabetia.MainActivity_Bus_Info;

/**
 * Holds the activity and a caller-chosen kind; both are final and set once.
 */
public final class BusInfoHandler implements ResponseHandler {

	public final int kind;
	public final MainActivity_Bus_Info info;

	public BusInfoHandler(MainActivity_Bus_Info info, int kind) {
		this.kind = kind;
		this.info = info;
	}
}
