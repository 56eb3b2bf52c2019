/*
 * JavaScript bridge whose window_close does not act directly: it posts c_2 action 19, created with
 * this bridge, to the video activity's handler, off the WebView bridge thread.
 */
package app.alarm;

import android.webkit.JavascriptInterface;

import net.drabetia.MainActivity_Video_View;

public final class VideoJsBridge {
    public final MainActivity_Video_View activity;

    public VideoJsBridge(MainActivity_Video_View mainActivity_Video_View) {
        this.activity = mainActivity_Video_View;
    }

    @JavascriptInterface
    public void window_close() {
        this.activity.handler.post(new androidx.activity.c_2(19, this));
    }
}
