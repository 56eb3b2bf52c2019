/*
 * Hosts a WebView-based app screen and wires Android lifecycle, activity results and the back key
 * to pages loaded in the shared static webView. onCreate exits early without network, asks for a
 * battery-optimization exemption, starts the alarm background service only when it is not already
 * running, and launches two WebViewAsyncTask jobs. onActivityResult dispatches on request code:
 * file-chooser results, cache clears and reloads, stopping Bus_Info_Service, and the
 * overlay-permission step that leads into requestPermissions. Barcode results are then routed by
 * the current page URL, either into a JavaScript call or a check-in page load. Query strings are
 * built from the identity fields (phone, push ID, SIM state, versions), and the active-activity
 * mode and push ID are shared through SettingsStore.
 */
package net.drabetia;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import barcode.BarcodeScanner;

import scan.ScanResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.drabetia.mobile.R;


import com.gun0912.tedpermission.util.ArrayUtil;

import compat.ServiceStarter;

import app.alarm.CommonUtil;
import app.alarm.InstanceHolder;
import app.alarm.SettingsStore;
import app.alarm.WebViewAsyncTask;
import app.alarm.PermissionToastListener;

public class MainActivity extends FragmentActivity {

    public static String pushAlarmOnOff = "on";
    public static String callerInfoDisplayOnOff = "on";

    // 웹뷰에서 카메라 호출할 때
    public String mCameraPhotoPath;   //카메라에 의한 이미지 경로 저장 변수

    // 파일 선택 결과를 전달하기 위한 콜백
    public ValueCallback mFilePathCallback;

    /**
     * Static, so it is shared by every instance; the lifecycle, key and result handlers below
     * dereference it directly, so it must be assigned before any of them runs.
     */
    public static WebView webView;
    public BarcodeScanner barcodeScanner;
    public Intent serviceIntent;
    public Intent backgroundServiceIntent;
    public AlarmHATT alarm;

    /**
     * Appended raw after a literal "|" to the barcode parameter of the check-in URL, then reset to
     * "" after that load, so each value is used for at most one check-in.
     */
    public String pendingBarcode = ""; // 장소 체크인 URL의 barcode 값 뒤에 덧붙는 값
    public String regId = "";
    public String gcmRegisterId = "";
    /**
     * phoneNumber travels only in service and activity extras; encodedPhoneNumber is URL-encoded
     * into every page query string as enc_Phone_Number.
     */
    public String phoneNumber = "", encodedPhoneNumber = "";
    public String regIdServerStatus = "미등록";
    /**
     * Appended unencoded as the sim_card query parameter, so it must stay URL-safe.
     */
    public String simCardState = "absent";

    /**
     * The first three are fixed in the constructor; churchId, appGubun and busId start empty and
     * are overwritten from SettingsStore by checkBusInfoService.
     */
    public final String partnerId;
    public final String appTitle;
    public final String appId;
    public String churchId;
    public String appGubun;
    public String busId;

    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread no matter which
     * thread posts it.
     */
    public final Handler handler;

    /**
     * Both versions are sent unencoded as device_app_version and store_app_version in every page
     * URL this class builds.
     */
    public String deviceAppVersion = "0.0.0"; // 디바이스에 설치된 버전
    public String storeAppVersion = "0.0.0"; // 스토어에 배포된 버전

    /**
     * Back-key page matching uses startsWith on httpsBaseUrl plus a path, so a page served under
     * any other base never matches those cases and falls through to webView.goBack().
     */
    public final String httpsBaseUrl;
    public final String httpBaseUrl;
    public final String devBaseUrl;
    /**
     * Equals httpsBaseUrl followed by "m_v3.0/"; openLoginPage builds on it, while the check-in
     * and back-key code use httpsBaseUrl directly.
     */
    public final String baseUrl;

    // 현재 작동중인 ACTIVITY
    public String activeActivityMode = "";

    /**
     * Starting at 0 means the first back press on a login page is always more than 2000 ms past
     * it, so it shows the exit toast rather than finishing.
     */
    public long lastBackPressTime = 0L; // 마지막으로 종료 안내를 띄운 시간

    /**
     * Pushed onto TedPermissionActivity.A in requestPermissions each time permissions are
     * requested.
     */
    public final PermissionToastListener permissionListener;

    // 파일 선택 요청을 구분하기 위한 요청 코드
    private final static int FILECHOOSER_RESULTCODE = 1;

    // 푸시 ID 저장에 사용하는 Preference 키
    private static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Stored next to the push ID so getRegistrationId can discard an ID saved by a different app
     * version code.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Runs when the system instantiates the activity, before onCreate, so every final field below
     * is ready for the lifecycle methods.
     */
    public MainActivity() {
        this.partnerId = "";
        this.appTitle = "데모";
        this.appId = "drabetia";
        this.churchId = "";
        this.appGubun = "";
        this.busId = "";

        this.handler = new Handler(Looper.getMainLooper());
        // httpsBaseUrl and httpBaseUrl read the same system property, so when it is set both hold
        // the same value; only their defaults differ, by scheme.
        this.httpsBaseUrl = System.getProperty("church.server.url", "https://www.church-admin.example/");
        this.httpBaseUrl = System.getProperty("church.server.url", "http://www.church-admin.example/");
        this.devBaseUrl = "http://dev.church-admin.example/";
        this.baseUrl = this.httpsBaseUrl + "m_v3.0/";
        this.permissionListener = new PermissionToastListener(this);
    }

