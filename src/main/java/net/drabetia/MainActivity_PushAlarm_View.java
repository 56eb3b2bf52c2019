/*
 * Shows push-alarm pages in a WebView. The pushalarm_mode extra chooses between a single item,
 * selected by row number, and a list keyed by the encrypted phone number and registration id. The
 * page gets JavaScript, zoom and a bridge object named "android", plus a custom client, chrome
 * client and touch listener. WebView history is saved and restored across recreation, so the URL
 * is loaded only on a fresh start. Lifecycle callbacks pause and resume the WebView timers and
 * destroy the view.
 */
package net.drabetia;

import crypto.AesCipher;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import listener.TouchListener;

import net.drabetia.mobile.R;

import app.alarm.PushAlarmJsBridge;
import app.alarm.WebChromeHandler;
import app.alarm.MultiModeWebViewClient;

public class MainActivity_PushAlarm_View extends FragmentActivity {

    public final Handler handler = new Handler();

    /**
     * Assigned in onCreate; every later lifecycle method dereferences it, so onCreate must have
     * completed first.
     */
    public WebView webView;  //웹뷰 선언
    public String url = "";

    public String rownum = "";
    public String gcmRegisterId = "";
    public String baseUrl = "";
    public String phoneNumber = "";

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
        setContentView(R.layout.activity_main_activity_pushalarm_view);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Intent intent = getIntent();

        rownum = intent.getStringExtra("pushalarm_rownum");
        baseUrl = intent.getStringExtra("Base_URL");
        phoneNumber = intent.getStringExtra("phoneNumber");
        String churchId = intent.getStringExtra("church_id");

        // pushalarm_mode must be present, because equals is called on it. Any other value leaves
        // url as "". For a rownum of "12", the URL becomes baseUrl +
        // "PushAlarm/PushAlarm_View.aspx?pushalarm_rownum=12".
        if (intent.getStringExtra("pushalarm_mode").equals("PushAlarm_View")) {
            // URL 설정
            url = baseUrl + "PushAlarm/PushAlarm_View.aspx?pushalarm_rownum=" + rownum;
        } else if (intent.getStringExtra("pushalarm_mode").equals("PushAlarm_List")) {
            gcmRegisterId = intent.getStringExtra("pushalarm_GCM_Register_ID");
            try {
                // Newlines are stripped so the encrypted text forms a single query value. If
                // encryption throws, phoneNumber keeps its plain value and is still used in the
                // URL.
                phoneNumber = AesCipher.encrypt(phoneNumber).replace("\n", ""); //전화번호 암호화
                Log.i("AlarmHATT", "-------------- 암호화된 phoneNumber : " + phoneNumber);
            } catch (Exception ex) {
                Log.i("AlarmHATT", "-------------- 암호화 error - phoneNumber : " + phoneNumber);
            }
            // URL 설정
            url = baseUrl + "PushAlarm/PushAlarm_List.aspx?enc_pushalarm_phoneNumber=" + Uri.encode(phoneNumber) + "&enc_pushalarm_GCM_Register_ID=" + Uri.encode(gcmRegisterId);
        }

        webView = (WebView)findViewById(R.id.drabetiaWebViewPushAlarmView);

        webView.setWebViewClient(new MultiModeWebViewClient(this, 1));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true); //웹뷰 오버뷰 로딩 속성 추가
        webView.getSettings().setUseWideViewPort(true);
        // javascript로부터 Android 접근을 위한 설정
        webView.addJavascriptInterface(new PushAlarmJsBridge(this), "android");
        // Passing true also clears disk-cached files, not only memory.
        webView.clearCache(true);
        // After recreation, onRestoreInstanceState restores the history and current page, so
        // loading again here would replace it.
        if (savedInstanceState == null) {
            webView.loadUrl(url);
        }

        webView.setWebChromeClient(new WebChromeHandler(this, this, 2));
        webView.setOnTouchListener(new TouchListener(5, this));
    }

    // 뒤로가기 키: 웹뷰에 이전 페이지가 있으면 이전 페이지로 이동
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first; only when there is none does the default
        // handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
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
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_activity_pushalarm_view, menu);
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

    // 화면이 보이지 않을 때
    @Override
    public final void onStop() {
        super.onStop();

        Log.w("^^", "---------------------------------------- onStop");
    }

    // 화면이 보이기 시작할 때
    @Override
    public final void onStart() {
        super.onStart();

        Log.w("^^", "---------------------------------------- onStart");
    }

    // 화면이 새로 보이기 시작할 때
    @Override
    public final void onRestart() {
        super.onRestart();

        Log.w("^^", "---------------------------------------- onRestart");
    }

    // 화면이 포커스를 잡았을 때
    @Override
    public final void onResume() {
        super.onResume();

        // resumeTimers and pauseTimers act on all WebViews in the process, not just this one.
        webView.resumeTimers();

        Log.w("^^", "---------------------------------------- onResume");
    }

    // 액티비티가 완전히 사라졌을 때
    @Override
    public final void onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the view hierarchy still exists.
        webView.destroy();
        super.onDestroy();

        Log.w("^^", "---------------------------------------- onDestroy");
    }

    // 화면이 포커스를 잃었을 때
    @Override
    public final void onPause() {
        super.onPause();

        webView.pauseTimers();

        Log.w("^^", "---------------------------------------- onPause");
    }
}
