/*
 * Runs the main activity's startup steps as one AsyncTask subclass whose behaviour is picked by a
 * mode number. Mode 2 does all its work in onPreExecute on the main thread: connectivity and
 * version checks, update and overlay-permission dialogs, phone number normalising and encryption,
 * push-token lookup and the first web view load. When no usable token is known, it starts a mode-0
 * task. That task waits on a worker thread for the token, encrypts and stores it, then loads the
 * login page in onPostExecute. Mode 1 acts only after its empty background step, restarting the
 * location and alarm services. Every mode reads and writes fields of the shared MainActivity.
 */
package app.alarm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.j_2;

import app.tasks2.FcmTask;
import app.tasks2.ListenerRegistration;
import app.tasks2.TaskListener;

import callback.ResultCallback;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import crypto.AesCipher;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import net.drabetia.AlarmHATT;
import net.drabetia.Bus_Info_Service;
import net.drabetia.MainActivity;
import net.drabetia.mobile.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import compat.ServiceStarter;

import token.TokenHelper;

import listener.TouchListener;

/**
 * Because the AsyncTask type is raw, doInBackground returns Object: a String message in mode 0 and
 * Integer 0 otherwise. onPostExecute casts the result back according to the same mode, which stays
 * consistent because the field is final.
 */
public final class WebViewAsyncTask extends AsyncTask {
    // 0: FCM registration, 1: service start after launch, 2: main screen setup
    public final int mode;
    /**
     * The activity's fields are the shared state every mode reads and writes. All view and dialog
     * work through it happens in onPreExecute and onPostExecute, which AsyncTask runs on the main
     * thread.
     */
    public final MainActivity activity;

