/*
 * JavaScript bridge whose window_close logs the call and then posts c_2 action 20, created with
 * this bridge, to the window-open activity's handler instead of acting on the WebView bridge
 * thread.
 */
package app.alarm;

import android.util.Log;
import android.webkit.JavascriptInterface;

import net.drabetia.MainActivity_Window_Open;

public final class WindowOpenJsBridge {
    public final MainActivity_Window_Open activity;

    public WindowOpenJsBridge(MainActivity_Window_Open mainActivity_Window_Open) {
        this.activity = mainActivity_Window_Open;
    }

    @JavascriptInterface
    public void window_close() {
        Log.d("AndroidHandler", "-------------- MainActivity_Window_Open - window_close");
        this.activity.handler.post(new androidx.activity.c_2(20, this));
    }
}
