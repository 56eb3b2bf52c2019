/*
 * Robolectric tests that deliver each kind of push payload to FCMIntentService and check what it
 * leaves behind: notifications, broadcasts, scheduled alarms, a WebView load, settings-store
 * values and the arrival times the server rule records. A payload is a pipe-separated string whose
 * first field picks the kind. setUp resets the static state the service reads and points the app's
 * base URL at the server rule before any push is sent. push builds and starts the service, then
 * blocks until it stops itself and the main looper is drained, so every assertion sees finished
 * work.
 */
package net.drabetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import app.alarm.SettingsStore;
import crypto.AesCipher;

/** Issue 7: each kind of push FCMIntentService handles, delivered as Firebase delivers it. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    /**
     * JUnit rule whose server.server exposes url(), used for the base URL, and data, whose
     * "pushes" array assertArrived searches.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    private Application app;
    /**
     * Tests call cancelAll on this manager between pushes so that onlyNotification's count of
     * exactly one refers to the latest push.
     */
    private NotificationManager notificationManager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notificationManager = app.getSystemService(NotificationManager.class);
        // The switch is static, so it is reset here and again in tearDown; otherwise a test that
        // sets "off" or "" would silence notifications in later tests.
        MainActivity.pushAlarmOnOff = "on";
        // A new process: no settings store built yet.
        SettingsStore.instance = null;
        // AlarmHATT's MainActivity is static: it read the server URL when the class was first loaded.
        Field baseUrl = MainActivity.class.getDeclaredField("baseUrl");
        // getDeclaredField finds the field whatever its access; setAccessible is needed before
        // set() can write it.
        baseUrl.setAccessible(true);
        // The field is written on the AlarmHATT.mainActivity object, with "/m_v3.0/" appended so
        // the service's requests go to the server rule.
        baseUrl.set(AlarmHATT.mainActivity, server.server.url() + "/m_v3.0/");
    }

    @After
    public void tearDown() {
        MainActivity.pushAlarmOnOff = "on";
    }

    @Test
    public void smsPushRecordsArrivalAndOpensThePushView() throws Exception {
        // SMS fields are kind, rownum and URL-encoded text; the rownum "1" is the key
        // assertArrived looks for.
        push("SMS-PUSH|1|%EC%98%88%EB%B0%B0+%EC%95%88%EB%82%B4");

        assertArrived("1");
        Notification n = onlyNotification();
        assertEquals("하늘빛 교회관리 SMS/푸시알람", title(n));
        assertEquals("예배 안내", text(n));
        // getSavedIntent recovers the Intent wrapped in the notification's PendingIntent, so its
        // target class and extras can be checked.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity_PushAlarm_View.class.getName(), open.getComponent().getClassName());
        assertEquals("PushAlarm_View", open.getStringExtra("pushalarm_mode"));
        assertEquals("1", open.getStringExtra("pushalarm_rownum"));
    }

    @Test
    public void mmsPushShowsThePushPicture() throws Exception {
        // MMS fields are kind, rownum, text, channel id and picture name; the fourth field, 1001,
        // becomes the notification channel.
        push("MMS-PUSH|3|%EC%82%AC%EC%A7%84|1001|notice.png");

        assertArrived("3");
        Notification n = onlyNotification();
        assertEquals("1001", n.getChannelId());
        assertEquals("사진", text(n));
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));

        notificationManager.cancelAll();
        // This picture name is expected to yield a big-text notification rather than a picture.
        push("MMS-PUSH|3|text|1001|________");
        // EXTRA_TEMPLATE holds the style's class name, so endsWith checks the style without
        // depending on its package.
        assertTrue(template(onlyNotification()).endsWith("BigTextStyle"));

        notificationManager.cancelAll();
        // A picture name containing a space must still load.
        push("MMS-PUSH|3|text|1001|notice 2.png");
        assertNotNull(onlyNotification().extras.getParcelable(Notification.EXTRA_PICTURE));

        // A picture that cannot be loaded is not the previous push's picture.
        notificationManager.cancelAll();
        push("MMS-PUSH|3|text|1001|missing.png");
        assertNull(onlyNotification().extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void advertPushOpensTheAdvertOnTheChurchChannel() throws Exception {
        // Advert fields are kind, board_id, text, channel, picture and rownum; the arrival is
        // keyed by the sixth field ("4"), while the opened advert gets the second ("7").
        push("광고-PUSH|7|%EC%83%88+%EC%86%8C%EC%8B%9D|1002|ad1.png|4");

        assertArrived("4");
        // Handling an advert also stores the active activity mode in the settings store.
        assertEquals("광고수신", SettingsStore.getInstance(app).getActiveActivityMode());
        Notification n = onlyNotification();
        assertEquals("1002", n.getChannelId());
        assertEquals("하늘빛 광고", title(n));
        assertEquals("새 소식", text(n));
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity_Advertise_View.class.getName(), open.getComponent().getClassName());
        assertEquals("7", open.getStringExtra("board_id"));

        // Without a rownum the advert is still shown.
        notificationManager.cancelAll();
        // Only five fields: the sixth is optional.
        push("광고-PUSH|8|x|1002|ad1.png");
        assertEquals("8", shadowOf(onlyNotification().contentIntent).getSavedIntent().getStringExtra("board_id"));
    }

    @Test
    public void unreadCountPushBroadcastsTheBadge() {
        // The number is in the store before the push so it is present when the service runs.
        SettingsStore.getInstance(app).putString("phone_number", "01023456789");

        push("PushAlarm_UnRead_Count");

        Intent badge = null;
        // The loop keeps the last matching broadcast, so if several badge updates were sent, the
        // latest one is checked.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())) {
                badge = intent;
            }
        }
        assertNotNull(badge);
        // The default of -1 makes a missing extra fail rather than read as zero.
        assertEquals(2, badge.getIntExtra("badge_count", -1));
        assertEquals(app.getPackageName(), badge.getStringExtra("badge_count_package_name"));
    }

    @Test
    public void vibrateTimesPushSchedulesTheAlarmsAgain() {
        // The number is set on the telephony shadow before the push rather than in the settings
        // store.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01023456789");

        push("자동진동전환시간갱신");

        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Only the first scheduled alarm is inspected; it must target BroadcastReceiver_Alarm and
        // carry the "자동진동전환" extra.
        assertFalse(alarms.isEmpty());
        Intent alarm = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(BroadcastReceiver_Alarm.class.getName(), alarm.getComponent().getClassName());
        assertNotNull(alarm.getStringExtra("자동진동전환"));
    }

    @Test
    public void menuRightsPushResetsTheMainWebViewSession() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting until the start's own page load is done means the last loaded URL afterwards can
        // only come from the push.
        Host.settle(1500); // the start's background work, which ends by loading the first page
        push("교인용앱메뉴권한변경");
        // The push reaches the running activity's WebView as a javascript: URL load.
        assertEquals("javascript:JS_believer_mode_menu_session_reset()", shadowOf(main.webView).getLastLoadedUrl());
    }

    @Test
    public void testAndCertificationPushesNotify() {
        // A test push carries only text, with no rownum, and opens MainActivity itself.
        push("TEST-PUSH|%ED%85%8C%EC%8A%A4%ED%8A%B8");
        Notification n = onlyNotification();
        assertEquals("하늘빛 푸시알림 테스트", title(n));
        assertEquals("테스트", text(n));
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        notificationManager.cancelAll();
        // The certification number is the only field; it is passed to the opened view as the "msg"
        // extra.
        push("본인인증번호-PUSH|482913");
        Intent open = shadowOf(onlyNotification().contentIntent).getSavedIntent();
        assertEquals(MainActivity_PushCertification_View.class.getName(), open.getComponent().getClassName());
        assertEquals("하늘빛 본인인증", open.getStringExtra("Title"));
        assertEquals("482913", open.getStringExtra("msg"));
    }

    @Test
    public void callerNumberPushFetchesAndStoresTheCallerInfoSettings() throws Exception {
        // The first thing this process handles.
        push("발신자번호표시_변경|Y|N|" + AesCipher.encrypt("01011112222").replace("\n", ""));

        // Both switches are expected to be on even though the payload carries Y and N, so the
        // stored values come from what the service fetches, not straight from the payload fields.
        SettingsStore store = SettingsStore.getInstance(app);
        assertEquals("on", store.getString("발신자정보표시_교역자전체_On_Off"));
        assertEquals("pastor_kim", store.getString("발신자정보표시_교역자앱_user_id"));
        assertEquals("on", store.getString("발신자정보표시_교인전체_On_Off"));
        assertEquals("B1001", store.getString("발신자정보표시_교인앱_believer_id"));
    }

    @Test
    public void otherKindsGetTheGenericNotificationAndBadPayloadsOnlyLog() {
        // The generic kind gets a fixed title; '+' in the text field decodes to a space.
        push("공지|hello+world");
        Notification n = onlyNotification();
        assertEquals("하늘빛 푸시알림", title(n));
        assertEquals("hello world", text(n));

        notificationManager.cancelAll();
        // A null message means no "message" extra at all; neither this nor a kind with no text
        // field may notify, and push still returns because the service stops itself.
        push(null);
        push("공지");
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

    @Test
    public void offSuppressesEveryNotificationAndEmptyOnlyThoseOfSendNotification() throws Exception {
        // With "off", every notification is suppressed, including the alarm's start notification,
        // but arrivals are still reported.
        MainActivity.pushAlarmOnOff = "off";
        push("SMS-PUSH|1|a");
        push("광고-PUSH|7|a|1002|ad1.png|4");
        push("TEST-PUSH|a");
        push("공지|a");
        alarmStarts();
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
        // The arrival is recorded all the same.
        assertArrived("1");
        assertArrived("4");

        // With an empty switch, test, generic and alarm notifications are suppressed, while SMS
        // and advert pushes still notify.
        MainActivity.pushAlarmOnOff = "";
        push("TEST-PUSH|a");
        push("공지|a");
        alarmStarts();
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
        push("SMS-PUSH|1|a");
        assertEquals("하늘빛 교회관리 SMS/푸시알람", title(onlyNotification()));
        notificationManager.cancelAll();
        push("광고-PUSH|7|a|1002|ad1.png|4");
        assertEquals("하늘빛 광고", title(onlyNotification()));

        MainActivity.pushAlarmOnOff = "on";
        notificationManager.cancelAll();
        alarmStarts();
        assertEquals("예배/집회 시간입니다.", title(onlyNotification()));
    }

    /** Delivers a push as Firebase does and waits until the service has handled it. */
    private FCMIntentService push(String message) {
        // The action Firebase uses to deliver a message to a messaging service.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        if (message != null) {
            intent.putExtra("message", message);
        }
        // create() runs onCreate first; startCommand then passes flags 0 and start id 1.
        ServiceController<FCMIntentService> controller = Robolectric.buildService(FCMIntentService.class, intent).create();
        FCMIntentService service = controller.get();
        controller.startCommand(0, 1);
        // The service finishes its work off the calling path, so stopping itself is the only
        // completion signal the test has.
        await(() -> shadowOf(service).isStoppedBySelf());
        // A final idle runs anything the service posted just before it stopped.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** The start-of-service alarm, whose notification goes through sendNotificationFromContext. */
    private void alarmStarts() {
        // onReceive is called directly with the "시작" extra rather than firing a real alarm.
        new BroadcastReceiver_Alarm().onReceive(app, new Intent(app, BroadcastReceiver_Alarm.class).putExtra("자동진동전환", "시작"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertArrived(String rownum) throws Exception {
        JSONArray pushes = server.server.data.getJSONArray("pushes");
        for (int i = 0; i < pushes.length(); i++) {
            JSONObject push = pushes.getJSONObject(i);
            if (push.getString("rownum").equals(rownum)) {
                // A recorded push with an empty arrival time counts as not arrived.
                assertFalse("arrival of " + rownum, push.getString("도착시간").isEmpty());
                return;
            }
        }
        // No entry with this rownum means the arrival was never reported.
        throw new AssertionError("no push " + rownum);
    }

    private Notification onlyNotification() {
        List<Notification> all = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static String title(Notification n) {
        // String.valueOf turns a missing extra into "null", so assertEquals fails with a message
        // instead of a NullPointerException.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static String template(Notification n) {
        return String.valueOf(n.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    private static void await(BooleanSupplier done) {
        // A ten-second deadline; the assertTrue inside the loop fails the test once it passes.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round drains the main looper, so main-thread callbacks the service waits on can
            // run before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
