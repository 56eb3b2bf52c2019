/*
 * Shows a page in a screen of its own. onCreate reads the target URL from the intent and gives the
 * WebView JavaScript, DOM storage, UTF-8 text and no cache. It attaches MultiModeWebViewClient in
 * mode 3, WebChromeHandler in mode 4 and a WindowOpenJsBridge, then loads the URL. Back steps
 * through the WebView's history first and closes the screen only when there is no earlier page.
 */
package net.drabetia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import net.drabetia.mobile.R;

import app.alarm.MultiModeWebViewClient;
import app.alarm.WebChromeHandler;
import app.alarm.WindowOpenJsBridge;

/**
 * Opens the page a web page asked for in a new window (extra "parameter_url"). The page can close
 * it through the "android" bridge's window_close().
 */
public class MainActivity_Window_Open extends FragmentActivity {

    /**
     * Created while the activity is constructed, so it is bound to the looper of that thread, the
     * main thread.
     */
    public final Handler handler = new Handler();

    public WebView webView;
    public String url = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity_window_open);

        Intent intent = getIntent();
        // Replaces the empty default, and becomes null when the caller set no parameter_url extra.
        url = intent.getStringExtra("parameter_url");
        Log.d("url", "-------------- window_open_url : " + url);

        webView = (WebView) findViewById(R.id.drabetiaWebViewWindowOpen);
        webView.setWebViewClient(new MultiModeWebViewClient(this, 3));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The bridge is added before loadUrl so that the first page loaded already sees the
        // android object.
        webView.addJavascriptInterface(new WindowOpenJsBridge(this), "android");
        webView.setWebChromeClient(new WebChromeHandler(this, this, 4));
        webView.loadUrl(url);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_activity_window_open, menu);
        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            // Returning true consumes the back key, so the default handling does not also run
            // after goBack.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
