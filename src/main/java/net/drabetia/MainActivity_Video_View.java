/*
 * Shows a video page full screen in a WebView, taking the URL from the parameter_url extra.
 * JavaScript and DOM storage are on, caching is off and mixed content is blocked, and a
 * VideoJsBridge is exposed as "android". onPause pauses the WebView timers and invokes
 * WebView.onPause by reflection; onResume resumes both. The back key always closes the activity,
 * whatever the page history.
 */
package net.drabetia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.b_2;
import androidx.fragment.app.FragmentActivity;

import listener.TouchListener;

import java.lang.reflect.InvocationTargetException;

import net.drabetia.mobile.R;

import app.alarm.VideoJsBridge;
import app.alarm.WebChromeHandler;
import app.alarm.MultiModeWebViewClient;

public class MainActivity_Video_View extends FragmentActivity {

    public final Handler handler = new Handler();  // android.os.Handler

    public WebView webView;
    public String url = "";

    @Override
    public final void finish() {
        // Detaching all decor views before finishing removes the WebView from the window straight
        // away.
        ViewGroup vg = (ViewGroup) getWindow().getDecorView();
        vg.removeAllViews();
        super.finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity_video_view);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The fullscreen flag hides the status bar while this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();

        // If the extra is missing this is null, and the null is passed straight to loadUrl.
        url = intent.getStringExtra("parameter_url");

        Log.d("url", "-------------- video_open_url : " + url);

        webView = (WebView)findViewById(R.id.drabetiaWebViewVideoView);

        webView.setWebViewClient(new MultiModeWebViewClient(this, 2));

        webView.getSettings().setJavaScriptEnabled(true);
        // DOM storage lets pages use localStorage and sessionStorage.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true); //웹뷰 오버뷰 로딩 속성 추가
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setVerticalScrollBarEnabled(true);
        // javascript로부터 Android 접근을 위한 설정
        webView.addJavascriptInterface(new VideoJsBridge(this), "android");
        // Together with clearCache below, every resource is fetched from the network on each load.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  //웹페이지에 대한 캐싱 안함
        // Mixed Content 대응
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Web code에서 캐시한 자원 쓰지 않도록 clearCache 수행
        webView.clearCache(true);
        // Loads only on a fresh start; after recreation onRestoreInstanceState restores the page
        // instead.
        if (savedInstanceState == null) {
            webView.loadUrl(url);
            b_2.h(new StringBuilder("-------------- video_open_loadUrl : "), url, "url");
        }

        webView.setWebChromeClient(new WebChromeHandler(this, this, 3));
        webView.setOnTouchListener(new TouchListener(6, this));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_activity_window_open, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String res = intent.getStringExtra("msg");
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the WebView history into the same bundle that onRestoreInstanceState later reads.
        webView.saveState(outState);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }

    @Override
    public final void onPause() {
        super.onPause();

        // pauseTimers is process-wide, so it affects every WebView in the app.
        webView.pauseTimers();

        // WebView.onPause 를 리플렉션으로 호출
        if(webView != null) {
            try {
                // onPause is looked up by name and invoked reflectively. Each checked failure is
                // printed and swallowed, so onPause always returns normally.
                Class.forName("android.webkit.WebView")
                        .getMethod("onPause", (Class[]) null)
                        .invoke(webView, (Object[]) null);
            } catch(ClassNotFoundException cnfe) {
                cnfe.printStackTrace();
            } catch(NoSuchMethodException nsme) {
                nsme.printStackTrace();
            } catch(InvocationTargetException ite) {
                ite.printStackTrace();
            } catch (IllegalAccessException iae) {
                iae.printStackTrace();
            }
        }
    }

    // 화면이 포커스를 잡았을 때
    @Override
    public final void onResume() {
        super.onResume();

        webView.resumeTimers();
        // Pairs with the reflective onPause call, so playback and page activity resume.
        webView.onResume();
    }

    @Override
    public final void onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the view hierarchy still exists.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back finishes at once instead of stepping through WebView history, and returning
                // true stops the default handling.
                MainActivity_Video_View.this.finish();

                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
