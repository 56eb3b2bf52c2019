/*
 * Runs MainActivity's jobs from where Android or the page starts them: launch, the start task, the
 * version check, permissions, FCM token handling, the back key, activity results, the file chooser
 * and link handling. newProcess resets the process-wide statics before each test, so every launch
 * behaves like the first in a fresh process and talks to this test's server. launch builds the
 * activity and blocks until the serial AsyncTask queue has drained and a Firebase token exists.
 * Assertions then read the shadow application's records; startedActivity, startedService and next
 * consume those records in order, so a test checks starts in the order they happened.
 */
package net.drabetia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.iid.FirebaseInstanceId;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.alarm.CommonUtil;
import app.alarm.JsBridge;
import app.alarm.MainWebViewClient;
import app.alarm.SettingsStore;
import app.alarm.WebChromeHandler;
import crypto.AesCipher;

/** The main screen's jobs (issue 4), each started where Android or the page starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The app's package name, used in package: URIs, market links, the badge extra and the
     * server's version map.
     */
    private static final String PKG = "net.drabetia.mobile";
    private static final String SIM = "01011112222"; // a member with caller-info settings and meetings

    @Rule
    public final ServerRule server = new ServerRule();

    private Application app;
    private String base;

    /**
     * A new process for every test: the settings store, the Firebase instance and AlarmHATT's
     * MainActivity are statics made once per process, so they are made again for this test's
     * application and server; no main WebView is there yet; the TedPermission provider is
     * created as Android does at start.
     */
    @Before
    public void newProcess() throws Exception {
        // Each test gets a new application object, so anything cached from an earlier test is
        // dropped below.
        app = RuntimeEnvironment.getApplication();
        // The server root ending in a slash; pages are addressed as base plus m_v3.0/ and the page
        // path.
        base = server.server.url() + "/";
        // The next getInstance builds the store over this test's application.
        SettingsStore.instance = null;
        // The main web view is a static, and clearing it keeps an earlier test's view from being
        // used.
        MainActivity.webView = null;
        // FirebaseInstanceId caches itself in a private static instance field; clearing that field
        // makes getInstance create one for this application.
        Field firebase = FirebaseInstanceId.class.getDeclaredField("instance");
        firebase.setAccessible(true);
        firebase.set(null, null);
        // AlarmHATT.mainActivity is made once per JVM, so its baseUrl is pointed at this server's
        // m_v3.0 folder.
        Field alarmBaseUrl = MainActivity.class.getField("baseUrl");
        alarmBaseUrl.setAccessible(true);
        alarmBaseUrl.set(AlarmHATT.mainActivity, base + "m_v3.0/");
        AlarmHATT.alarmIntent = null;
        // Both CommonUtil alarm switches are statics that tests or the app may change, so every
        // test starts with them on.
        CommonUtil.allLeaderAlarm = CommonUtil.believerAlarm = "on";
        // Created here as Android would at process start, before any permission request runs.
        Robolectric.setupContentProvider(TedPermissionProvider.class);
        // The default SIM number for every launch unless a test sets another.
        shadowOf(telephony()).setLine1Number(SIM);
    }

    // 1. Launch

    @Test
    public void launchAsksForTheBatteryExemptionStartsTheAlarmServiceAndOpensTheLoginPage() throws Exception {
        // An international form of the default number; the login URL must still carry 01011112222.
        shadowOf(telephony()).setLine1Number("+82 10-1111-2222");
        // Stored as if by an earlier start, so the launch finds a registration already in place.
        SettingsStore.getInstance(app).putString("registration_id", "token-of-an-earlier-start");
        SettingsStore.getInstance(app).prefs.edit().putInt("appVersion", 1).commit();
        MainActivity activity = launch();

        // startedActivity skips earlier starts up to the battery-exemption request, whose data is
        // the package URI.
        assertEquals("package:" + PKG, startedActivity(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).getDataString());
        // The alarm service is the first service the launch starts.
        assertEquals(AlarmHATT.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(activity.webView).getJavascriptInterface("android") instanceof JsBridge);
        assertTrue(shadowOf(activity.webView).getWebViewClient() instanceof MainWebViewClient);
        assertTrue(shadowOf(activity.webView).getWebChromeClient() instanceof WebChromeHandler);
        // Parsed so that the path and each query value can be checked separately.
        Uri login = Uri.parse(shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals("/m_v3.0/main/login.aspx", login.getPath());
        assertEquals("drabetia", login.getQueryParameter("appID"));
        // Round trip: the encrypted query value must decrypt to the normalised number.
        assertEquals(SIM, AesCipher.decrypt(login.getQueryParameter("enc_Phone_Number")));
        assertEquals("ready", login.getQueryParameter("sim_card"));
        assertEquals("1.0", login.getQueryParameter("device_app_version"));
        assertEquals("1.0", login.getQueryParameter("store_app_version"));
    }

    @Test
    public void withoutWifiOrMobileDataTheScreenFinishesAtOnce() {
        // Both network types are marked disconnected, so no connection is reported as available.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        // Only create() runs; the check happens there, and the activity finishes before any web
        // view is made.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

        assertTrue(activity.isFinishing());
        assertNull(activity.webView);
        // No service was started, so the start work never ran.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void simNumberIsNormalisedBeforeItIsEncrypted() throws Exception {
        // Pairs of SIM number and expected result: +82 drops the code and adds a leading 0 (+82
        // 10-1111-2222 gives 01011112222), +86 and +1 only drop the code, an 11-digit number
        // starting with 1 loses that 1, and an empty or missing number gives 99999999999.
        String[][] cases = {{"+82 10-1111-2222", "01011112222"}, {"+8613812345678", "13812345678"},
                {"+12025550123", "2025550123"}, {"12025550123", "2025550123"}, {"", "99999999999"}, {null, "99999999999"}};
        for (String[] c : cases) {
            shadowOf(telephony()).setLine1Number(c[0]);
            // Each case launches anew, because the number is read at start.
            assertEquals(c[0], c[1], AesCipher.decrypt(launch().encodedPhoneNumber));
        }
        // With no SIM, the state string passed on is absent.
        shadowOf(telephony()).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals("absent", launch().simCardState);
    }

    // 2. After launch (WebViewAsyncTask mode 1)

    @Test
    public void afterLaunchStopsTheBusServiceStoresCallerInfoSendsTheBadgeAndSchedulesAlarms() {
        SettingsStore.getInstance(app).putString("phone_number", "01023456789"); // two unread pushes
        MainActivity activity = launch();

        // The bus info service is started with stop and the user's number.
        Intent stop = startedService(Bus_Info_Service.class);
        assertEquals("stop", stop.getStringExtra("Bus_Info_Service_Status"));
        assertEquals(activity.phoneNumber, stop.getStringExtra("Phone_Number"));
        // badges() keeps only badge broadcasts, so other broadcasts can't shift index 0.
        Intent badge = badges().get(0);
        assertEquals(2, badge.getIntExtra("badge_count", -1));
        assertEquals(PKG, badge.getStringExtra("badge_count_package_name"));
        assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
        SettingsStore settings = SettingsStore.getInstance(app);
        // The caller-info switches and ids come from the server's data for this member and are
        // kept in SettingsStore.
        assertEquals("on", settings.getString("발신자정보표시_교역자전체_On_Off"));
        assertEquals("pastor_kim", settings.getString("발신자정보표시_교역자앱_user_id"));
        assertEquals("on", settings.getString("발신자정보표시_교인전체_On_Off"));
        assertEquals("B1001", settings.getString("발신자정보표시_교인앱_believer_id"));
        // The start task also schedules alarms.
        assertFalse(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    // 3. Version check

    @Test
    public void newerStoreVersionOffersTheMarketOlderOrNoneReportsTheDeviceVersion() throws Exception {
        // The server's version map is live JSON keyed by package, and the app may write its own
        // version back into it.
        JSONObject versions = server.server.data.getJSONObject("appVersions");
        versions.put(PKG, "1.1");
        launch();
        // 1.1 beats the device's 1.0, so the update dialog shows, and its positive button opens
        // the store page.
        click(dialogsSaying("최신버전").get(0), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + PKG, startedActivity(Intent.ACTION_VIEW).getDataString());
        // A newer store version is left as it is.
        assertEquals("1.1", versions.getString(PKG));

        versions.put(PKG, "0.9");
        // With 0.9 on the server, the device's 1.0 is reported and written back.
        assertEquals("1.0", launch().storeAppVersion);
        assertEquals("1.0", versions.getString(PKG));
        // A missing entry is also filled with the device version.
        versions.remove(PKG);
        launch();
        assertEquals("1.0", versions.getString(PKG));
        // Dialogs pile up across the launches of a test, so a count of one means neither of these
        // launches offered an update.
        assertEquals(1, dialogsSaying("최신버전").size());

        // Device 1.9 against store 1.10: the parts are compared as numbers, and 10 is above 9, so
        // an update is offered; compared as text, 1.10 would sort below 1.9.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(PKG).versionName = "1.9";
        versions.put(PKG, "1.10");
        assertEquals("1.10", launch().storeAppVersion);
        assertEquals(2, dialogsSaying("최신버전").size());
    }

    // 4. Permissions

    @Test
    public void overlayDialogLeadsToSettingsAndBackThroughTedPermissionToTheListener() {
        MainActivity activity = launch();
        // The overlay dialog's positive button starts the system overlay settings for this
        // package, for a result.
        click(dialogsSaying("다른 앱 위에 표시").get(0), DialogInterface.BUTTON_POSITIVE);
        IntentForResult overlay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5376, overlay.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals("package:" + PKG, overlay.intent.getDataString());

        // Granting the overlay and returning the result moves on to TedPermission's own screen.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(overlay.intent, Activity.RESULT_OK, null);
        Intent ask = startedActivity(TedPermissionActivity.class.getName());
        // Order matters: the request array must match this list exactly.
        String[] wanted = {Manifest.permission.CAMERA, Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.POST_NOTIFICATIONS};
        assertArrayEquals(wanted, ask.getStringArrayExtra("permissions"));
        // TedPermission notes in its own preferences that each permission has been asked for once.
        for (String permission : wanted) {
            assertFalse(permission, app.getSharedPreferences("PREFS_NAME_PERMISSION", Context.MODE_PRIVATE)
                    .getBoolean("IS_FIRST_REQUEST_" + permission, true));
        }
        // null denies none, so every permission is granted.
        answerPermissions(ask, null);
        assertEquals("권한이 허용되었습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedPermissionsAreNamedAndReturningWithoutOverlayFinishes() {
        MainActivity activity = launch();
        ShadowSettings.setCanDrawOverlays(true);
        // With the overlay already allowed, the check goes straight to the permission request.
        activity.checkOverlayPermission();
        answerPermissions(startedActivity(TedPermissionActivity.class.getName()), Manifest.permission.CAMERA);
        // Denied permissions are listed after a newline, in square brackets.
        assertEquals("권한이 거부되었습니다.\n[" + Manifest.permission.CAMERA + "]", ShadowToast.getTextOfLatestToast());

        ShadowSettings.setCanDrawOverlays(false);
        // Coming back from overlay settings without the permission shows the same message as a
        // dialog and as a toast, and finishes the screen.
        activity.onActivityResult(5376, Activity.RESULT_OK, null);
        String refused = "앱 권한을 부여받지 않아 정상적으로 작동하지 않습니다. 다시 실행시켜 주세요.";
        assertEquals(refused, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    // 5. FCM registration

    @Test
    public void tokenReachesPendingScanResultIsStoredAndOpensTheLoginPage() throws Exception {
        MainActivity activity = launch(); // first start: nothing stored, so mode 0 runs as well
        // The token Firebase saved in its own preferences, under token| plus the package name.
        String token = FirebaseInstanceId.getInstance().b.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE)
                .getString("token|" + PKG, null);
        assertEquals(token, activity.regId);

        Host.runStartedMessagingServices(); // Firebase's NEW_TOKEN for the token it just made
        // The test polls for the service to store the token instead of assuming it is already
        // done.
        until(() -> token.equals(SettingsStore.getInstance(app).getString("registration_id")));
        assertEquals(token, activity.getRegistrationId());

        MainActivity next = launch(); // a later start takes the stored token
        // A stored token is encrypted and stripped of newlines to give gcmRegisterId, the same
        // value the login URL carries.
        String gcm = AesCipher.encrypt(token).replace("\n", "");
        assertEquals(gcm, next.gcmRegisterId);
        Uri login = Uri.parse(shadowOf(next.webView).getLastLoadedUrl());
        assertEquals("/m_v3.0/main/login.aspx", login.getPath());
        assertEquals(gcm, login.getQueryParameter("enc_GCM_Register_ID"));
    }

    @Test
    public void firstStartOpensTheLoginPageWithTheNewToken() throws Exception {
        MainActivity activity = launch();
        // On a first start, the new token itself is encrypted the same way.
        String gcm = AesCipher.encrypt(activity.regId).replace("\n", "");
        assertEquals(gcm, activity.gcmRegisterId);
        assertEquals(gcm, Uri.parse(shadowOf(activity.webView).getLastLoadedUrl()).getQueryParameter("enc_GCM_Register_ID"));
        assertEquals(activity.regId, activity.getRegistrationId());
    }

    @Test
    public void storedIdCountsOnlyForItsAppVersionAndARefreshedTokenReplacesIt() {
        MainActivity activity = launch();
        // storeRegistrationId keeps the token together with the app version it was stored under.
        MainActivity.storeRegistrationId(activity, "token-1");
        assertEquals("token-1", activity.getRegistrationId());
        // After a version change, the stored token reads as an empty string until a new one is
        // stored.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(PKG).versionCode = 2;
        assertEquals("", activity.getRegistrationId());
        MainActivity.storeRegistrationId(activity, "token-2");
        assertEquals("token-2", activity.getRegistrationId());

        // A refreshed token arrives at FCMIntentService as NEW_TOKEN and replaces the stored one.
        Intent refresh = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-3");
        Robolectric.buildService(FCMIntentService.class, refresh).create().startCommand(0, 1);
        until(() -> "token-3".equals(activity.getRegistrationId()));
    }

    // 6. Back key

    @Test
    public void backOnTheLoginPageAsksFirstAndFinishesOnASecondPressWithinTwoSeconds() {
        MainActivity activity = launch();
        // showing makes going back possible and loads the login page as the current page.
        showing(activity, base + "m_v3.0/main/login.aspx?appID=drabetia");
        // The first press is consumed and only warns with a toast.
        assertTrue(back(activity));
        assertEquals("'뒤로' 버튼을 한번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second press within two seconds finishes the screen.
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backTakesEachPageToItsParentAndOtherPagesBackInTheWebView() {
        MainActivity activity = launch();
        String menu = "m_v3.0/main/menu_교인용.aspx?appID=drabetia&";
        // Each row is a page and the start of the parent URL that back must load; only the prefix
        // is compared, so later query values don't matter.
        String[][] pages = {
                {"m/main/menu.aspx?x=1", "m/Main_v3.0/login.aspx?appID=drabetia&"},
                {"m_v3.0/main/menu_교인용.aspx", "m_v3.0/main/login.aspx?page_from=뒤로가기&appID=drabetia&"},
                {"m_v3.0/main/menu_%EA%B5%90%EC%9D%B8%EC%9A%A9.aspx", "m_v3.0/main/login.aspx?page_from=뒤로가기&"},
                {"m/register/간편교인조회.aspx", "m/main/menu.aspx?appID=drabetia&"},
                {"m/register/%EB%B0%B1%EC%8B%A0%EC%A0%91%EC%A2%85%EB%93%B1%EB%A1%9D.aspx", "m/main/menu.aspx?appID="},
                {"m_v3.0/register_교인용/새해기도문.aspx", menu},
                {"m_v3.0/Register_%EA%B5%90%EC%9D%B8%EC%9A%A9/%EC%B2%AD%EC%A7%80%EA%B8%B0%EC%A7%80%EC%9B%90%EC%84%9C.aspx", menu},
                {"m_v3.0/online_pay/pay.aspx", menu}};
        for (String[] page : pages) {
            showing(activity, base + page[0]);
            assertTrue(page[0], back(activity));
            assertTrue(page[0], shadowOf(activity.webView).getLastLoadedUrl().startsWith(base + page[1]));
        }

        // On the initialising page, back is not consumed and the web view is not sent back.
        showing(activity, base + "m_v3.0/main/앱초기화중.aspx");
        assertFalse(back(activity));
        assertEquals(0, shadowOf(activity.webView).getGoBackInvocations());
        showing(activity, base + "m_v3.0/board/list.aspx");
        assertTrue(back(activity));
        // The same path on another host is not mapped, so it goes back in the web view like any
        // other page.
        showing(activity, "https://other.example/m/main/menu.aspx");
        assertTrue(back(activity));
        // Two goBack calls: one for the board list and one for the other host's page.
        assertEquals(2, shadowOf(activity.webView).getGoBackInvocations());

        showing(activity, base + "m_v3.0/main/login.aspx");
        activity.lastBackPressTime = System.currentTimeMillis() - 2500; // the first press was too long ago
        back(activity);
        assertFalse(activity.isFinishing());
        // The late press starts a new two-second window instead of finishing.
        assertTrue(System.currentTimeMillis() - activity.lastBackPressTime < 2000);
    }

    // 7. Results

    @Test
    public void resultsRefreshOrClearTheCacheUpdateTheBadgeAndStopTheBusService() {
        MainActivity activity = launch();
        // Drains the launch's service starts so that startedService below sees only those caused
        // by the results.
        while (shadowOf(app).getNextStartedService() != null) {
            // the launch's own
        }
        String page = base + "m_v3.0/church/photo.aspx";
        // A fresh web view per result, so its cache and load records start empty.
        WebView web = showingOnly(activity, page);
        // An OK result for 5135 clears the cache, reloads the current page and says so in a toast.
        activity.onActivityResult(5135, Activity.RESULT_OK, null);
        assertTrue(shadowOf(web).wasClearCacheCalled());
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertEquals("화면을 새로고침 합니다.", ShadowToast.getTextOfLatestToast());

        // These codes clear the cache without loading anything.
        for (int code : new int[] {5145, 5159, 5155, 5158}) {
            web = showingOnly(activity, page);
            activity.onActivityResult(code, Activity.RESULT_OK, null);
            assertTrue("" + code, shadowOf(web).wasClearCacheCalled());
            assertNull("" + code, shadowOf(web).getLastLoadedUrl());
        }
        assertEquals(2, badges().size()); // the launch's and 5155's
        // One of these results also stops the bus service.
        assertEquals("stop", startedService(Bus_Info_Service.class).getStringExtra("Bus_Info_Service_Status"));

        web = showingOnly(activity, page);
        // A cancelled 5135 leaves the web view alone.
        activity.onActivityResult(5135, Activity.RESULT_CANCELED, null);
        assertFalse(shadowOf(web).wasClearCacheCalled());
        assertNull(shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void fileChooserOffersTheCameraAppsAndTheGalleryAndAnswersItsCallbackOnce() {
        MainActivity activity = launch();
        // A camera app that answers ACTION_IMAGE_CAPTURE, offered as the chooser's one extra
        // choice.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                app("com.example.camera", "com.example.camera.Capture"));
        List<Uri[]> answers = new ArrayList<>();

        // Returning true tells the WebView that the app takes over the callback.
        assertTrue(shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, answers::add, IMAGES));
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 1 is the code that onActivityResult later matches.
        assertEquals(1, chooser.requestCode);
        Intent gallery = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        Parcelable[] cameras = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, cameras.length);
        assertEquals("com.example.camera.Capture", ((Intent) cameras[0]).getComponent().getClassName());
        Uri output = ((Intent) cameras[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes to the file that mCameraPhotoPath names, with a file: prefix.
        assertEquals(activity.mCameraPhotoPath, "file:" + output.getPath());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked));
        // The callback is dropped after its first answer, so a repeated result adds nothing.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[] {picked}, answers.get(0));
    }

    @Test
    public void fileChooserAnswersWithTheCameraPhotoOrNullAndAnOpenChooserIsClosedByTheNext() {
        MainActivity activity = launch();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        List<Uri[]> answers = new ArrayList<>();
        chrome.onShowFileChooser(activity.webView, answers::add, IMAGES);
        String photo = activity.mCameraPhotoPath;
        // OK with no data means the camera wrote the photo, and the answer is its path as a Uri.
        activity.onActivityResult(1, Activity.RESULT_OK, null); // the camera wrote the photo
        chrome.onShowFileChooser(activity.webView, answers::add, IMAGES);
        // A cancelled result answers null.
        activity.onActivityResult(1, Activity.RESULT_CANCELED, new Intent());
        chrome.onShowFileChooser(activity.webView, answers::add, IMAGES);
        // Opening a chooser while one is pending first answers the pending one with null, so calls
        // one to three give photo, null, null, and the fourth stays open.
        chrome.onShowFileChooser(activity.webView, answers::add, IMAGES);
        assertEquals(3, answers.size());
        assertArrayEquals(new Uri[] {Uri.parse(photo)}, answers.get(0));
        assertNull(answers.get(1));
        assertNull(answers.get(2));
    }

    // 8. Links in the main WebView

    @Test
    public void linksGoToTheDialerDownloadsViewersKakaoPayOrTheWebView() {
        WebView web = launch().webView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Consumes the launch's battery-exemption start so that the next started activity is the
        // link's.
        startedActivity(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);

        // A tel: link goes to the dialer with the same number, not to the web view.
        assertTrue(client.shouldOverrideUrlLoading(web, request("tel:01011112222")));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01011112222", dial.getDataString());

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // A bizbottom.aspx link with file_path and a direct datafiles file are both queued with
        // DownloadManager; request 1 keeps the photo's URL as given.
        assertTrue(client.shouldOverrideUrlLoading(web, request(base + "m_v3.0/bizbottom.aspx?file_path=/datafiles/1001/주보.hwp")));
        String photo = base + "datafiles/1001/%EC%82%AC%EC%A7%84.jpg";
        assertTrue(client.shouldOverrideUrlLoading(web, request(photo)));
        assertEquals(2, shadowOf(downloads).getRequestCount());
        assertEquals(Uri.parse(photo), shadowOf(shadowOf(downloads).getRequest(1)).getUri());
        // Exactly one dialog carries the completion message, and one names the photo's file in
        // brackets.
        assertEquals(1, dialogsSaying("다운로드가 완료됐습니다.").size());
        assertEquals(1, dialogsSaying("[ 사진.jpg ]").size());

        // A pdf goes to a viewer as an ACTION_VIEW typed application/pdf.
        assertTrue(client.shouldOverrideUrlLoading(web, request(base + "datafiles/1001/요람.pdf")));
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/pdf", viewer.getType());
        assertEquals(base + "datafiles/1001/요람.pdf", viewer.getDataString());

        // The intent: link is parsed, and its data is rebuilt from the scheme named in its
        // fragment.
        assertTrue(client.shouldOverrideUrlLoading(web, request(KAKAO_PAY)));
        assertEquals("kakaotalk://kakaopay/pg?txn=42", shadowOf(app).getNextStartedActivity().getDataString());

        // A page on another host is loaded into the web view by the client; a page of the site
        // returns false and is left to the web view, so the last load is unchanged.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://pay.example/checkout")));
        assertEquals("https://pay.example/checkout", shadowOf(web).getLastLoadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(web, request(base + "m_v3.0/main/menu_교인용.aspx")));
        assertEquals("https://pay.example/checkout", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void withoutAViewerOrKakaoTalkTheToastOrTheMarketAndOtherSchemesAreLeftAlone() {
        WebView web = launch().webView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        // With activity checking on, a start that nothing can handle throws instead of being
        // recorded.
        shadowOf(app).checkActivities(true);
        // Only the store listing for the payment link's package resolves.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.kakao.talk")), app("com.android.vending", "com.android.vending.Store"));
        startedActivity(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);

        // The extension is matched regardless of case, and with no viewer installed only a toast
        // appears.
        assertTrue(client.shouldOverrideUrlLoading(web, request(base + "datafiles/1001/요람.PDF")));
        assertEquals("해당파일을 실행할 수 있는 어플리케이션이 없습니다. 파일을 열 수 없습니다.", ShadowToast.getTextOfLatestToast());
        // With the target app missing, the client opens its store listing.
        assertTrue(client.shouldOverrideUrlLoading(web, request(KAKAO_PAY)));
        assertEquals("market://details?id=com.kakao.talk", shadowOf(app).getNextStartedActivity().getDataString());
        // Other schemes, such as mailto:, are returned to the web view and nothing starts.
        assertFalse(client.shouldOverrideUrlLoading(web, request("mailto:office@church.example")));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void sslErrorDialogCancelsOnEitherButtonAndAPageAlertIsConfirmedByOk() {
        MainActivity activity = launch();
        WebView web = activity.webView;
        // Two handlers, one per button, to show that both buttons cancel and neither proceeds.
        SslErrorHandler first = new SslErrorHandler();
        SslErrorHandler second = new SslErrorHandler();
        shadowOf(web).getWebViewClient().onReceivedSslError(web, first, null);
        click(dialogsSaying("보안 인증서").get(0), DialogInterface.BUTTON_POSITIVE);
        shadowOf(web).getWebViewClient().onReceivedSslError(web, second, null);
        click(dialogsSaying("보안 인증서").get(1), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(first).wasCancelCalled() && !shadowOf(first).wasProceedCalled());
        assertTrue(shadowOf(second).wasCancelCalled() && !shadowOf(second).wasProceedCalled());

        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<Boolean> confirmed = new ArrayList<>();
        // The listener records whether the page's alert was confirmed.
        assertTrue(chrome.onJsAlert(web, base, "저장되었습니다.", new JsResult(result -> confirmed.add(result.getResult()))));
        AlertDialog alert = dialogsSaying("저장되었습니다.").get(0);
        assertEquals("Alert", shadowOf(alert).getTitle());
        click(alert, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(true), confirmed);

        // onCreateWindow must place a new web view in the transport and send the message, which
        // the handler records once the looper runs.
        WebView.WebViewTransport transport = web.new WebViewTransport();
        List<Integer> delivered = new ArrayList<>();
        Handler opener = new Handler(Looper.getMainLooper(), message -> delivered.add(message.what));
        assertTrue(chrome.onCreateWindow(web, false, true, Message.obtain(opener, 9, transport)));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(transport.getWebView());
        assertNotSame(web, transport.getWebView());
        assertEquals(List.of(9), delivered);
    }

    // helpers

    private static final String KAKAO_PAY = "intent://kakaopay/pg?txn=42#Intent;scheme=kakaotalk;package=com.kakao.talk;end";

    /**
     * A single-file image request; createIntent gives null, so the chooser intent checked above is
     * the app's own.
     */
    private static final WebChromeClient.FileChooserParams IMAGES = new WebChromeClient.FileChooserParams() {
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return null; }
    };

    /** Starts the main screen as the launcher does; returns once its tasks are done and the token is in. */
    private static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the start's AsyncTasks and then for the Firebase token, which may come later.
        tasksDone();
        until(() -> !activity.regId.isEmpty());
        return activity;
    }

    /** Waits for the WebViewAsyncTasks started so far (one serial queue) and runs what they posted. */
    private static void tasksDone() {
        CountDownLatch done = new CountDownLatch(1);
        // The latch task queues behind every task already on SERIAL_EXECUTOR, so its countdown
        // means all of them are done.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        until(() -> done.getCount() == 0);
        // Runs what the tasks posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void until(BooleanSupplier done) {
        // Polls for at most 10 seconds, letting background work and the looper run for 20 ms each
        // round, then fails with timed out.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Host.settle(20);
        }
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static ResolveInfo app(String packageName, String activity) {
        // A ResolveInfo naming one activity of a package, enough for the package manager shadow to
        // report it.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activity;
        return info;
    }

    private List<Intent> badges() {
        // All broadcasts of the test with the badge action, oldest first.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> "android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())).collect(Collectors.toList());
    }

    private Intent startedActivity(String actionOrClass) {
        return next(shadowOf(app)::getNextStartedActivity, actionOrClass);
    }

    private Intent startedService(Class<?> service) {
        return next(shadowOf(app)::getNextStartedService, service.getName());
    }

    /** Takes the recorded starts up to the first with this action or class. */
    private static Intent next(Supplier<Intent> started, String actionOrClass) {
        // Starts before the match are consumed and lost, and an exhausted queue fails the test.
        for (Intent intent; (intent = started.get()) != null; ) {
            if (actionOrClass.equals(intent.getAction())
                    || intent.getComponent() != null && actionOrClass.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + actionOrClass);
    }

    /** Runs the TedPermission screen for the request and answers it as the system does, denying one or none. */
    private static void answerPermissions(Intent request, String denied) {
        TedPermissionActivity screen = Robolectric.buildActivity(TedPermissionActivity.class, request).setup().get();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            // -1 and 0 are the values of PERMISSION_DENIED and PERMISSION_GRANTED.
            results[i] = asked[i].equals(denied) ? -1 : 0;
        }
        // Delivered under TedPermission's request code, as the system would deliver it.
        screen.onRequestPermissionsResult(TedPermissionActivity.REQUEST_CODE, asked, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean back(MainActivity activity) {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void showing(MainActivity activity, String url) {
        // Forced true so that going back in the web view is possible for every page.
        shadowOf(activity.webView).setCanGoBack(true);
        activity.webView.loadUrl(url);
    }

    /** A new main WebView on the page, with nothing asked of it yet. */
    private static WebView showingOnly(MainActivity activity, String url) {
        activity.webView = new WebView(activity);
        // Pushed to history rather than loaded, so getUrl reports the page while getLastLoadedUrl
        // stays null until the handler loads something.
        shadowOf(activity.webView).pushEntryToHistory(url);
        return activity.webView;
    }

    /** The request the WebView hands its client for a link; the client reads only its URL. */
    private static WebResourceRequest request(String url) {
        // Every method of the proxy returns the parsed Uri, so only getUrl gives a value of the
        // right type.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    private static List<AlertDialog> dialogsSaying(String text) {
        // Searches every dialog shown in the test, so earlier launches' dialogs are included; a
        // null message is read as the text null.
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AlertDialog).map(dialog -> (AlertDialog) dialog)
                .filter(dialog -> String.valueOf(shadowOf(dialog).getMessage()).contains(text)).collect(Collectors.toList());
    }

    private static void click(AlertDialog dialog, int which) {
        // Idles so that the button's posted work has run before the assertions.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
