/*
 * Shows a web page for a board entry in a WebView. onCreate builds the address from the "Base_URL"
 * and "board_id" extras, turns on JavaScript, zoom and a bridge exposed to pages as "android", and
 * loads the page only on a fresh start. onSaveInstanceState and onRestoreInstanceState carry the
 * WebView's state across recreation. The other lifecycle hooks pause and resume WebView timers,
 * and Back walks the page history before leaving the activity.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import net.drabetia.mobile.R;

import app.alarm.JsBridge2;
import app.alarm.MultiModeWebViewClient;
import app.alarm.WebChromeHandler;

public class MainActivity_Advertise_View extends FragmentActivity {


    public WebView webView;

    public String adUrl = "";
    public String boardId = "";
    public String baseUrl = "";

    // Handler
    public final Handler handler = new Handler();


    /**
     * Removing all views from the decor first makes the page disappear at once instead of staying
     * visible during the finish.
     */
    @Override
    public final void finish() {

        // 화면 gone
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        super.finish();
    }


    // onCreate
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_activity_advertise_view);

        // permitAll turns off StrictMode thread checks for the main thread, so calls made on it
        // are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Intent intent = getIntent();

        // The address is plain concatenation: Base_URL must end with "/", and a missing extra
        // becomes the text "null" in the URL.
        baseUrl = intent.getStringExtra("Base_URL");
        boardId = intent.getStringExtra("board_id");

        // 광고용 주소
        adUrl = baseUrl + "광고/광고.aspx?board_id=" + boardId;

        webView = (WebView) findViewById(R.id.drabetiaWebViewPushAlarmView);
        webView.setWebViewClient(new MultiModeWebViewClient(this, 0));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.addJavascriptInterface(new JsBridge2(this), "android");
        // Passing true also deletes cached files on disk, so each open fetches the page fresh.
        webView.clearCache(true);


        // On recreation the page is not reloaded, so the history restored in
        // onRestoreInstanceState is not replaced.
        if (savedInstanceState == null) {
            // 웹뷰 띄우기
            webView.loadUrl(adUrl);
        }

        webView.setWebChromeClient(new WebChromeHandler(this, this, 1));

        // Returning false leaves every touch to the WebView's own handling.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }


    @Override
    public final void onRestart(){
        super.onRestart();

        Log.w("^^","---------------------------------------- onRestart");
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        intent.getStringExtra("msg");
    }

    @Override
    public final void onStart() {
        super.onStart();

        Log.w("^^","---------------------------------------- onStart");
    }


    @Override
    public final void onPause() {
        super.onPause();
        // pauseTimers applies to all WebViews in the process, not just this one; onResume undoes
        // it with resumeTimers.
        webView.pauseTimers();

        Log.w("^^","---------------------------------------- onPause");
    }


    @Override
    public final void onResume() {
        super.onResume();

        webView.resumeTimers();

        Log.w("^^","---------------------------------------- onResume");
    }



    // Restore state on configuration changes
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView's history into the bundle; onRestoreInstanceState reads it back.
        webView.saveState(outState);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }


    @Override
    public final void onStop() {
        super.onStop();

        Log.w("^^","---------------------------------------- onStop");


    }



    @Override
    public final void onDestroy() {
        super.onDestroy();

        Log.w("^^","---------------------------------------- onDestroy");

    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_activity_pushalarm_view, menu);
        return true;
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back goes to the previous page while there is history. Once history runs out, default
        // handling closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
