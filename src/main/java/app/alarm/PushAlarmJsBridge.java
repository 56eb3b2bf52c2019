/*
 * Object exposed to page JavaScript. Its two methods only post a DelayedAction to the activity's
 * handler: window_close posts kind 0 to finish the activity, and PushAlarm_UnRead_Count posts kind
 * 1 to refresh the badge. WebView calls these methods on a background thread, so posting moves the
 * work onto the handler's thread.
 */
package app.alarm;

import android.webkit.JavascriptInterface;

import net.drabetia.MainActivity_PushAlarm_View;

public final class PushAlarmJsBridge {
    public final MainActivity_PushAlarm_View activity;

    public PushAlarmJsBridge(MainActivity_PushAlarm_View mainActivity_PushAlarm_View) {
        this.activity = mainActivity_PushAlarm_View;
    }

    @JavascriptInterface
    public void window_close() {
        this.activity.handler.post(new DelayedAction(this, 0));
    }

    @JavascriptInterface
    public void PushAlarm_UnRead_Count() {
        this.activity.handler.post(new DelayedAction(this, 1));
    }
}
