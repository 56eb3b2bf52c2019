/*
 * Exposes two methods to page JavaScript. Each only posts a UiAction to the activity's handler:
 * code 1 refreshes the badge count and code 0 finishes the activity, so neither runs on the bridge
 * thread.
 */
package app.alarm;

import android.webkit.JavascriptInterface;

import net.drabetia.MainActivity_Advertise_View;

public final class JsBridge2 {
    public final MainActivity_Advertise_View activity;

    public JsBridge2(MainActivity_Advertise_View advertiseActivity) {
        this.activity = advertiseActivity;
    }

    @JavascriptInterface
    public void PushAlarm_UnRead_Count() {
        activity.handler.post(new UiAction(this, 1));
    }

    @JavascriptInterface
    public void window_close() {
        activity.handler.post(new UiAction(this, 0));
    }
}
