/*
 * One listener object serves two owners. As a TaskListener it stores a finished token request's
 * string on the owning WebViewAsyncTask's activity, and as a map callback it asks the owning bus
 * screen to refresh its location. Each method casts owner to the type its kind implies, so calling
 * the other kind's method throws ClassCastException.
 */
package callback;

import android.util.Log;

import app.alarm.WebViewAsyncTask;
import app.tasks2.Task;
import app.tasks2.TaskListener;

import mapsupport.MapCallbacks;

import net.drabetia.MainActivity_Bus_Info;

/**
 * The kind fixes the owner: 24 is a WebViewAsyncTask in mode 0 waiting for the FCM token, 25 a
 * MainActivity_Bus_Info whose map's my-location button was pressed.
 */
public final class ResultCallback implements TaskListener, MapCallbacks {
    public final int kind;
    public final Object owner;

    public ResultCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Kind 24: the token becomes the activity's regId, which mode 0 encrypts and
     * stores; a failed request is only logged.
     */
    @Override
    public final void onComplete(Task task) {
        if (!task.isSuccessful()) {
            Log.w("registerInBackground", "getInstanceId failed", task.getException());
            return;
        }
        ((WebViewAsyncTask) this.owner).activity.regId = (String) task.getResult();
        Log.v("registerInBackground", "_regId : " + ((WebViewAsyncTask) this.owner).activity.regId);
    }

    /**
     * Kind 25: refreshes the current location. Returning false leaves the map's own move to the
     * location in place.
     */
    @Override
    public final boolean onMyLocationButtonClick() {
        ((MainActivity_Bus_Info) this.owner).updateCurrentLocation();
        return false;
    }
}