    /**
     * The mode is taken as given. A value other than 0, 1 or 2 falls to the default branch of
     * every hook, so such a task only logs and runs the base AsyncTask methods.
     */
    public WebViewAsyncTask(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    // Compares dotted versions part by part as numbers, so "1.10" is newer than "1.9"; a missing
    // part, or one without digits, counts as 0.
    private static int compareVersions(String a, String b) {
        // Example: "1.10" against "1.9b" splits into [1,10] and [1,9b]. The part 9b keeps only its
        // digits and reads as 9, so the second part gives 10 > 9 and the result is 1.
        String[] x = a.split("\\."), y = b.split("\\.");
        // The loop runs to the longer array's length, so "1.0" and "1" compare equal: the missing
        // part becomes 0.
        for (int i = 0; i < x.length || i < y.length; i++) {
            // Prefixing "0" lets a part with no digits parse as 0 instead of throwing. A digit run
            // beyond the long range still throws NumberFormatException.
            int d = Long.compare(i < x.length ? Long.parseLong("0" + x[i].replaceAll("\\D", "")) : 0,
                i < y.length ? Long.parseLong("0" + y[i].replaceAll("\\D", "")) : 0);
            if (d != 0) {
                // Long.compare yields only -1, 0 or 1, so callers see the sign of the first
                // differing part.
                return d;
            }
        }
        return 0;
    }

    /**
     * This is the background step for every mode except 0. It logs a timestamp and returns 0,
     * which onPostExecute later hands to handlePostExecute as an Integer.
     */
    public final Integer logBackgroundRun() {
        Log.d("doInBackground", " -------------------- doInBackground ---------------------- " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
        return 0;
    }

    /**
     * This is post-execute work for all modes other than 0, run on the main thread after
     * logBackgroundRun. Only mode 1 does real work; every other mode just logs.
     */
    public final void handlePostExecute(Integer result) {
        switch (mode) {
            case 1: {
                Log.d("onPostExecute", " -------------------- onPostExecute ---------------------- " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                super.onPostExecute(result);
                MainActivity mainActivity = this.activity;

                // The stop request goes to Bus_Info_Service through the status extra of a start
                // call. That way the service receives the church, phone, token, app and bus values
                // along with it.
                Intent intent = new Intent(mainActivity, Bus_Info_Service.class);
                intent.putExtra("church_id", mainActivity.churchId);
                intent.putExtra("Phone_Number", mainActivity.phoneNumber);
                intent.putExtra("GCM_Register_ID", mainActivity.gcmRegisterId);
                intent.putExtra("app_gubun", mainActivity.appGubun);
                intent.putExtra("bus_id", mainActivity.busId);
                intent.putExtra("Bus_Info_Service_Status", "stop");
                // From Android O, a service started this way must go through the
                // foreground-service path, hence the version split with ServiceStarter on newer
                // releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ServiceStarter.startForegroundService(mainActivity.getApplicationContext(), intent);
                } else {
                    mainActivity.startService(intent);
                }
                Log.d("stopService", "WebViewAsyncTask - 앱 시작 시 차량 위치 백그라운드 서비스 중지!!!!  church_id : " + mainActivity.churchId + " / app_gubun : " + mainActivity.appGubun + " / bus_id : " + mainActivity.busId + " / Phone_Number : " + mainActivity.phoneNumber + " / GCM_Register_ID : " + mainActivity.regId);

                Log.v("WebViewAsyncTask", "------- WebViewAsyncTask - 발신자번호표시_교역자_교인_사용여부() 실행");

                String phoneNumber;
                phoneNumber = mainActivity.phoneNumber;
                String baseUrl;
                baseUrl = mainActivity.baseUrl;
                // This refreshes the caller-information setting from the server for the current
                // phone number. Mode 0 repeats the same call once registration finishes.
                CommonUtil.get_발신자정보표시_사용설정(mainActivity, baseUrl, phoneNumber);

                // A non-null AlarmHATT.alarmIntent is taken to mean the alarm service is already
                // running. Its intent is then reused instead of starting a second instance.
                Intent alarmIntent = AlarmHATT.alarmIntent;
                if (alarmIntent == null) {
                    mainActivity.serviceIntent = new Intent(mainActivity.getApplicationContext(), AlarmHATT.class);
                    // autoVibrateReset is set to Y only on the branch that starts the alarm
                    // service fresh.
                    InstanceHolder.getInstance().autoVibrateReset = "Y";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ServiceStarter.startForegroundService(mainActivity.getApplicationContext(), mainActivity.serviceIntent);
                    } else {
                        mainActivity.startService(mainActivity.serviceIntent);
                    }
                    Log.v("Alerm_serviceIntent", "------- 자동진동전환 Alerm_serviceIntent start");
                } else {
                    mainActivity.serviceIntent = alarmIntent;
                    Log.v("Alerm_serviceIntent", "------- 자동진동전환 Alerm_serviceIntent already");
                }

                CommonUtil.updateBadgeCount(mainActivity.getApplicationContext(), baseUrl);

                // A new AlarmHATT on the application context schedules alarms with an empty
                // argument, whether or not the service was already running.
                AlarmHATT alarm = new AlarmHATT(mainActivity.getApplicationContext());
                alarm.scheduleAlarms("");
                return;
            }
            default: {
                Log.d("onPostExecute", " -------------------- onPostExecute ---------------------- " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                super.onPostExecute(result);
                return;
            }
        }
    }

    /**
     * This is the progress hook body for modes 1 and 2; it only logs a timestamp.
     */
    public final void logProgressUpdate() {
        Log.d("onProgressUpdate", " -------------------- onProgressUpdate ---------------------- " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
    }

    @Override
    public final Object doInBackground(Object[] params) {
        switch (mode) {
            case 0: {
                Log.v("registerInBackground", "registerInBackground - doInBackground 진입");
                FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
                String tokenKey = TokenHelper.getTokenKey(firebaseInstanceId.b);
                MainActivity mainActivity = this.activity;
                FcmTask tokenTask = firebaseInstanceId.c(tokenKey);
                // The token is waited for here, as the listener only sets it later on the main thread
                CountDownLatch tokenIn = new CountDownLatch(1);
                // Runnable::run as the executor runs the countdown inline rather than posting it
                // elsewhere, so the latch can open while the main thread is busy.
                tokenTask.dispatcher.add(new ListenerRegistration(Runnable::run, (TaskListener) task -> tokenIn.countDown()));
                tokenTask
                    .addListener(mainActivity, new ResultCallback(24, this));
                try {
                    // await has no timeout. If the task never completes, this worker thread stays
                    // blocked and onPostExecute never runs.
                    tokenIn.await();
                } catch (InterruptedException e) {
                    // This restores the interrupt flag after an interrupted wait. Execution then
                    // continues with whatever state the task holds.
                    Thread.currentThread().interrupt();
                }
                // On a failed task, regId keeps its earlier value, possibly empty, and the steps
                // below still run with it.
                if (tokenTask.isSuccessful()) {
                    mainActivity.regId = (String) tokenTask.getResult();
                }
                String message = "Device registered, registration ID, _regId = " + mainActivity.regId;
                Log.i("registerInBackground()", "---------------------- Device registered, registration ID, _regId =" + mainActivity.regId);
                try {
                    Log.i("registerInBackground", "-------------- registerInBackground - onPostExecute - 암호화 전 _regId : " + mainActivity.regId);
                    if (!TextUtils.isEmpty(mainActivity.regId)) {
                        // The raw token is copied first so that gcmRegisterId still holds it if
                        // encryption throws. On success it is overwritten by the ciphertext with
                        // newlines removed, keeping it a single-line query value.
                        mainActivity.gcmRegisterId = mainActivity.regId;
                        mainActivity.gcmRegisterId = AesCipher.encrypt(mainActivity.regId).replace("\n", "");
                        Log.i("registerInBackground", "-------------- registerInBackground - onPostExecute - 암호화 후 _regId_암호화 : " + mainActivity.gcmRegisterId);
                    }
                } catch (Exception e) {
                    Log.i("registerInBackground", "-------------- error - _regId : " + mainActivity.regId + " - " + e.toString());
                }
                // The token is persisted in its plain form whether or not the task supplied a new
                // one.
                MainActivity.storeRegistrationId(mainActivity, mainActivity.regId);
                // This String becomes the result that onPostExecute casts back in mode 0.
                return message;
            }
            default:
                return logBackgroundRun();
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        switch (mode) {
            case 0: {
                String message = (String) result;
                MainActivity mainActivity = this.activity;
                Log.i("onPostExecute", "|" + message + "|");
                try {
                    Log.i("onPostExecute", "_regId : " + mainActivity.regId);
                    Log.i("onPostExecute", "_regId_암호화 : " + mainActivity.gcmRegisterId);
                    String loadedMessage;
                    // The login page needs both the phone number and the token. Without either,
                    // the web view shows the initialisation page instead.
                    if (!TextUtils.isEmpty(mainActivity.phoneNumber) && !TextUtils.isEmpty(mainActivity.regId)) {
                        // Query values are URL-encoded as UTF-8. A null appTitle,
                        // encodedPhoneNumber or gcmRegisterId makes URLEncoder.encode throw, so
                        // execution lands in the catch below and no page is loaded.
                        String url = mainActivity.baseUrl
                            + "main/login.aspx?appID="
                            + mainActivity.appId + "&partner_id="
                            + mainActivity.partnerId + "&app_title="
                            + URLEncoder.encode(mainActivity.appTitle, "utf-8") + "&enc_Phone_Number="
                            + URLEncoder.encode(mainActivity.encodedPhoneNumber, "utf-8") + "&enc_GCM_Register_ID="
                            + URLEncoder.encode(mainActivity.gcmRegisterId, "utf-8").replace("+", "%2B") + "&sim_card="
                            + mainActivity.simCardState + "&device_app_platform=android&device_app_version="
                            + mainActivity.deviceAppVersion + "&store_app_version="
                            + mainActivity.storeAppVersion;
                        mainActivity.webView.loadUrl(url);
                        loadedMessage = "onPostExecute 에서 실행됨 : " + url;
                    } else {
                        mainActivity.webView.loadUrl(mainActivity.baseUrl + "main/앱초기화중.aspx");
                        Log.d("onPostExecute", "---------- 앱초기화중.aspx (2) - regId : " + mainActivity.regId);
                        loadedMessage = "onPostExecute 에서 실행됨 : " + mainActivity.baseUrl + "main/앱초기화중.aspx";
                    }
                    Log.i("onPostExecute", loadedMessage);
                } catch (Exception e) {
                    Log.i("onPostExecute()", "mainWebView.loadUrl : " + mainActivity.phoneNumber + " / " + e.toString());
                }
                Log.v("onPostExecute", "------- registerInBackground() - 발신자번호표시_교역자_교인_사용여부() 실행");
                // The caller-information setting is refreshed again after registration, whether or
                // not the page load succeeded.
                CommonUtil.get_발신자정보표시_사용설정(mainActivity, mainActivity.baseUrl, mainActivity.phoneNumber);
                return;
            }
            default:
                // The cast holds because every non-zero mode returns logBackgroundRun's Integer.
                handlePostExecute((Integer) result);
                return;
        }
    }

    @Override
    public final void onPreExecute() {
        switch (mode) {
            case 1: {
                Log.d("onPreExecute", " -------------------- onPreExecute ---------------------- " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                super.onPreExecute();
                return;
            }
            case 2: {
                super.onPreExecute();
                MainActivity mainActivity = this.activity;
                // Without Wi-Fi or mobile data, the activity is finished and none of the setup
                // below runs.
                if (CommonUtil.isWifiAvailable(mainActivity) || CommonUtil.isDataAvailable(mainActivity)) {
                    // The layout must be set first, because the later findViewById for
                    // drabetiaWebView looks inside this content view.
                    mainActivity.setContentView(R.layout.activity_main);
                    mainActivity.activeActivityMode = "";
                    // This clears the active mode both in memory and in SettingsStore, and blanks
                    // the stored brightness value.
                    SettingsStore.getInstance(mainActivity.getApplicationContext()).setActiveActivityMode("");
                    SettingsStore settingsStore = SettingsStore.getInstance(mainActivity.getApplicationContext());
                    String key = "Bus_Info_화면밝기값";
                    String value = "";
                    settingsStore.putString(key, value);
                    try {
                        // If the package lookup fails, deviceAppVersion keeps whatever value it
                        // had. That value is still used in the comparisons and URLs below.
                        PackageInfo package_info = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
                        String version_name = package_info.versionName;
                        mainActivity.deviceAppVersion = version_name;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    String package_name = mainActivity.getPackageName();
                    String device_app_version = mainActivity.deviceAppVersion;
                    // store_app_version starts empty, so when the server returns nothing, the
                    // update branch below is taken.
                    String store_app_version = value;
                    String httpBaseUrl = new MainActivity().httpBaseUrl;
                    String WebService_URL = httpBaseUrl + "m_v3.0/WebService/WebService.asmx/WebService_앱버전체크?package_name=" + package_name;
                    JSONArray jsonArray;
                    // Each element's version overwrites the previous one, so the last array entry
                    // wins. An entry without version is skipped after its stack trace is printed.
                    jsonArray = CommonUtil.connectArray(WebService_URL);
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String version = "version";
                                store_app_version = jsonObject.getString(version);
                                Log.d("getMarketVersion", "store_app_version : " + store_app_version);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Log.d("getMarketVersion", "jsonArray : null");
                    }
                    Log.d("getMarketVersion", "BuildConfig.DEBUG : false");
                    Log.d("getMarketVersion", "BuildConfig.RELEASE : true");
                    Log.d("getMarketVersion", "버전 비교 (업데이트 전) : " + store_app_version + " / " + device_app_version);
                    // The server's version is replaced with the installed one when it is empty,
                    // the text null, or older. Example: store 1.2 against device 1.3 makes
                    // compareVersions return -1, which calls the update service with version=1.3
                    // and reads its reply the same way.
                    if (store_app_version.equals("") || store_app_version.equals("null") || compareVersions(store_app_version, device_app_version) < 0) {
                        Log.d("getMarketVersion", "버전 업데이트 진입 : " + store_app_version + " / " + device_app_version + " / " + store_app_version.compareTo(device_app_version));
                        WebService_URL = httpBaseUrl + "m_v3.0/WebService/WebService.asmx/WebService_앱버전업데이트?package_name=" + package_name + "&version=" + device_app_version;
                        Log.d("getMarketVersion", "WebService_URL : " + WebService_URL);
                        jsonArray = CommonUtil.connectArray(WebService_URL);
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String version = "version";
                                    store_app_version = jsonObject.getString(version);
                                    Log.d("getMarketVersion", "store_app_version : " + store_app_version);
                                } catch (JSONException e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }
                        Log.d("getMarketVersion", "버전 비교 (업데이트 후) : " + store_app_version + " / " + device_app_version);
                    }
                    mainActivity.storeAppVersion = store_app_version;
                    Log.d("store_app_version", "store_app_version : " + mainActivity.storeAppVersion);
                    // The update prompt appears only when the store version is strictly newer. For
                    // example, 2.0 against 1.9 gives 1, while an equal pair after the update call
                    // above gives 0 and no dialog.
                    if (mainActivity.storeAppVersion != null && compareVersions(mainActivity.storeAppVersion, mainActivity.deviceAppVersion) > 0) {
                        Log.d("버전 비교 1", "버전 비교 1 : " + mainActivity.storeAppVersion + " / " + mainActivity.deviceAppVersion);
                        // The dialog cannot be cancelled, so the user must press one of the two
                        // buttons, backed by DialogMarketListener modes 1 and 0, to dismiss it.
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mainActivity);
                        String message = "새빛 교적 안드로이드 앱 최신버전이 출시되었습니다."
                            +
                            System.getProperty("line.separator")
                            +
                            "업데이트 하시겠습니까?"
                            +
                            System.getProperty("line.separator")
                            +
                            "업데이트가 안 될 경우 삭제 후 다시 설치해주세요.";
                        alertBuilder.setMessage(message);
                        alertBuilder.setCancelable(false);
                        String string = "확인";
                        alertBuilder.setPositiveButton(string, new DialogMarketListener(this, 1));
                        String option = "취소";
                        alertBuilder.setNegativeButton(option, new DialogMarketListener(this, 0));
                        alertBuilder.create().show();
                    } else {
                        Log.d("버전 비교 2", "버전 비교 2 : " + mainActivity.storeAppVersion + " / " + mainActivity.deviceAppVersion);
                    }
                    int currentapiVersion = Build.VERSION.SDK_INT;
                    // Without the draw-over-other-apps permission, a non-cancelable dialog is
                    // shown whose only button uses DialogMarketListener mode 2. From API 30 its
                    // message adds a second line. With the permission granted,
                    // checkOverlayPermission runs instead.
                    if (!Settings.canDrawOverlays(mainActivity)) {
                        AlertDialog.Builder alertBuilder1 = new AlertDialog.Builder(mainActivity);
                        String string = "확인";
                        alertBuilder1.setPositiveButton(string, new DialogMarketListener(this, 2));
                        if (currentapiVersion >= 30) {
                            String message = "[새빛 교회관리] 앱을 정상적으로 사용하시려면 '다른 앱 위에 표시' 권한이 허용되어야 합니다."
                                +
                                System.getProperty("line.separator")
                                +
                                "다음에 나오는 '다른 앱 위에 표시' 화면에서 [새빛 교회관리]를 찾아 허용해주세요.";
                            alertBuilder1.setMessage(message);
                        } else {
                            String message = "[새빛 교회관리] 앱을 정상적으로 사용하시려면 '다른 앱 위에 표시' 권한이 허용되어야 합니다.";
                            alertBuilder1.setMessage(message);
                        }
                        alertBuilder1.setCancelable(false);
                        alertBuilder1.create().show();
                    } else {
                        mainActivity.checkOverlayPermission();
                    }
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
                        String country, hyphenNumber2;
                        // getLine1Number can throw without phone permission. Any exception in this
                        // block, including a number shorter than the prefix lengths tested below,
                        // lands in the catch, which sets the fixed fallback number and an absent
                        // SIM state.
                        hyphenNumber2 = telephonyManager.getLine1Number();
                        country = Locale.getDefault().getCountry().toString();
                        // The number is formatted for the default locale's country, after which
                        // the dashes, spaces and brackets that formatting may add are stripped.
                        hyphenNumber2 = PhoneNumberUtils.formatNumber(hyphenNumber2, country);
                        mainActivity.phoneNumber = hyphenNumber2;
                        mainActivity.phoneNumber = mainActivity.phoneNumber.replace("-", "");
                        mainActivity.phoneNumber = mainActivity.phoneNumber.replace(" ", "");
                        mainActivity.phoneNumber = mainActivity.phoneNumber.replace("(", "");
                        mainActivity.phoneNumber = mainActivity.phoneNumber.replace(")", "");
                        Log.i("phoneNumber", "------------------- 변환 전 1 phoneNumber : " + mainActivity.phoneNumber + " / Locale : " + Locale.getDefault().getCountry().toString());

                        // The prefix rules are checked in order. An empty number becomes the fixed
                        // fallback. +82 turns into a leading 0, so +821012345678 gives
                        // 01012345678. +86 and +1 are dropped, and a bare leading 1 is dropped, so
                        // 15551234567 gives 5551234567.
                        if (TextUtils.isEmpty(mainActivity.phoneNumber)) {
                            mainActivity.phoneNumber = "99999999999";
                        } else if (mainActivity.phoneNumber.substring(0, 3).equals("+82")) {
                            mainActivity.phoneNumber = mainActivity.phoneNumber.substring(3, mainActivity.phoneNumber.length());
                            mainActivity.phoneNumber = "0" + mainActivity.phoneNumber;
                        } else if (mainActivity.phoneNumber.substring(0, 3).equals("+86")) {
                            mainActivity.phoneNumber = mainActivity.phoneNumber.substring(3, mainActivity.phoneNumber.length());
                        } else if (mainActivity.phoneNumber.substring(0, 2).equals("+1")) {
                            mainActivity.phoneNumber = mainActivity.phoneNumber.substring(2, mainActivity.phoneNumber.length());
                        } else if (mainActivity.phoneNumber.substring(0, 1).equals("1")) {
                            mainActivity.phoneNumber = mainActivity.phoneNumber.substring(1, mainActivity.phoneNumber.length());
                        }
                        mainActivity.phoneNumber = mainActivity.phoneNumber.replace("-", "");
                        mainActivity.phoneNumber = mainActivity.phoneNumber.replace(" ", "");
                        mainActivity.phoneNumber = mainActivity.phoneNumber.replace("(", "");
                        mainActivity.phoneNumber = mainActivity.phoneNumber.replace(")", "");

                        // Only SIM_STATE_ABSENT and SIM_STATE_UNKNOWN count as absent. Every other
                        // state, including locked ones, is sent as ready in the sim_card
                        // parameter.
                        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT || telephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
                            mainActivity.simCardState = "absent";
                        } else {
                            mainActivity.simCardState = "ready";
                        }
                        Log.i("phoneNumber", "---------------------- phoneNumber : " + mainActivity.phoneNumber + " / sim_card : " + mainActivity.simCardState);
                    } catch (Exception e3) {
                        mainActivity.phoneNumber = "99999999999";
                        mainActivity.simCardState = "absent";
                        Log.i("phoneNumber", "---------------------- error - phoneNumber : " + mainActivity.phoneNumber + " - " + e3.toString());
                    }
                    Log.i("AES256Chiper", "-------------- 암호화전 phoneNumber : " + mainActivity.phoneNumber + " / sim_card : " + mainActivity.simCardState);
                    try {
                        // phoneNumber is replaced by its ciphertext with newlines removed and
                        // copied into encodedPhoneNumber for the login URL. If encryption throws,
                        // phoneNumber stays plain and encodedPhoneNumber keeps its earlier value.
                        mainActivity.phoneNumber = AesCipher.encrypt(mainActivity.phoneNumber);
                        mainActivity.phoneNumber = mainActivity.phoneNumber.replace("\n", "");
                        mainActivity.encodedPhoneNumber = mainActivity.phoneNumber;
                        Log.i("AES256Chiper", "-------------- 암호화된 phoneNumber : " + mainActivity.phoneNumber + " / sim_card : " + mainActivity.simCardState);
                    } catch (Exception e4) {
                        Log.i("AES256Chiper", "---------------------- error - phoneNumber : " + mainActivity.phoneNumber + " - " + e4.toString());
                    }
                    FirebaseMessaging instance = FirebaseMessaging.getInstance();
                    instance.getToken();
                    FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
                    String tokenKey = TokenHelper.getTokenKey(firebaseInstanceId.b);
                    firebaseInstanceId.c(tokenKey)
                        .addListener(mainActivity, new j_2(this));
                    // An empty regId, or either of the two fixed rejected strings, is treated as
                    // having no token. In that case the stored value from getRegistrationId is
                    // tried instead.
                    if (TextUtils.isEmpty(mainActivity.regId) || mainActivity.regId.equals("ffnYdEWtOsAw9jrmMBl01g==") || mainActivity.regId.equals("com.google.android.gms.tasks.zzu@957d261")) {
                        mainActivity.regId = mainActivity.getRegistrationId();
                    }
                    Log.v("_regId", "_regId = getRegistrationId() : " + mainActivity.regId);
                    Log.v("_regId_서버등록여부", "_regId_서버등록여부 1 : " + mainActivity.regIdServerStatus);
                    // If the stored value is still unusable, a separate mode-0 task fetches the
                    // token in the background and loads the login page from its own onPostExecute.
                    // Meanwhile this method goes on to its own load below.
                    if (TextUtils.isEmpty(mainActivity.regId) || mainActivity.regId.equals("ffnYdEWtOsAw9jrmMBl01g==") || mainActivity.regId.equals("com.google.android.gms.tasks.zzu@957d261")) {
                        String value2 = "registerInBackground";
                        String value3 = "registerInBackground() 로 이동";
                        Log.v(value2, value3);
                        new WebViewAsyncTask(mainActivity, 0).execute(new Void[]{null, null, null});
                    } else if (mainActivity.regIdServerStatus == "미등록") {
                        Log.v("permissionlistener", "onCreate 에서 FCM_Register_ID_등록 시도 ----------");
                        mainActivity.regIdServerStatus = "등록";
                        try {
                            mainActivity.gcmRegisterId = AesCipher.encrypt(mainActivity.regId).replace("\n", "");
                        } catch (Exception e) {
                            Log.i("registerInBackground", "-------------- error - _regId : " + mainActivity.regId + " - " + e.toString());
                        }
                        Log.v("_regId_서버등록여부", "_regId_서버등록여부 2 : " + mainActivity.regIdServerStatus);
                    }
                    // The web view is fully configured before the first loadUrl, so the client,
                    // JavaScript bridge and cache settings already apply to the initial page.
                    mainActivity.webView = (WebView) mainActivity.findViewById(R.id.drabetiaWebView);
                    MainWebViewClient mainWebViewClient = new MainWebViewClient(this);
                    mainActivity.webView.setWebViewClient(mainWebViewClient);
                    mainActivity.webView.getSettings().setJavaScriptEnabled(true);
                    mainActivity.webView.getSettings().setDomStorageEnabled(true);
                    mainActivity.webView.getSettings().setBuiltInZoomControls(true);
                    mainActivity.webView.getSettings().setSupportZoom(true);
                    mainActivity.webView.getSettings().setLoadWithOverviewMode(true);
                    mainActivity.webView.getSettings().setUseWideViewPort(true);
                    mainActivity.webView.getSettings().setDefaultTextEncodingName("UTF-8");
                    mainActivity.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                    mainActivity.webView.setVerticalScrollBarEnabled(true);
                    mainActivity.webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
                    mainActivity.webView.getSettings().setAllowFileAccess(true);
                    // JsBridge is exposed to page scripts under the name android. It is reachable
                    // only because JavaScript is enabled above.
                    mainActivity.webView.addJavascriptInterface(new JsBridge(mainActivity), "android");
                    mainActivity.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                    // LOAD_NO_CACHE together with clearCache(true) means pages are always fetched
                    // from the network rather than from the cache.
                    mainActivity.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    mainActivity.webView.getSettings().setDisplayZoomControls(false);
                    // Text zoom is pinned at 100 so the system font-size setting does not rescale
                    // the pages.
                    mainActivity.webView.getSettings().setTextZoom(100);
                    mainActivity.webView.getSettings().setAllowFileAccessFromFileURLs(false);
                    mainActivity.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                    mainActivity.webView.clearCache(true);
                    Log.d("mainWebView", "---------- mainWebView 시작!!!");
                    try {
                        // This builds the same URL as mode 0's onPostExecute, so the two must be
                        // kept in step whenever parameters change.
                        if (!TextUtils.isEmpty(mainActivity.phoneNumber) && !TextUtils.isEmpty(mainActivity.regId)) {
                            String appID = mainActivity.appId;
                            String partner_id = mainActivity.partnerId;
                            String app_title = URLEncoder.encode(mainActivity.appTitle, "utf-8");
                            String enc_Phone_Number = URLEncoder.encode(mainActivity.encodedPhoneNumber, "utf-8");
                            String enc_GCM_Register_ID = URLEncoder.encode(mainActivity.gcmRegisterId, "utf-8").replace("+", "%2B");
                            mainActivity.webView.loadUrl(mainActivity.baseUrl
                                + "main/login.aspx?appID="
                                + appID + "&partner_id="
                                + partner_id + "&app_title="
                                + app_title + "&enc_Phone_Number="
                                + enc_Phone_Number + "&enc_GCM_Register_ID="
                                + enc_GCM_Register_ID + "&sim_card="
                                + mainActivity.simCardState + "&device_app_platform=android&device_app_version="
                                + mainActivity.deviceAppVersion + "&store_app_version="
                                + mainActivity.storeAppVersion);
                        } else {
                            mainActivity.webView.loadUrl(mainActivity.baseUrl + "main/앱초기화중.aspx");
                            Log.d("mainWebView", "---------- 앱초기화중.aspx (1) - regId : " + mainActivity.regId);
                        }
                    } catch (Exception e6) {
                        Log.i("onCreate()", "mainWebView.loadUrl : " + mainActivity.phoneNumber + " / " + e6.toString());
                    }
                    WebChromeClient webChromeClient = new WebChromeHandler(this, mainActivity, 0);
                    mainActivity.webView.setWebChromeClient(webChromeClient);
                    mainActivity.webView.setOnTouchListener(new TouchListener(3, this));
                } else {
                    mainActivity.finish();
                }
                return;
            }
            default:
                super.onPreExecute();
                return;
        }
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        switch (mode) {
            case 1:
            case 2:
                logProgressUpdate();
                return;
            default:
                super.onProgressUpdate(values);
                return;
        }
    }
}
