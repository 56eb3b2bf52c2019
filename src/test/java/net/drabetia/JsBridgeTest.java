/*
 * Calls each window.android command of the main page's JsBridge the way the page would, on a
 * launched MainActivity, and checks the starts, settings, broadcasts and dialogs it causes.
 * launchMain builds the activity, waits for its start work and clears the recorded starts and
 * broadcasts, so nextStarted, nextStartedIntent and lastBadgeCount see only what the command
 * caused. The secondary screens are then built from the captured intents, or directly through open
 * with string extras, and their WebView clients are fed hand-made requests and errors. Every
 * expected URL is built from base(), the per-test server address plus /m_v3.0/.
 */
package net.drabetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import app.alarm.JsBridge;
import app.alarm.JsBridge2;
import app.alarm.PushAlarmJsBridge;
import app.alarm.SettingsStore;
import app.alarm.VideoJsBridge;
import app.alarm.WindowOpenJsBridge;
import crypto.AesCipher;

/**
 * The commands a page sends through window.android, each called as the page calls it on a running
 * MainActivity, and the screens they open (issue 5).
 */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    /**
     * A new server per test; its url() prefixes every expected address, and tests edit its data to
     * shape the server's answers.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Replaced by each launchMain call, together with page, so a test that launches twice works on
     * the latest activity.
     */
    private MainActivity main;
    private JsBridge page;

    // ---- main page commands ----
    // PushAlarm_Setting, Receiver_Info_Setting, address_map and Bus_Info take the close flag ("1" closes
    // the main page) first: JsBridge hands its first argument on as the task's close flag.

    @Test
    public void windowOpenOpensFolderPageOrPageAloneAndItsPageClosesIt() {
        launchMain();
        // A folder and a relative page are joined under base() as folder/page, keeping the query.
        page.window_open("교회소식", "소식.aspx?id=7");
        // nextStarted checks both the started class and the request code 5145 before it hands back
        // the record.
        IntentForResult folder = nextStarted(MainActivity_Window_Open.class, 5145);
        assertEquals(base() + "교회소식/소식.aspx?id=7", folder.intent.getStringExtra("parameter_url"));
        // With an empty folder, the second argument is used unchanged as the whole URL.
        page.window_open("", server.server.url() + "/other.aspx");
        assertEquals(server.server.url() + "/other.aspx",
                nextStarted(MainActivity_Window_Open.class, 5145).intent.getStringExtra("parameter_url"));

        // Built from the captured intent, so this screen gets exactly the parameter_url the bridge
        // put in.
        MainActivity_Window_Open window = Robolectric.buildActivity(MainActivity_Window_Open.class, folder.intent).setup().get();
        assertEquals(base() + "교회소식/소식.aspx?id=7", shadowOf(window.webView).getLastLoadedUrl());
        ((WindowOpenJsBridge) shadowOf(window.webView).getJavascriptInterface("android")).window_close();
        // The finish from window_close only shows after the main looper has run.
        idle();
        assertTrue(window.isFinishing());
    }

    @Test
    public void videoWindowOpenPlaysFullScreenAndClosesOnBackOrFromItsPage() {
        launchMain();
        page.video_window_open("https://vimeo.com/76979871");
        IntentForResult video = nextStarted(MainActivity_Video_View.class, 5146);
        // The video address follows url= as it is, without percent-encoding.
        String url = base() + "설교영상/설교영상_보기.aspx?url=https://vimeo.com/76979871";
        assertEquals(url, video.intent.getStringExtra("parameter_url"));

        MainActivity_Video_View view = Robolectric.buildActivity(MainActivity_Video_View.class, video.intent).setup().get();
        assertEquals(url, shadowOf(view.webView).getLastLoadedUrl());
        // The video screen's web view refuses mixed content, and its window is full screen.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.webView.getSettings().getMixedContentMode());
        assertTrue((view.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ((VideoJsBridge) shadowOf(view.webView).getJavascriptInterface("android")).window_close();
        idle();
        assertTrue(view.isFinishing());
        MainActivity_Video_View again = Robolectric.buildActivity(MainActivity_Video_View.class, video.intent).setup().get();
        // Back is reported as handled and finishes the screen at once, with no looper run needed.
        assertTrue(again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(again.isFinishing());

        // Leaving the screen pauses the video's web view, and coming back resumes it.
        ActivityController<MainActivity_Video_View> left = Robolectric.buildActivity(MainActivity_Video_View.class, video.intent).setup().pause();
        assertTrue(shadowOf(left.get().webView).wasOnPauseCalled());
        left.resume();
        assertTrue(shadowOf(left.get().webView).wasOnResumeCalled());
    }

    @Test
    public void pushAlarmListOpensTheListAndItsPageCountsAndCloses() throws Exception {
        launchMain();
        // login_phoneNumber strips the hyphens, so the row below, addressed to 01011112222,
        // belongs to this user.
        page.login_phoneNumber("010-1111-2222"); // its cipher text holds '+', '/' and '='
        // One unread row for church 1001, so the count broadcast later is expected to be 1.
        server.server.data.getJSONArray("pushes").put(new JSONObject().put("rownum", "9").put("church_id", "1001")
                .put("수신자번호", "01011112222").put("읽음", "N").put("도착시간", ""));
        page.PushAlarm_List("1001");
        IntentForResult list = nextStarted(MainActivity_PushAlarm_View.class, 5156);
        assertEquals("1001", list.intent.getStringExtra("church_id"));

        MainActivity_PushAlarm_View view = Robolectric.buildActivity(MainActivity_PushAlarm_View.class, list.intent).setup().get();
        // Newlines are removed from the cipher text before Uri.encode, so its special characters
        // reach the query percent-encoded; the token is appended the same way.
        assertEquals(base() + "PushAlarm/PushAlarm_List.aspx?enc_pushalarm_phoneNumber="
                + Uri.encode(AesCipher.encrypt("01011112222").replace("\n", "")) + "&enc_pushalarm_GCM_Register_ID=" + Uri.encode(main.gcmRegisterId),
                shadowOf(view.webView).getLastLoadedUrl());
        PushAlarmJsBridge bridge = (PushAlarmJsBridge) shadowOf(view.webView).getJavascriptInterface("android");
        // The count broadcast only appears after the main looper is idled.
        bridge.PushAlarm_UnRead_Count();
        idle();
        assertEquals(1, lastBadgeCount());
        bridge.window_close();
        idle();
        assertTrue(view.isFinishing());

        // Opened directly, the PushAlarm_View mode loads the single-item page for the given row
        // under Base_URL instead of the list.
        MainActivity_PushAlarm_View one = open(MainActivity_PushAlarm_View.class,
                "pushalarm_mode", "PushAlarm_View", "pushalarm_rownum", "3", "Base_URL", base());
        assertEquals(base() + "PushAlarm/PushAlarm_View.aspx?pushalarm_rownum=3", shadowOf(one.webView).getLastLoadedUrl());
    }

    @Test
    public void addressMapOpensTheMapInAddressModeAndOneClosesTheMainPage() {
        launchMain();
        page.address_map("0", "서울시 중구 세종대로 110");
        IntentForResult map = nextStarted(MainActivity_Bus_Info.class, 5159);
        assertEquals("서울시 중구 세종대로 110", map.intent.getStringExtra("parameter_address"));
        // The mode is kept in SettingsStore, not in the intent, and with flag 0 the main page
        // stays open.
        assertEquals("Address_Info", SettingsStore.getInstance(main).getActiveActivityMode());
        assertFalse(main.isFinishing());
        // Flag 1 finishes the main page; the finish is posted, so it is checked after idle().
        page.address_map("1", "서울시 중구 세종대로 110");
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void busInfoStoresChurchAndGubunAndOpensBusSelect() {
        launchMain();
        // Flag 1 again: nextStarted idles the looper, which also runs the finish asserted at the
        // end.
        page.Bus_Info("1", "1001", "driver");
        IntentForResult select = nextStarted(MainActivity_Bus_Select.class, 5157);
        assertEquals("1001", select.intent.getStringExtra("parameter_church_id"));
        assertEquals("driver", select.intent.getStringExtra("parameter_app_gubun"));
        // The phone number and the token come from the activity's own fields, not from the page.
        assertEquals(main.phoneNumber, select.intent.getStringExtra("parameter_Phone_Number"));
        assertEquals(main.gcmRegisterId, select.intent.getStringExtra("parameter_GCM_Register_ID"));
        // Church and app_gubun are saved in SettingsStore as well as being passed in the intent.
        assertEquals("1001", SettingsStore.getInstance(main).getString("church_id"));
        assertEquals("driver", SettingsStore.getInstance(main).getString("app_gubun"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsSetTheOnOffValuesAndThePhoneNumber() {
        launchMain();
        // pushAlarmOnOff and callerInfoDisplayOnOff are statics shared by every test in the JVM,
        // so finally sets them back to on even when an assertion fails.
        try {
            page.PushAlarm_Setting("0", "off");
            page.Receiver_Info_Setting("0", "off");
            // The hyphen and the space are dropped, so 010-9876 5432 becomes 01098765432, stored
            // both on the activity and in SettingsStore.
            page.login_phoneNumber("010-9876 5432");
            // Every close flag is 0, so nothing in this sequence may finish the main page.
            page.Application_Exit("0");
            idle();
            assertEquals("off", MainActivity.pushAlarmOnOff);
            assertEquals("off", MainActivity.callerInfoDisplayOnOff);
            assertEquals("01098765432", main.phoneNumber);
            assertEquals("01098765432", SettingsStore.getInstance(main).getString("phone_number"));
            assertFalse(main.isFinishing());
        } finally {
            MainActivity.pushAlarmOnOff = "on";
            MainActivity.callerInfoDisplayOnOff = "on";
        }
    }

    @Test
    public void oneClosesTheMainPage() {
        // The three commands that finish the main page when given 1.
        List<Consumer<JsBridge>> commands = List.of(p -> p.PushAlarm_Setting("1", "on"),
                p -> p.Receiver_Info_Setting("1", "on"), p -> p.Application_Exit("1"));
        for (Consumer<JsBridge> command : commands) {
            // A new launch per command, because an activity that is already finishing can't show
            // whether the next command also finishes it.
            launchMain();
            command.accept(page);
            idle();
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void unreadCountBroadcastsTheServersCount() {
        launchMain();
        // The server has two unread pushes for this number, so the broadcast carries 2.
        page.login_phoneNumber("01023456789");
        page.PushAlarm_UnRead_Count();
        idle();
        assertEquals(2, lastBadgeCount());
    }

    @Test
    public void storeCoovBrowserAndShareOpenOtherApps() {
        launchMain();
        page.googleplaystore();
        // nextStartedIntent idles and then takes the oldest recorded start, so the checks follow
        // the order in which the commands ran.
        assertEquals(Uri.parse("market://details?id=net.drabetia.mobile"), nextStartedIntent().getData());
        // With no app of that package installed, the command opens the package's store page
        // instead.
        page.COOV();
        assertEquals(Uri.parse("market://details?id=kr.go.kdca.coov"), nextStartedIntent().getData());
        ComponentName coov = new ComponentName("kr.go.kdca.coov", "kr.go.kdca.coov.MainActivity");
        // Registering the activity with a MAIN/LAUNCHER filter lets the package manager find a
        // launch intent, so the same command now starts the app itself.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(coov);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(coov, launcher);
        page.COOV();
        assertEquals(coov, nextStartedIntent().getComponent());
        // The browser gets an ACTION_VIEW on the exact address, query included.
        page.window_open_browser("https://www.example.org/a?b=1");
        Intent browser = nextStartedIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://www.example.org/a?b=1"), browser.getData());

        // The third argument titles the chooser; the subject and text go into the text/plain
        // ACTION_SEND intent it wraps.
        page.doShare("제목", "본문", "공유하기");
        Intent chooser = nextStartedIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("공유하기", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("제목", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("본문", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void apkDownloadQueuesThePlainFileAndRefusesOtherPaths() {
        launchMain();
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // Kept so the test can show that refused names open no dialog either.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Names that hold a directory step or a separator, raw or percent-encoded, are refused,
        // and no download is queued.
        page.drabetia_app_apk_download("../secret.apk");
        page.drabetia_app_apk_download("%2E%2E%2Fsecret.apk");
        page.drabetia_app_apk_download("app%5Csecret.apk");
        idle();
        assertEquals(0, shadowOf(downloads).getRequestCount());
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());

        // A bare file name is fetched from the site's fixed datafiles/app folder and saved under
        // Download with the same name.
        page.drabetia_app_apk_download("drabetia_v3.apk");
        idle();
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(Uri.parse("https://www.churchapp.example/datafiles/app/drabetia_v3.apk"), shadowOf(request).getUri());
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/Download/drabetia_v3.apk"));
        // The confirmation dialog names the file in square brackets.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("[drabetia_v3.apk]"));
    }

    @Test
    public void toastOrientationBeepKeyboardAndDebugMode() {
        launchMain();
        page.webview_toast_msg("저장되었습니다");
        // 'sensor' and then 'portrait' map to the matching ActivityInfo constants; like the toast,
        // they take effect once the looper runs.
        page.SCREEN_ORIENTATION_OPTION("sensor");
        idle();
        assertEquals("저장되었습니다", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.getRequestedOrientation());
        page.SCREEN_ORIENTATION_OPTION("portrait");
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());

        page.beep();
        idle();
        // The tone generator shadow records every tone played in the test; only beep played one
        // here, so the first is its tone.
        ShadowToneGenerator.Tone tone = ShadowToneGenerator.getPlayedTones().get(0);
        assertEquals(97, tone.type());
        assertEquals(300, tone.duration().toMillis());

        InputMethodManager keyboard = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(main).setCurrentFocus(main.webView); // the page's input has the focus
        keyboard.showSoftInput(main.webView, 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // Hides the keyboard that was shown above for the focused web view.
        page.hiddenInputMethod();
        idle();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        assertEquals("", page.is_debug_mode());
    }

    @Test
    public void autoLogoutRecallLoadsNotAccessableWithTheLoginParameters() {
        launchMain();
        // The recall loads NotAccessable.aspx with the query the login page would get.
        page.auto_logout_recall_phone_info();
        idle();
        String notAccessable = shadowOf(main.webView).getLastLoadedUrl();
        // openLoginPage gives the reference URL; the two URLs must differ only in the page name.
        main.openLoginPage();
        String login = shadowOf(main.webView).getLastLoadedUrl();
        assertTrue(login, login.startsWith(base() + "main/login.aspx?appID=drabetia&"));
        assertEquals(login.replace("main/login.aspx?", "main/NotAccessable.aspx?"), notAccessable);
    }

    @Test
    public void refreshAlarmSchedulesTheMeetingAlarmsAgain() throws Exception {
        launchMain();
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01023456789");
        // The alarm service's MainActivity may still point at an earlier test's server; see
        // pointAlarmServiceAtServer.
        pointAlarmServiceAtServer();
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Cancels everything the launch scheduled, so any alarm found afterwards comes from
        // webview_refresh_alarm.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            alarms.cancel(alarm.operation);
        }
        page.webview_refresh_alarm();
        idle();
        assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());
        // The first alarm's PendingIntent is unwrapped to the intent it would fire.
        Intent fired = shadowOf(shadowOf(alarms).getScheduledAlarms().get(0).operation).getSavedIntent();
        assertEquals(BroadcastReceiver_Alarm.class.getName(), fired.getComponent().getClassName());
    }

    // ---- the other screens ----

    @Test
    public void windowOpenLinksDialExternalViewWebLoadOthersDropped() {
        MainActivity_Window_Open window = open(MainActivity_Window_Open.class, "parameter_url", base() + "a.aspx");
        WebViewClient client = shadowOf(window.webView).getWebViewClient();
        // Every link here returns true, so the WebView never loads it itself; what differs is what
        // the client does instead.
        assertTrue(client.shouldOverrideUrlLoading(window.webView, request("tel:01023456789")));
        assertEquals(Intent.ACTION_DIAL, shadowOf(window).getNextStartedActivity().getAction());
        // Video-host addresses over https or http, an .mp3 even on this server, and the vendor
        // site with or without www all leave the app as ACTION_VIEW.
        for (String external : new String[] {"https://player.vimeo.com/video/1", "http://vimeo.com/2",
                base() + "설교.mp3", "http://www.vendorsite.example/x", "http://vendorsite.example/y"}) {
            assertTrue(client.shouldOverrideUrlLoading(window.webView, request(external)));
            Intent view = shadowOf(window).getNextStartedActivity();
            assertEquals(external, Intent.ACTION_VIEW, view.getAction());
            assertEquals(external, view.getDataString());
        }
        // Other pages of the site are loaded into the same web view by the client itself.
        assertTrue(client.shouldOverrideUrlLoading(window.webView, request(base() + "b.aspx")));
        assertEquals(base() + "b.aspx", shadowOf(window.webView).getLastLoadedUrl());
        // An intent: link is swallowed: nothing starts and the page stays on b.aspx.
        assertTrue(client.shouldOverrideUrlLoading(window.webView, request("intent://scan#Intent;end")));
        assertNull(shadowOf(window).getNextStartedActivity());
        assertEquals(base() + "b.aspx", shadowOf(window.webView).getLastLoadedUrl());
    }

    @Test
    public void linksOfAdvertisePushAlarmAndVideoDialOrLoad() {
        WebView[] views = screens();
        // Only the first three screens of screens(); the Window_Open screen's own link rules are
        // checked above.
        for (WebView view : new WebView[] {views[0], views[1], views[2]}) {
            WebViewClient client = shadowOf(view).getWebViewClient();
            assertTrue(client.shouldOverrideUrlLoading(view, request("tel:0212345678")));
            // Read from the application's record, which collects the starts of every activity.
            Intent dial = shadowOf(app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:0212345678", dial.getDataString());
            // Site links are loaded in the same web view and reported as handled.
            assertTrue(client.shouldOverrideUrlLoading(view, request(base() + "next.aspx")));
            assertEquals(base() + "next.aspx", shadowOf(view).getLastLoadedUrl());
        }
    }

    @Test
    public void networkErrorsMinusOneToMinusFifteenShowTheDialogWhoseConfirmFinishes() {
        MainActivity_Window_Open window = open(MainActivity_Window_Open.class, "parameter_url", base() + "a.aspx");
        // Both screens handle errors the same way, and each is checked with its own dialog and
        // finish.
        assertErrorDialogFinishes(window, window.webView);
        MainActivity_Video_View video = open(MainActivity_Video_View.class, "parameter_url", base() + "v.aspx");
        assertErrorDialogFinishes(video, video.webView);
    }

    @Test
    public void pageAlertsOfEveryScreenConfirmOnOk() {
        for (WebView view : screens()) {
            boolean[] confirmed = {false};
            // An anonymous JsResult subclass whose listener records the confirmed flag in a
            // one-element array the lambda can write to.
            JsResult result = new JsResult(r -> confirmed[0] = r.getResult()) { };
            assertTrue(shadowOf(view).getWebChromeClient().onJsAlert(view, base(), "저장했습니다", result));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("저장했습니다", shadowOf(dialog).getMessage().toString());
            // Clicking OK must confirm the page's alert, not just close the dialog.
            click(dialog);
            assertTrue(confirmed[0]);
        }
    }

    @Test
    public void advertiseLoadsTheBoardAndItsPageCountsAndCloses() {
        // The number with two unread pushes on the server; the advertise screen reads it from
        // SettingsStore to get its count.
        SettingsStore.getInstance(app()).putString("phone_number", "01023456789");
        MainActivity_Advertise_View view = advertise();
        // The board_id extra is appended as the board query under Base_URL.
        assertEquals(base() + "광고/광고.aspx?board_id=12", shadowOf(view.webView).getLastLoadedUrl());
        JsBridge2 bridge = (JsBridge2) shadowOf(view.webView).getJavascriptInterface("android");
        bridge.PushAlarm_UnRead_Count();
        idle();
        assertEquals(2, lastBadgeCount());
        bridge.window_close();
        idle();
        assertTrue(view.isFinishing());
    }

    @Test
    public void pushCertificationShowsTitleAndMessageAndConfirmFinishes() {
        MainActivity_PushCertification_View view = open(MainActivity_PushCertification_View.class,
                "Title", "본인인증", "msg", "인증번호 1234");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title and message are joined by the platform line separator into one dialog message.
        assertEquals("본인인증" + System.lineSeparator() + "인증번호 1234", shadowOf(dialog).getMessage().toString());
        // The dialog can't be cancelled, so only its button closes the screen.
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog);
        assertTrue(view.isFinishing());
    }

    // ---- helpers ----

    /** MainActivity after its start tasks, with what the start opened and sent cleared. */
    private void launchMain() {
        // setup() takes the activity through create, start and resume, as a launch would.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 700 ms lets the start's background work finish and post back before its records are
        // cleared.
        Host.settle(700);
        shadowOf(app()).clearNextStartedActivities();
        shadowOf(app()).clearBroadcastIntents();
        // The object registered as android on the main web view; tests call its methods directly.
        page = (JsBridge) shadowOf(main.webView).getJavascriptInterface("android");
    }

    private String base() {
        // The app's pages live under /m_v3.0/ on the test server.
        return server.server.url() + "/m_v3.0/";
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        // Runs only the tasks already due on the main looper; it never waits for background
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private IntentForResult nextStarted(Class<?> screen, int requestCode) {
        idle();
        // Takes the oldest start-for-result record of main, so calls must follow the order in
        // which the starts happened.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    private Intent nextStartedIntent() {
        idle();
        // Read from the application, which also records plain startActivity calls.
        return shadowOf(app()).getNextStartedActivity();
    }

    private int lastBadgeCount() {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // The badge update must be the last broadcast sent; the default of -1 makes a missing
        // count fail the comparison.
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals("net.drabetia.mobile", badge.getStringExtra("badge_count_package_name"));
        return badge.getIntExtra("badge_count", -1);
    }

    private MainActivity_Advertise_View advertise() {
        return open(MainActivity_Advertise_View.class, "Base_URL", base(), "board_id", "12");
    }

    /** The web views of the screens with WebChromeHandler variants 1 to 4 (client modes 0 to 3). */
    private WebView[] screens() {
        // The order is relied on: indexes 0 to 2 share the same link handling, and index 3 is
        // Window_Open.
        return new WebView[] {advertise().webView,
            open(MainActivity_PushAlarm_View.class, "pushalarm_mode", "PushAlarm_View", "Base_URL", base()).webView,
            open(MainActivity_Video_View.class, "parameter_url", base() + "v.aspx").webView,
            open(MainActivity_Window_Open.class, "parameter_url", base() + "a.aspx").webView};
    }

    private <T extends Activity> T open(Class<T> screen, String... extras) {
        // Extras come as key, value pairs, so open(X, "a", "1", "b", "2") puts a=1 and b=2.
        Intent intent = new Intent(app(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void click(AlertDialog dialog) {
        // Idles afterwards so that what the button posted, such as a finish, has run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Codes -1 to -15 show the network dialog, the codes around them none; its 확인 finishes the screen. */
    private void assertErrorDialogFinishes(Activity screen, WebView view) {
        WebViewClient client = shadowOf(view).getWebViewClient();
        int before = ShadowDialog.getShownDialogs().size();
        // A failed subresource, not the main frame, shows no dialog even with -2, a code inside
        // the range.
        client.onReceivedError(view, request(base() + "logo.png", false), error(-2)); // a picture of the page
        assertEquals(before, ShadowDialog.getShownDialogs().size());
        // Walks from 1 down to -16: 1, 0 and -16 must show no new dialog, and each of -1 to -15 at
        // least one.
        for (int code = 1; code >= -16; code--) {
            int shown = ShadowDialog.getShownDialogs().size();
            client.onReceivedError(view, request(base() + "a.aspx"), error(code));
            assertEquals("code " + code, code <= -1 && code >= -15, ShadowDialog.getShownDialogs().size() > shown);
        }
        // The latest dialog is the one -15 opened, and it carries the network message.
        assertEquals("네트워크 상태가 원활하지 않습니다. 잠시 후 다시 시도해 주세요.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The screen stays open until the dialog's button is clicked.
        assertFalse(screen.isFinishing());
        click(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(screen.isFinishing());
    }

    /** AlarmHATT keeps the MainActivity made when the class was first loaded in this JVM, with the URL
     *  of the server of whichever test ran first; the app's URL is fixed, so point it at this server. */
    private void pointAlarmServiceAtServer() throws Exception {
        // Copies this launch's baseUrl onto AlarmHATT's MainActivity object through reflection.
        Field baseUrl = MainActivity.class.getField("baseUrl");
        baseUrl.setAccessible(true);
        baseUrl.set(AlarmHATT.mainActivity, main.baseUrl);
    }

    private static WebResourceRequest request(String url) {
        // Defaults to a main-frame request, the kind that can open the error dialog.
        return request(url, true);
    }

    private static WebResourceRequest request(String url, boolean page) {
        // A GET with a gesture, no redirect and no headers; only the URL and the main-frame flag
        // vary.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return page; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    private static WebResourceError error(int code) {
        // Only the code varies; the description is fixed.
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return "net::ERR"; }
        };
    }
}