    /**
     * Order matters: orientation and layout come first, then the network check can finish and
     * return before the battery prompt, the service start or the WebView tasks happen.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // appId is fixed to "drabetia" in the constructor, so sensor orientation applies only if
        // that value is changed.
        if(appId.equals("hwakwang21")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            // 세로 화면 고정
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_main);

        // permitAll removes every StrictMode thread check for the main thread, so later
        // main-thread disk or network calls raise no StrictMode penalty.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // ADJUST_RESIZE shrinks the window when the keyboard opens, so web form fields stay
        // visible above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 인터넷 연결여부 확인
        if (!CommonUtil.isWifiAvailable(this) && !CommonUtil.isDataAvailable(this)) {
            // With neither Wi-Fi nor mobile data, the activity finishes and returns here, so
            // nothing below, including the alarm service start, runs.
            finish();
            return;
        }

        // 배터리 최적화 예외 설정
        Intent intent = new Intent();
        // The battery settings intent is started only in the not-yet-exempt branch, where it asks
        // for this package by its package: URI.
        String packageName = getPackageName();
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // If the User has already chosen to ignore battery optimizations:
        if (pm.isIgnoringBatteryOptimizations(packageName)) {
            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        } else {
            // This action shows the system exemption dialog and requires the
            // REQUEST_IGNORE_BATTERY_OPTIMIZATIONS permission in the manifest.
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            startActivity(intent);

        }
        // 자동진동 알람 객체 생성
        //=================================================================================================
        alarm = new AlarmHATT(getApplicationContext());

        //서비스객체 생성
        backgroundServiceIntent = new Intent(getApplicationContext(), alarm.getClass());

        // 알람 서비스 실행 여부 확인
        boolean serviceRunning = false;
        // Matches running services by the alarm object's class name; on API 26 and later
        // getRunningServices reports only this app's own services, which is all this check needs.
        for (ActivityManager.RunningServiceInfo info : ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (alarm.getClass().getName().equals(info.service.getClassName())) {
                serviceRunning = true;
                break;
            }
        }
        Log.i("BroadcastReceiver_Alarm", "isServiceRunning - ServiceRunning? = " + serviceRunning);

        // autoVibrateReset is set to "Y" in the shared InstanceHolder before the start call; a
        // service that is already running keeps whatever value is there.
        if (!serviceRunning) {
            InstanceHolder.getInstance().autoVibrateReset = "Y";
            Log.v("mBackgroundService","------- startService(mBackgroundServiceIntent) start");
            Log.v("mBackgroundService","------- startService(mBackgroundServiceIntent) MyGlobals.getInstance().get_자동진동전환_reset() : " + InstanceHolder.getInstance().autoVibrateReset);

            // From API 26 the start goes through ServiceStarter.startForegroundService; older
            // releases call startService directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ServiceStarter.startForegroundService(getApplicationContext(), backgroundServiceIntent);
                Log.v("mBackgroundService","------- onCreate() - ContextCompat.startForegroundService(getApplicationContext(), mBackgroundServiceIntent)");
            } else {
                startService(backgroundServiceIntent);
                Log.v("mBackgroundService","------- onCreate() - startService(mBackgroundServiceIntent)");
            }
        } else {
            Log.v("mBackgroundService","------- startService(mBackgroundServiceIntent) already start");
            Log.v("mBackgroundService","------- startService(mBackgroundServiceIntent) MyGlobals.getInstance().get_자동진동전환_reset() : " + InstanceHolder.getInstance().autoVibrateReset);
        }
        //=================================================================================================

        new WebViewAsyncTask(MainActivity.this, 2).execute(0, 0, 0);

        // Started right after the task built with 2; both receive the same three zero arguments.
        new WebViewAsyncTask(MainActivity.this, 1).execute(0, 0, 0);

        // Tags sockets opened on this thread with 10000, so their traffic is grouped under that
        // tag in network statistics.
        TrafficStats.setThreadStatsTag(10000);

    }

    /**
     * Each branch handles one request code; the barcode parse at the end runs for every code
     * unless a branch returned early, and only the file-chooser branch can return.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        Log.d("onActivityResult()", "requestCode : " + requestCode);
        Log.d("onActivityResult()", "resultCode : " + resultCode);
        Log.d("onActivityResult()", "RESULT_OK : " + RESULT_OK);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // Returning here also skips the barcode parsing below for this result.
            if (null == mFilePathCallback) {
                Log.d("onActivityResult()", "------------ mFilePathCallback : null");
                return;
            }
            Log.d("onActivityResult()", "------------ mFilePathCallback : not null");

            Uri[] result = null;
            Log.d("onActivityResult()", intent == null ? "------------ data : null" : "------------ data : not null");

            // A picker result carries its URI in the intent data, so it becomes a one-element
            // array; with no intent the stored camera path is used. An intent without a data
            // string leaves result null.
            if(intent != null) {
                String dataString = intent.getDataString();
                if (dataString != null) {
                    result = new Uri[]{Uri.parse(dataString)};
                }
            } else {
                if (mCameraPhotoPath != null) {
                    result = new Uri[]{Uri.parse(mCameraPhotoPath)};
                }
            }

            Log.d("onActivityResult()", "------------ mCameraPhotoPath : " + mCameraPhotoPath);

            // A null array tells the WebView the chooser ended with no file; clearing the field
            // afterwards lets the page open a new chooser, and the callback fires only once.
            mFilePathCallback.onReceiveValue(result);
            mFilePathCallback = null;

        }
        else if (requestCode == 5135) {
            // Clearing both memory and disk cache before reloading the same URL makes the page
            // fetch updated resources instead of cached ones.
            if (resultCode == RESULT_OK) {
                Toast.makeText(MainActivity.this, "화면을 새로고침 합니다.", Toast.LENGTH_LONG).show();

                webView.clearCache(true);    // WebView 캐쉬 삭제
                webView.loadUrl(webView.getUrl());

                Log.d("사진업데이트","현재 페이지를 새로고침 함 : " + webView.getUrl());
            }
        }
        else if (requestCode == 5145) {
            if (resultCode == RESULT_OK) {
                webView.clearCache(true);
            }
        }
        else if (requestCode == 5155) {
            // Besides clearing the cache, asks CommonUtil to refresh the app badge count against
            // baseUrl.
            if (resultCode == RESULT_OK) {
                webView.clearCache(true);
                CommonUtil.updateBadgeCount(getApplicationContext(), baseUrl);
            }
        }
        else if (requestCode == 5158) { // 차량 지도화면 PopUp
            // Request code 5158 comes from checkBusInfoService; the service is stopped by
            // delivering a start command whose Bus_Info_Service_Status extra is "stop", not by
            // stopService.
            if (resultCode == RESULT_OK) {
                Log.d("stopService","차량 지도 화면 닫힘!!!");

                Intent stopIntent = new Intent(this, Bus_Info_Service.class);
                stopIntent.putExtra("church_id", churchId);
                stopIntent.putExtra("Phone_Number", phoneNumber); // 전화번호
                stopIntent.putExtra("GCM_Register_ID", gcmRegisterId); // 디바이스푸시ID
                stopIntent.putExtra("app_gubun", appGubun); // 교회구분
                stopIntent.putExtra("bus_id", busId); // 차량ID
                stopIntent.putExtra("Bus_Info_Service_Status", "stop");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ServiceStarter.startForegroundService(this, stopIntent);
                } else {
                    startService(stopIntent);
                }
                Log.d("stopService", "차량 지도화면 닫힘 시 차량 위치 백그라운드 서비스 중지!!!!");

                webView.clearCache(true);
            }
        } else if (requestCode == 5159) { // 주소 지도화면 PopUp
            if (resultCode == RESULT_OK) {
                Log.d("stopService","주소 지도 화면 닫힘!!!");
                webView.clearCache(true);
            }
        } else if(requestCode == 5376)   // 오버레이 권한
        {
            // Permission is rechecked directly rather than through resultCode, because the overlay
            // settings screen does not report a grant in its result.
            if (!Settings.canDrawOverlays(this)) {
                // You don't have permission
                CommonUtil.showAlert(this, "앱 권한을 부여받지 않아 정상적으로 작동하지 않습니다. 다시 실행시켜 주세요.");

                Toast.makeText(this, "앱 권한을 부여받지 않아 정상적으로 작동하지 않습니다. 다시 실행시켜 주세요.", Toast.LENGTH_LONG).show();


                // finish() here does not return, so execution still reaches the barcode parse
                // below.
                finish();
            } else {
                // Overlay permission is in place, so the runtime permission request starts.
                requestPermissions();
            }
        }

        // 바코드 스캐너 & QR 스캐너
        ScanResult result_바코드스캐너 = BarcodeScanner.parseActivityResult(requestCode, resultCode, intent);
        // A null parse result goes to super.onActivityResult; a result with null contents does
        // nothing.
        if(result_바코드스캐너 != null) {
            if(result_바코드스캐너.getContents() != null) {
                Log.d("바코드 스캐너의 결과값", "result_바코드스캐너 : " + result_바코드스캐너.getContents() + " / " + result_바코드스캐너.getContents().indexOf("|") + " / requestCode : " + requestCode + " / " + resultCode + " / " + intent);
                Log.d("바코드 스캐너의 결과값", "webView.getUrl() : " + webView.getUrl());


                // URLEncoder with "utf-8" is used inside; since every Java platform supports
                // UTF-8, the catch only logs.
                try {
                    // 구분자를 기준으로 나누기
                    final String separator = "\\|"; // 구분자 지정
                    final String contents = result_바코드스캐너.getContents(); // 바코드 스캐너의 결과값 (contents)
                    // split takes a regex, so the pipe is escaped. For example "장소_체크인|room|x"
                    // gives three parts, and contents with no pipe give one part holding the whole
                    // string.
                    String[] contents_TAG = contents.split(separator); // 분해된 결과값 (contents)


                    // 웹의 간편교인조회 Page로 호출한 경우
                    //=================================================================================================
                    Log.d("바코드 스캐너의 결과값", "webView.getUrl().contains(\"/m/register/%EA%B0%84%ED%8E%B8%EA%B5%90%EC%9D%B8%EC%A1%B0%ED%9A%8C.aspx\") : " + webView.getUrl().contains("/m/register/%EA%B0%84%ED%8E%B8%EA%B5%90%EC%9D%B8%EC%A1%B0%ED%9A%8C.aspx"));
                    Log.d("바코드 스캐너의 결과값", "webView.getUrl().contains(\"/m/register/간편교인조회.aspx\") : " + webView.getUrl().contains("/m/register/간편교인조회.aspx"));

                    // The page under the scan decides where the code goes, checked in order:
                    // 간편교인조회, 백신접종등록, the equipment pages, then check-in. Each check accepts any
                    // of the listed path spellings.
                    if (webView.getUrl().contains("/m/register/간편교인조회.aspx") || webView.getUrl().contains("/m/register/%EA%B0%84%ED%8E%B8%EA%B5%90%EC%9D%B8%EC%A1%B0%ED%9A%8C.aspx")) {
                        if (result_바코드스캐너.getContents().indexOf("|") >= 0) {
                            CommonUtil.showAlert(this,"잘못된 바코드/QR코드를 사용했습니다.");
                        } else {
                            // The value sits inside a single-quoted JS literal, so escapeForJs
                            // runs first; for example contents it's become 'it\'s' in the call.
                            webView.loadUrl("javascript:JS_앱_전자출입기록_스캔결과('" + escapeForJs(result_바코드스캐너.getContents()) + "')");
                        }
                        // 웹의 백신접종등록 Page로 호출한 경우
                        //=================================================================================================
                    } else if (webView.getUrl().contains("/m/register/백신접종등록.aspx") || webView.getUrl().contains("/m/register/%EB%B0%B1%EC%8B%A0%EC%A0%91%EC%A2%85%EB%93%B1%EB%A1%9D.aspx")) {
                        // Same rule as the page above: codes containing "|" are refused with an
                        // alert, all others go to the same JS function.
                        if (result_바코드스캐너.getContents().indexOf("|") >= 0) {
                            CommonUtil.showAlert(this,"잘못된 바코드/QR코드를 사용했습니다.");
                        } else {
                            webView.loadUrl("javascript:JS_앱_전자출입기록_스캔결과('" + escapeForJs(result_바코드스캐너.getContents()) + "')");
                        }
                    }
                    // 웹의 교회비품등록/조회 Page로 호출한 경우
                    //=================================================================================================
                    else if (webView.getUrl().contains("/church2/equipments/교회비품등록.aspx") ||
                            webView.getUrl().contains("/church2/equipments/%EA%B5%90%ED%9A%8C%EB%B9%84%ED%92%88%EB%93%B1%EB%A1%9D.aspx") ||
                            webView.getUrl().contains("/church2/equipments/교회비품조회.aspx") ||
                            webView.getUrl().contains("/church2/equipments/%EA%B5%90%ED%9A%8C%EB%B9%84%ED%92%88%EC%A1%B0%ED%9A%8C.aspx")) {
                        // Equipment pages also refuse pipe-separated codes but hand plain codes to
                        // JS_교회비품등록_스캔결과.
                        if (result_바코드스캐너.getContents().indexOf("|") >= 0) {
                            CommonUtil.showAlert(this,"잘못된 바코드/QR코드를 사용했습니다.");
                        } else {
                            webView.loadUrl("javascript:JS_교회비품등록_스캔결과('" + escapeForJs(result_바코드스캐너.getContents()) + "')");
                        }
                    }
                    // '장소체크인' 스캔한 경우
                    //=================================================================================================
                    else {
                        Log.d("바코드 스캐너의 결과값","result_바코드스캐너.getContents().indexOf(\"|\") : " + result_바코드스캐너.getContents().indexOf("|"));
                        Log.d("바코드 스캐너의 결과값","webView.getUrl().contains(\"/m_v3.0/main/menu_%ea%b5%90%ec%9d%b8%ec%9a%a9.aspx\") : " + webView.getUrl().contains("/m_v3.0/main/menu_%ea%b5%90%ec%9d%b8%ec%9a%a9.aspx"));
                        Log.d("바코드 스캐너의 결과값","webView.getUrl().contains(\"/m_v3.0/main/menu_교인용.aspx\") : " + webView.getUrl().contains("/m_v3.0/main/menu_교인용.aspx"));

                        // Enters when the current page is not one of the menu_교인용 spellings, or
                        // when the code contains "|"; only this path checks that the first part is
                        // "장소_체크인".
                        if ((!webView.getUrl().contains("/m_v3.0/main/menu_교인용.aspx") &&
                                !webView.getUrl().contains("/m_v3.0/main/menu_%ea%b5%90%ec%9d%b8%ec%9a%a9.aspx") &&
                                !webView.getUrl().contains("/m_v3.0/Main/menu_교인용.aspx") &&
                                !webView.getUrl().contains("/m_v3.0/Main/menu_%ea%b5%90%ec%9d%b8%ec%9a%a9.aspx"))
                                || result_바코드스캐너.getContents().indexOf("|") >= 0) {

                            Log.d("바코드 스캐너의 결과값", "장소체크인 result_바코드스캐너 : " + result_바코드스캐너.getContents()
                                    + " / " + contents_TAG[0]
                            );

                            // Returning here skips the reset of pendingBarcode at the end, so a
                            // pending suffix stays for the next scan.
                            if(!contents_TAG[0].equals("장소_체크인")) {
                                return;
                            }
                            Log.d("바코드 스캐너의 결과값", "장소_체크인 : " + contents.replace("|", " / "));

                            // A current URL whose lowercase form contains the dev host goes to
                            // devBaseUrl, otherwise to httpsBaseUrl. For the push ID, spaces
                            // become "+" in URLEncoder and are then rewritten: "a b+c" becomes
                            // "a+b%2Bc", then "a%2Bb%2Bc".
                            if(webView.getUrl().toLowerCase().contains("dev.church-admin.example")) {
                                // 개발 Web 호출 - 장소체크인
                                webView.loadUrl(devBaseUrl + "m_v3.0/룸예약/룸_체크인.aspx?barcode=" + URLEncoder.encode(result_바코드스캐너.getContents(), "utf-8") + "|" + pendingBarcode + "&appID=" + appId + "&partner_id=" + partnerId + "&app_title=" + URLEncoder.encode(appTitle, "utf-8") + "&enc_Phone_Number=" + URLEncoder.encode(encodedPhoneNumber, "utf-8") + "&enc_GCM_Register_ID=" + URLEncoder.encode(gcmRegisterId, "utf-8").replace("+", "%2B") + "&sim_card=" + simCardState + "&device_app_platform=android&device_app_version=" + deviceAppVersion + "&store_app_version=" + storeAppVersion);
                            }
                            else {
                                // 배포 Web 호출 - 장소체크인
                                webView.loadUrl(httpsBaseUrl + "m_v3.0/룸예약/룸_체크인.aspx?barcode=" + URLEncoder.encode(result_바코드스캐너.getContents(), "utf-8") + "|" + pendingBarcode + "&appID=" + appId + "&partner_id=" + partnerId + "&app_title=" + URLEncoder.encode(appTitle, "utf-8") + "&enc_Phone_Number=" + URLEncoder.encode(encodedPhoneNumber, "utf-8") + "&enc_GCM_Register_ID=" + URLEncoder.encode(gcmRegisterId, "utf-8").replace("+", "%2B") + "&sim_card=" + simCardState + "&device_app_platform=android&device_app_version=" + deviceAppVersion + "&store_app_version=" + storeAppVersion);
                            }
                        } else {
                            // On the menu_교인용 page a code without "|" is logged as invalid, yet
                            // this path still loads the check-in page with the same parameters as
                            // above.
                            Log.d("바코드 스캐너의 결과값","장소_체크인 - 잘못된 바코드/QR코드 : " + result_바코드스캐너.getContents());

                            if(webView.getUrl().toLowerCase().contains("dev.church-admin.example")) {
                                // 개발 Web 호출 - 장소체크인
                                webView.loadUrl(devBaseUrl + "m_v3.0/룸예약/룸_체크인.aspx?barcode=" + URLEncoder.encode(result_바코드스캐너.getContents(), "utf-8") + "|" + pendingBarcode + "&appID=" + appId + "&partner_id=" + partnerId + "&app_title=" + URLEncoder.encode(appTitle, "utf-8") + "&enc_Phone_Number=" + URLEncoder.encode(encodedPhoneNumber, "utf-8") + "&enc_GCM_Register_ID=" + URLEncoder.encode(gcmRegisterId, "utf-8").replace("+", "%2B") + "&sim_card=" + simCardState + "&device_app_platform=android&device_app_version=" + deviceAppVersion + "&store_app_version=" + storeAppVersion);
                            }
                            else {
                                // 배포 Web 호출 - 장소체크인
                                webView.loadUrl(httpsBaseUrl + "m_v3.0/룸예약/룸_체크인.aspx?barcode=" + URLEncoder.encode(result_바코드스캐너.getContents(), "utf-8") + "|" + pendingBarcode + "&appID=" + appId + "&partner_id=" + partnerId + "&app_title=" + URLEncoder.encode(appTitle, "utf-8") + "&enc_Phone_Number=" + URLEncoder.encode(encodedPhoneNumber, "utf-8") + "&enc_GCM_Register_ID=" + URLEncoder.encode(gcmRegisterId, "utf-8").replace("+", "%2B") + "&sim_card=" + simCardState + "&device_app_platform=android&device_app_version=" + deviceAppVersion + "&store_app_version=" + storeAppVersion);
                            }
                        }

                        // Runs after either check-in load, so the suffix is cleared once it has
                        // been appended to one barcode parameter.
                        pendingBarcode = "";
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    // 자바스크립트 문자열 리터럴에 넣을 값 이스케이프
    private static String escapeForJs(String value) {
        // Backslashes are doubled first, so the escapes added afterwards are not doubled again.
        // For example x\' becomes x\\\', which JS reads back as x\'. Only these four characters
        // are changed.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Only logs; it is called only for configuration changes the manifest marks as handled,
     * otherwise the activity is recreated and this never runs.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                Log.i("onConfigurationChanged", "------- 세로 전환");

                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                Log.i("onConfigurationChanged", "------- 가로 전환");
                break;

            default:
                break;
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed and does nothing; every other item goes to the default
        // handler.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * super.onDestroy() runs first, then a "stop" command goes to Bus_Info_Service every time;
     * delivering the command starts the service if it was not running.
     */
    @Override
    public final void onDestroy() {
        Log.d("onDestroy", "onDestroy()");
        super.onDestroy();

        if (serviceIntent != null){
            stopService(serviceIntent);
            serviceIntent = null;
        }

        Intent intent = new Intent(this, Bus_Info_Service.class);
        intent.putExtra("church_id", churchId);
        intent.putExtra("Phone_Number", phoneNumber); // 전화번호
        intent.putExtra("GCM_Register_ID", gcmRegisterId); // 디바이스푸시ID
        intent.putExtra("app_gubun", appGubun); // 교회구분
        intent.putExtra("bus_id", busId); // 차량ID
        intent.putExtra("Bus_Info_Service_Status", "stop");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ServiceStarter.startForegroundService(getApplicationContext(), intent);
        } else {
            startService(intent);
        }

    }

    /**
     * Only a back press while the WebView has history is intercepted; any other key, or back with
     * no history, goes to the default handling.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("onKeyDown", "----- onKeyDown webView.canGoBack() : " + webView.canGoBack());


        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            Log.i("onKeyDown", "----- webView.getUrl() : " + webView.getUrl());

            // 로그인 Page
            if (webView.getUrl().startsWith(httpsBaseUrl + "m_v3.0/main/login.aspx") ||
                    webView.getUrl().startsWith(httpsBaseUrl + "m/Main_v3.0/login.aspx"))
            {
                // Double-press exit. With last=0, a press at 10,000 ms shows the toast and stores
                // 10,000; a press at 11,500 ms is within the 12,000 limit and finishes; a press at
                // 12,500 would show the toast again.
                long tempTime = System.currentTimeMillis();
                long limitTime = lastBackPressTime + 2000L;
                long pressTime = System.currentTimeMillis();

                if (tempTime > limitTime) {
                    lastBackPressTime = pressTime;
                    Toast.makeText(getApplicationContext(), "'뒤로' 버튼을 한번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
                } else if (pressTime <= lastBackPressTime + 2000L) {
                    finish();
                }

            } else if (webView.getUrl().startsWith(httpsBaseUrl + "m/main/menu.aspx")) {
                // Back from the old main menu loads the older login path with the full identity
                // query; the push ID gets the same "+" to "%2B" rewrite as in check-in.
                try {
                    webView.loadUrl(httpsBaseUrl + "m/Main_v3.0/login.aspx?appID=" + appId +"&partner_id=" + partnerId + "&app_title=" + URLEncoder.encode(appTitle, "utf-8") + "&enc_Phone_Number=" + URLEncoder.encode(encodedPhoneNumber, "utf-8") + "&enc_GCM_Register_ID=" + URLEncoder.encode(gcmRegisterId, "utf-8").replace("+", "%2B") + "&sim_card=" + simCardState + "&device_app_platform=android&device_app_version=" + deviceAppVersion + "&store_app_version=" + storeAppVersion);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("onKeyDown", "----- 메인메뉴에서 뒤로가기를 눌렀음 ");
            }
            // 교인용 메인메뉴 Page
            else if (webView.getUrl().startsWith(httpsBaseUrl + "m_v3.0/main/menu_교인용.aspx")
                    || webView.getUrl().startsWith(httpsBaseUrl + "m_v3.0/main/menu_%EA%B5%90%EC%9D%B8%EC%9A%A9.aspx")) {
                // Back from the member menu loads the v3.0 login page with page_from=뒤로가기 added
                // ahead of the usual identity parameters.
                try {
                    webView.loadUrl(httpsBaseUrl + "m_v3.0/main/login.aspx?page_from=뒤로가기&appID=" + appId + "&partner_id=" + partnerId + "&app_title=" + URLEncoder.encode(appTitle, "utf-8") + "&enc_Phone_Number=" + URLEncoder.encode(encodedPhoneNumber, "utf-8") + "&enc_GCM_Register_ID=" + URLEncoder.encode(gcmRegisterId, "utf-8").replace("+", "%2B") + "&sim_card=" + simCardState + "&device_app_platform=android&device_app_version=" + deviceAppVersion + "&store_app_version=" + storeAppVersion);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("onKeyDown", "----- 교인용 메인메뉴에서 뒤로가기를 눌렀음 ");
            }
            // 전자출입기록부에서 교회관리앱으로 돌아가기
            else if(webView.getUrl().startsWith(httpsBaseUrl + "m/register/간편교인조회.aspx") ||
                    webView.getUrl().startsWith(httpsBaseUrl + "m/register/%EA%B0%84%ED%8E%B8%EA%B5%90%EC%9D%B8%EC%A1%B0%ED%9A%8C.aspx")) {
                // Back from 간편교인조회 goes to the old main menu rather than to the previous history
                // entry.
                try {
                    webView.loadUrl(httpsBaseUrl + "m/main/menu.aspx?appID=" + appId + "&partner_id=" + partnerId + "&app_title=" + URLEncoder.encode(appTitle, "utf-8") + "&enc_Phone_Number=" + URLEncoder.encode(encodedPhoneNumber, "utf-8") + "&enc_GCM_Register_ID=" + URLEncoder.encode(gcmRegisterId, "utf-8").replace("+", "%2B") + "&sim_card=" + simCardState + "&device_app_platform=android&device_app_version=" + deviceAppVersion + "&store_app_version=" + storeAppVersion);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("onKeyDown", "----- 전자출입명부에서 뒤로가기를 눌렀음 ");
            }
            // 백신접종등록에서 교회관리앱으로 돌아가기
            else if(webView.getUrl().startsWith(httpsBaseUrl + "m/register/백신접종등록.aspx") ||
                    webView.getUrl().startsWith(httpsBaseUrl + "m/register/%EB%B0%B1%EC%8B%A0%EC%A0%91%EC%A2%85%EB%93%B1%EB%A1%9D.aspx")) {
                // Back from 백신접종등록 also goes to the old main menu with the same parameters.
                try {
                    webView.loadUrl(httpsBaseUrl + "m/main/menu.aspx?appID=" + appId + "&partner_id=" + partnerId+ "&app_title=" + URLEncoder.encode(appTitle, "utf-8") + "&enc_Phone_Number=" + URLEncoder.encode(encodedPhoneNumber, "utf-8") + "&enc_GCM_Register_ID=" + URLEncoder.encode(gcmRegisterId, "utf-8").replace("+", "%2B") + "&sim_card=" + simCardState + "&device_app_platform=android&device_app_version=" + deviceAppVersion + "&store_app_version=" + storeAppVersion);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("onKeyDown", "----- 백신접종등록에서 뒤로가기를 눌렀음 ");
            }
            // 새해기도문/청지기지원서/온라인헌금 에서 뒤로가기 시 '교인용 메인메뉴' Page로 되돌아가기
            else if (webView.getUrl().startsWith(httpsBaseUrl + "m_v3.0/register_교인용/새해기도문.aspx") ||
                    webView.getUrl().startsWith(httpsBaseUrl + "m_v3.0/Register_%EA%B5%90%EC%9D%B8%EC%9A%A9/%EC%83%88%ED%95%B4%EA%B8%B0%EB%8F%84%EB%AC%B8.aspx") ||
                    webView.getUrl().startsWith(httpsBaseUrl + "m_v3.0/register_교인용/청지기지원서.aspx") ||
                    webView.getUrl().startsWith(httpsBaseUrl + "m_v3.0/Register_%EA%B5%90%EC%9D%B8%EC%9A%A9/%EC%B2%AD%EC%A7%80%EA%B8%B0%EC%A7%80%EC%9B%90%EC%84%9C.aspx") ||
                    webView.getUrl().startsWith(httpsBaseUrl + "m_v3.0/online_pay/")) {
                // Any page whose URL starts with the online_pay folder matches here as well, since
                // only the prefix is compared.
                try {
                    webView.loadUrl(httpsBaseUrl + "m_v3.0/main/menu_교인용.aspx?appID=" + appId + "&partner_id=" + partnerId + "&app_title=" + URLEncoder.encode(appTitle, "utf-8") + "&enc_Phone_Number=" + URLEncoder.encode(encodedPhoneNumber, "utf-8") + "&enc_GCM_Register_ID=" + URLEncoder.encode(gcmRegisterId, "utf-8").replace("+", "%2B") + "&sim_card=" + simCardState + "&device_app_platform=android&device_app_version=" + deviceAppVersion + "&store_app_version=" + storeAppVersion);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i("onKeyDown", "----- 새해기도문/청지기지원서 에서 뒤로가기를 눌렀음 ");
            }
            // 앱 초기화 Page
            else if (webView.getUrl().startsWith(httpsBaseUrl + "m_v3.0/main/앱초기화중.aspx")) {
                // Reports the key as unhandled without calling super or navigating the WebView, so
                // on the initializing page back does nothing here.
                return false;
            }
            // 그 외 Page
            else {
                // Reached only when canGoBack() was true, so goBack() always has an entry to
                // return to.
                webView.goBack();

            }

            // Every matched case above except the init page consumes the key.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Only the msg extra is logged; setIntent is not called, so getIntent() still returns the
     * intent that first started the activity.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String msg = intent.getStringExtra("msg");
        Log.i("onNewIntent", "|" + msg + "|");

    }

    /**
     * Timer pause here pairs with resumeTimers in onResume; both run on every pause and resume
     * cycle.
     */
    @Override
    public final void onPause() {
        Log.d("onPause", " -------------------- onPause ---------------------- " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
        super.onPause();  // Always call the superclass method first

        // Timers are global in the application and are not tied to just this WebView.
        webView.pauseTimers();
    }

    /**
     * Restores the WebView back-forward history that onSaveInstanceState wrote into the same
     * bundle.
     */
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }

    }

    /**
     * Refreshes activeActivityMode from SettingsStore before super.onRestart(); onResume reads it
     * again anyway.
     */
    @Override
    public final void onRestart() {
        Log.d("onRestart", " -------------------- onRestart ---------------------- " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis())));

        // 현재 작동중인 ACTIVITY 명칭 불러오기
        activeActivityMode = SettingsStore.getInstance(getApplicationContext()).getActiveActivityMode();
        Log.d("onRestart", "--------------------- MainActivity onRestart() - Active_ACTIVITY_Mode : " + activeActivityMode);

        super.onRestart();

    }

    /**
     * When the saved mode is "Bus_Info", checkBusInfoService may stop the running bus service and
     * reopen the bus screen before the WebView timers resume.
     */
    @Override
    public final void onResume() {
        Log.d("onResume", " -------------------- onResume ---------------------- " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis())));

        // 현재 작동중인 ACTIVITY 명칭 불러오기
        activeActivityMode = SettingsStore.getInstance(getApplicationContext()).getActiveActivityMode();
        Log.d("onResume", "--------------------- MainActivity onResume() - Active_ACTIVITY_Mode : " + activeActivityMode);
        if("Bus_Info".equals(activeActivityMode)) {
            // Bus_Info_Service 작동여부 확인
            checkBusInfoService();
        }
        super.onResume();  // Always call the superclass method first

        // The WebView needs to be un-paused in order for any loading or animations (JS) to start progressing again. It is not automatic.
        webView.resumeTimers();
    }

    /**
     * WebView.saveState stores the back-forward list, which onRestoreInstanceState reads back;
     * page content is not saved.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            webView.saveState(outState);
        }

    }

    @Override
    public final void onStart() {
        super.onStart();

        Log.d("onStart", " -------------------- onStart ---------------------- " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis())));

    }

    /**
     * Network loss while the screen is in the background finishes the activity, matching the
     * startup check in onCreate.
     */
    @Override
    public final void onStop() {
        super.onStop();
        Log.d("onStop", " -------------------- onStop ---------------------- " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis())));

        if (!CommonUtil.isWifiAvailable(this) && !CommonUtil.isDataAvailable(this)) {
            finish();
        }
    }

    // 저장된 푸시 ID 조회 - 앱 버전이 바뀌었으면 빈 값 반환
    public final String getRegistrationId() {
        // Returns "" when no ID is stored or when it was saved under a different version code. For
        // example stored 12 and current 13 gives "". Integer.MIN_VALUE as the default never equals
        // a positive version code.
        String registrationId = SettingsStore.getInstance(getApplicationContext()).getString(PROPERTY_REG_ID);
        if (TextUtils.isEmpty(registrationId)) {
            Log.i("getRegistrationId", "|Registration not found.|");
            return "";
        }

        // The version is read from SettingsStore's prefs field, the same one storeRegistrationId
        // writes the version into.
        SharedPreferences prefs = SettingsStore.getInstance(getApplicationContext()).prefs;
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersionCode();
        Log.i("getRegistrationId", "------------- registeredVersion : " + registeredVersion + " / " + "currentVersion : " + currentVersion);
        if (registeredVersion != currentVersion) {
            Log.i("getRegistrationId", "|App version changed.|");
            return "";
        }
        return registrationId;
    }

    //앱 버전코드
    public final int getAppVersionCode() {
        // Looks up this app's own package, so the not-found case is turned into an unchecked
        // RuntimeException rather than passed back to callers.
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    // 받은 푸시ID를 System Preference에 저장
    public static void storeRegistrationId(MainActivity context, String _regId) {
        // Stores the ID through SettingsStore and the current version code in its prefs, the pair
        // that getRegistrationId compares; passing a MainActivity lets the static method read the
        // version.
        int appVersion = context.getAppVersionCode();
        Log.i("storeRegistrationId", "_regId 저장됨 : " + _regId);
        Log.i("storeRegistrationId", "appVersion 저장됨 : " + appVersion);

        SettingsStore.getInstance(context.getApplicationContext()).putString(PROPERTY_REG_ID, _regId);
        SharedPreferences prefs = SettingsStore.getInstance(context.getApplicationContext()).prefs;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously on the calling thread; its boolean result is ignored here.
        editor.commit();
    }


    // 바코드 스캐너 호출 - 전면카메라 선택 가능
    public final void startBarcodeScan(String CAMERA_TYPE) {

        // CAMERA_TYPE must be non-null; only "전면카메라" adds SCAN_CAMERA_ID 1, any other value leaves
        // the scanner's default camera. The scan result comes back through
        // BarcodeScanner.parseActivityResult in onActivityResult.
        Log.v("바코드스캐너", "------- 간편교인조회_바코드스캐너 ------ 카메라구분 : " + CAMERA_TYPE);

        barcodeScanner = new BarcodeScanner(this);
        barcodeScanner.extras.put("BEEP_ENABLED", Boolean.TRUE);
        barcodeScanner.extras.put("SCAN_ORIENTATION_LOCKED", Boolean.FALSE);

        if (CAMERA_TYPE.equals("전면카메라")) {
            Log.v("바코드스캐너", "------- 간편교인조회_바코드스캐너 - 전면카메라 구동 성공------");
            barcodeScanner.extras.put("SCAN_CAMERA_ID", 1);
        }
        barcodeScanner.captureActivity = ZxingActivity.class;
        barcodeScanner.initiateScan();
    }

    public final void checkBusInfoService() {
        Log.d("isServiceRunningCheck", "실행 중인 서비스 체크!!!!");

        // 서비스 실행 중 체크
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Stops at the first running service whose class name is net.drabetia.Bus_Info_Service; if
        // there is none, the fields are left as they are.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("net.drabetia.Bus_Info_Service".equals(service.service.getClassName())) {
                Log.d("Bus_Info_Service", "Bus_Info_Service 실행 중!!!!");


                // 저장된 교회/차량 정보 불러오기
                //====================================================================================
                churchId = SettingsStore.getInstance(getApplicationContext()).getString("church_id");
                appGubun = SettingsStore.getInstance(getApplicationContext()).getString("app_gubun");
                busId = SettingsStore.getInstance(getApplicationContext()).getString("bus_id");
                Log.d("Bus_Info_Service", "church_id : " + churchId + " / " + "app_gubun : " + appGubun + " / " + "bus_id : " + busId);

                // All three stored IDs must be non-empty; otherwise the fields are still
                // overwritten, but no stop command is sent and no screen opens.
                if (!churchId.equals("") && !appGubun.equals("") && !busId.equals("")) {

                    // Intent를 사용해서 Bus_Info_Service을 종료.
                    Intent intent = new Intent(MainActivity.this, Bus_Info_Service.class);

                    intent.putExtra("church_id", churchId);
                    intent.putExtra("Phone_Number", phoneNumber); // 전화번호
                    intent.putExtra("GCM_Register_ID", gcmRegisterId); // 디바이스푸시ID
                    intent.putExtra("app_gubun", appGubun); // 교회구분
                    intent.putExtra("bus_id", busId); // 차량ID
                    intent.putExtra("Bus_Info_Service_Status", "stop");


                    // The stop command is delivered through the same start call used everywhere
                    // else, chosen by API level.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ServiceStarter.startForegroundService(getApplicationContext(),intent);

                    } else {
                        startService(intent);

                    }


                    Log.d("stopService", "아이콘 클릭으로 화면 복귀 시 차량 위치 백그라운드 서비스 중지!!!!");


                    // Bus_Info_Open 처리
                    //=======================================================================================================================================
                    final String churchId_요청;
                    final String appGubun_요청;
                    final String busId_요청;

                    churchId_요청 = churchId;
                    appGubun_요청 = appGubun;
                    busId_요청 = busId;

                    // The mode is saved before the bus screen opens, so that onResume can
                    // find "Bus_Info".
                    activeActivityMode = "Bus_Info";  // 현재 작동중인 ACTIVITY
                    SettingsStore.getInstance(getApplicationContext()).setActiveActivityMode(activeActivityMode);
                    Log.d("Bus_Info_Open", "Bus_Info_Open - Active_Activity_Mode : " + activeActivityMode);

                    // Opens the bus screen with the IDs from SettingsStore and the current phone
                    // and push ID fields; request code 5158 makes its OK result send another stop
                    // in onActivityResult.
                    Intent busInfoIntent = new Intent(MainActivity.this, MainActivity_Bus_Info.class);
                    busInfoIntent.putExtra("parameter_church_id", churchId_요청.toString()); // 전달할 내용 추가
                    busInfoIntent.putExtra("parameter_app_gubun", appGubun_요청.toString()); // 전달할 내용 추가
                    busInfoIntent.putExtra("parameter_bus_id", busId_요청.toString()); // 전달할 내용 추가
                    busInfoIntent.putExtra("parameter_Phone_Number", phoneNumber.toString()); // 전달할 내용 추가
                    busInfoIntent.putExtra("parameter_GCM_Register_ID", gcmRegisterId.toString()); // 전달할 내용 추가

                    startActivityForResult(busInfoIntent, 5158); // 요청번호
                    //==========================================================================================================================================
                }
                // Leaves the loop after the matching service, whether or not the IDs were
                // complete.
                break;
            }
        }
    }

    // 로그인 첫 화면 다시 불러오기
    public final void openLoginPage() {
        // Loads the login page under baseUrl with the same identity query as the back-key and
        // check-in URLs; the catch only covers URLEncoder.
        try {
            Log.i("앱_첫화면_다시실행", "---- 앱_첫화면_다시실행()");
            webView.loadUrl(baseUrl + "main/login.aspx?appID=" + appId + "&partner_id=" + partnerId + "&app_title=" + URLEncoder.encode(appTitle, "utf-8") + "&enc_Phone_Number=" + URLEncoder.encode(encodedPhoneNumber, "utf-8") + "&enc_GCM_Register_ID=" + URLEncoder.encode(gcmRegisterId, "utf-8").replace("+", "%2B") + "&sim_card=" + simCardState + "&device_app_platform=android&device_app_version=" + deviceAppVersion + "&store_app_version=" + storeAppVersion);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    // 오버레이 권한 확인 후 앱 권한 요청
    public final void checkOverlayPermission() {
        // Without overlay permission, opens that settings screen for this package with code 5376;
        // onActivityResult then finishes or calls requestPermissions. With permission already
        // granted, requests directly.
        if (!Settings.canDrawOverlays(this)) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 5376);
        } else {
            requestPermissions();
        }
    }

    /**
     * The list always starts with camera, accounts and fine location, then adds by API level: 33
     * and up add 4 (7 total), 30 to 32 add 4 (7), 28 to 29 add 3 (6), below 28 add 3 (6).
     */
    public final void requestPermissions(){
        List<String> requiredPermissionList = new ArrayList<>();
        requiredPermissionList.add(Manifest.permission.CAMERA);
        requiredPermissionList.add(Manifest.permission.GET_ACCOUNTS);
        requiredPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // 안드로이드 13 - 33버전 권한 추가
            requiredPermissionList.add(Manifest.permission.READ_PHONE_NUMBERS);
            requiredPermissionList.add(Manifest.permission.READ_MEDIA_IMAGES);
            requiredPermissionList.add(Manifest.permission.FOREGROUND_SERVICE);
            requiredPermissionList.add(Manifest.permission.POST_NOTIFICATIONS);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // 안드로이드 11 - 30버전 권한 추가
            requiredPermissionList.add(Manifest.permission.READ_PHONE_NUMBERS);
            requiredPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            requiredPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            requiredPermissionList.add(Manifest.permission.FOREGROUND_SERVICE);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // 안드로이드 9 - 28버전 권한 추가
            requiredPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            requiredPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            requiredPermissionList.add(Manifest.permission.FOREGROUND_SERVICE);

        } else {
            requiredPermissionList.add(Manifest.permission.READ_PHONE_STATE);
            requiredPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            requiredPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        }

        // TedPermission 화면 호출
        Context context = TedPermissionProvider.context;
        // TedPermissionProvider.context must already be set; it is used instead of this for
        // strings, the intent and preferences, which is why FLAG_ACTIVITY_NEW_TASK is added below.
        String closeText = context.getString(R.string.tedpermission_close);
        String confirmText = context.getString(R.string.tedpermission_confirm);
        String[] permissions = requiredPermissionList.toArray(new String[requiredPermissionList.size()]);
        PermissionToastListener listener = permissionListener;
        if (listener == null) {
            throw new IllegalArgumentException("You must setPermissionListener() on TedPermission");
        }
        if (ArrayUtil.isEmpty(permissions)) {
            throw new IllegalArgumentException("You must setPermissions() on TedPermission");
        }
        // The extras use the key names TedPermissionActivity reads; setting_button_text is null,
        // and the permissions array is passed as is.
        Intent intent = new Intent(context, TedPermissionActivity.class);
        intent.putExtra("permissions", permissions);
        intent.putExtra("rationale_title", (CharSequence) "데모 앱 사용권한 요청");
        intent.putExtra("rationale_message", (CharSequence) "데모 앱을 제대로 사용하기 위해서는 카메라 사용, 주소록 접근, 위치정보 사용, 사용자 전화번호 가져오기(교인 아이디로 사용), 전화걸기 권한, 저장소 사용 권한이 필요합니다.");
        intent.putExtra("deny_title", (CharSequence) "데모 앱 사용권한 거절됨");
        intent.putExtra("deny_message", (CharSequence) "데모 앱의 기능을 제대로 사용하기 위해서는 권한이 필요합니다.\n\n[설정] > [권한] 에서 해당 권한을 설정해주세요.");
        intent.putExtra("package_name", context.getPackageName());
        intent.putExtra("setting_button", true);
        intent.putExtra("denied_dialog_close_text", (CharSequence) closeText);
        intent.putExtra("rationale_confirm_text", (CharSequence) confirmText);
        intent.putExtra("setting_button_text", (CharSequence) null);
        intent.putExtra("screen_orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NO_USER_ACTION keeps the system from calling onUserLeaveHint on the current activity
        // when the permission screen opens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // The static deque is created lazily, and the listener is pushed onto it before the
        // activity starts, so it is already in place when that screen opens.
        if (TedPermissionActivity.A == null) {
            TedPermissionActivity.A = new ArrayDeque<>();
        }
        TedPermissionActivity.A.push(listener);
        context.startActivity(intent);

        // 권한별 최초 요청 여부 기록
        for (String permission : permissions) {
            // Every requested permission is marked as no longer a first request right after the
            // screen is launched, whatever the user answers; apply writes asynchronously.
            TedPermissionProvider.context.getSharedPreferences("PREFS_NAME_PERMISSION", Context.MODE_PRIVATE).edit().putBoolean("IS_FIRST_REQUEST_" + permission, false).apply();
        }
    }

    /**
     * Every finish path goes through here, including network loss, the double back press and
     * overlay denial, so all views are removed from the decor view before the activity finishes.
     */
    @Override
    public final void finish() {
        ViewGroup view = (ViewGroup) getWindow().getDecorView();
        view.removeAllViews();
        super.finish();
    }
}
