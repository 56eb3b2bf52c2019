/*
 * Tests caller information on incoming calls through both receiver and service pairs. Phone-state
 * broadcasts make each receiver register a call-state listener, which starts CallingService with
 * the caller's number without dashes. CallingService looks the number up off the main thread,
 * shows a draggable overlay popup sized by the returned rows and hides it after the call ends. The
 * toast service instead shows the first row as repeated toasts. Static call and popup states
 * persist across tests in one process, so setUp resets them and the SettingsStore singleton.
 * Lookup threads and photo loads are awaited with bounds before asserting.
 */
package net.drabetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.alarm.AlarmCallingTimerTask;
import app.alarm.SettingsStore;
import net.drabetia.mobile.R;

/**
 * Issue 9: caller information on an incoming call. The app does this only below Android P, so the
 * tests of that path report SDK 27 through Build.VERSION.SDK_INT, as an older phone would.
 */
@RunWith(RobolectricTestRunner.class)
public class CallerInfoTest {
    /**
     * The platform line separator, which the expected row text uses between its labelled lines.
     */
    private static final String NL = System.getProperty("line.separator");

    @Rule
    public final ServerRule server = new ServerRule();

    private Application app;
    private TelephonyManager telephony;
    /**
     * Captured at construction, so restoreSdk can put back whatever belowP changed.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        telephony = app.getSystemService(TelephonyManager.class);
        // Gives every lookup a device number; the last toast test overrides it.
        shadowOf(telephony).setLine1Number("+821011112222"); // 김목자, in both churches
        // Overlay drawing is allowed by default; one test revokes it to check that no popup
        // appears.
        ShadowSettings.setCanDrawOverlays(true);
        // Clearing the singleton makes getInstance build a new SettingsStore in each test.
        SettingsStore.instance = null;
        // These statics are shared by the receivers and services and outlive a test, so each
        // starts from display on, no known phone state, no call and popup closed.
        MainActivity.callerInfoDisplayOnOff = "on";
        IncomingCallBroadcastReceiver.currentState = null;
        IncomingCallBroadcastReceiver.lastState = null;
        IncomingCallBroadcastReceiver_version_toast_20230806.phoneState = null;
        IncomingCallBroadcastReceiver_version_toast_20230806.lastState = null;
        CallingService.callState = "전화끊김";
        CallingService.popupState = "닫힘";
        CallingService_version_toast_20230806.callStatus = "전화끊김";
        CallingService_version_toast_20230806.popupStatus = "닫힘";
    }

    @After
    public void restoreSdk() {
        // Runs after every test, because a static field set by reflection would otherwise leak
        // into later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private static void belowP() {
        // O_MR1 is API 27, the last level before P, so the pre-P caller path runs.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O_MR1);
    }

    @Test
    public void ringingBroadcastStartsCallingServiceWithTheCallersNumber() {
        belowP();
        // Set before the broadcast so the state the receivers read matches ringing.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "010-2345-6789");
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(Looper.getMainLooper()).idle();
        // Android tells a listener the current state after it is registered (Robolectric already
        // did so inside listen(), before the receivers read the broadcast's state).
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "010-2345-6789");

        // One start from each receiver kind, both with the dashes of 010-2345-6789 removed.
        assertEquals(List.of("01023456789", "01023456789"), startedCallNumbers());
    }

    @Test
    public void aLaterCallIsTakenUpOnceNotOncePerEarlierBroadcast() {
        belowP();
        // Ringing, idle, then ringing again, each handled by fresh receivers of both kinds.
        for (String state : List.of(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.EXTRA_STATE_RINGING)) {
            boolean idle = state.equals(TelephonyManager.EXTRA_STATE_IDLE);
            shadowOf(telephony).setCallState(idle ? TelephonyManager.CALL_STATE_IDLE : TelephonyManager.CALL_STATE_RINGING, "010-2345-6789");
            // Android makes a new receiver of the manifest for each broadcast.
            new IncomingCallBroadcastReceiver().onReceive(app, phoneState(state));
            new IncomingCallBroadcastReceiver_version_toast_20230806().onReceive(app, phoneState(state));
        }
        // Drains the starts the broadcasts made themselves, so the final assert counts only what
        // the last state change starts.
        startedCallNumbers(); // what the broadcasts started before their listeners were told the state
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "010-2345-6789");

        // Still two starts, one per receiver kind. Listeners left from the earlier broadcasts must
        // not start the service again.
        assertEquals(List.of("01023456789", "01023456789"), startedCallNumbers());
    }

    @Test
    public void onPAndLaterTheReceiversOnlyLog() {
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "010-2345-6789");
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(telephony).getListener());
        assertNull(shadowOf(telephony).getLastTelephonyCallback());
        assertTrue(startedCallNumbers().isEmpty());
    }

    @Test
    public void callerInfoSettingsDecideWhetherThePopupIsAskedFor() {
        List<String> shown = List.of("01023456789", "01023456789");
        List<String> none = List.of();
        int ringing = TelephonyManager.CALL_STATE_RINGING;
        String ringingState = TelephonyManager.EXTRA_STATE_RINGING;

        settings("", "", "", ""); // nothing stored counts as on
        assertEquals(shown, decide(ringing, "010-2345-6789", ringingState));
        // Arguments are the pastor switch, the member switch, the pastor user id and the believer
        // id. With both switches off, nothing shows.
        settings("off", "off", "", "");
        assertEquals(none, decide(ringing, "010-2345-6789", ringingState));
        // A pastor id alone under off/on shows nothing, a believer id alone under on/off shows
        // nothing, and both ids under off/on show the popup.
        settings("off", "on", "pastor_kim", "");
        assertEquals(none, decide(ringing, "010-2345-6789", ringingState));
        settings("on", "off", "", "B1001");
        assertEquals(none, decide(ringing, "010-2345-6789", ringingState));
        settings("off", "on", "pastor_kim", "B1001");
        assertEquals(shown, decide(ringing, "010-2345-6789", ringingState));

        settings("on", "on", "", "");
        // The app-wide switch off overrides settings that would otherwise show the popup.
        MainActivity.callerInfoDisplayOnOff = "off";
        assertEquals(none, decide(ringing, "010-2345-6789", ringingState));
        MainActivity.callerInfoDisplayOnOff = "on";

        // An idle state, or an empty number, still starts each service once, but with an empty
        // call_number, which ends a call.
        assertEquals(List.of("", ""), decide(TelephonyManager.CALL_STATE_IDLE, "010-2345-6789", TelephonyManager.EXTRA_STATE_IDLE));
        assertEquals(List.of("", ""), decide(ringing, "", ringingState));
    }

    @Test
    public void callingServiceShowsTheCallersRowsFromTheServer() {
        belowP();
        CallingService service = startCallingService("01023456789");

        // The service runs in the foreground on the services' channel before the popup shows.
        assertEquals("net.drabetia.mobile", shadowOf(service).getLastForegroundNotification().getChannelId());
        assertTrue(service.popupView.isAttachedToWindow());
        assertEquals("열림", CallingService.popupState);
        // Two rows give a popup height of 1100; the one-row case below gives 700.
        assertEquals(1100, service.layoutParams.height);
        assertEquals(1f, service.layoutParams.alpha, 0f);
        assertEquals("걸려온번호 : 01023456789", service.callNumberText.getText().toString());

        GridView grid = service.popupView.findViewById(R.id.Gridview_believer_info);
        ListAdapter adapter = grid.getAdapter();
        assertEquals(2, adapter.getCount());
        View first = adapter.getView(0, null, grid);
        // Each row is four labelled lines joined with NL, and a row without a district shows a
        // placeholder.
        assertEquals("교회 : 새빛교회" + NL + "성명 : 이은혜" + NL + "교구 : 1교구 2구역" + NL + "직분 : 집사", textOf(first, R.id.txtbeliever_info));
        assertEquals("교회 : 하늘빛교회" + NL + "성명 : 이은혜" + NL + "교구 : (미지정)" + NL + "직분 : 권사",
                textOf(adapter.getView(1, null, grid), R.id.txtbeliever_info));
        // Only the first row's photo is awaited, which proves the image load reaches a row's view.
        awaitPhoto(first.findViewById(R.id.imageview_photo));
        // The grid hands a row's view back for another row when it scrolls.
        assertEquals(textOf(adapter.getView(1, null, grid), R.id.txtbeliever_info), textOf(adapter.getView(1, first, grid), R.id.txtbeliever_info));
    }

    @Test
    public void popupSizesByRowsClosesMovesAndHidesAfterTheCallEnds() {
        belowP();
        CallingService service = startCallingService("01034567890"); // one row: 박운전 of 새빛교회
        assertEquals(700, service.layoutParams.height);

        int x = service.layoutParams.x;
        int y = service.layoutParams.y;
        long now = SystemClock.uptimeMillis();
        // by its title line (the grid below takes its own touches)
        service.popupView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        service.popupView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 60, 80, 0));
        assertEquals(x + 40, service.layoutParams.x);
        assertEquals(y + 60, service.layoutParams.y);

        // Closing hides the popup and also ends the service's foreground state.
        service.popupView.findViewById(R.id.btn_close).performClick();
        assertHidden(service);
        assertTrue(shadowOf(service).isForegroundStopped());

        service = startCallingService("01034567890");
        assertEquals("열림", CallingService.popupState);
        CallingService.callState = "전화끊김"; // as the start for the ended call leaves it
        // the first tick after the call moves the count to 57, three more reach 60
        AlarmCallingTimerTask tick = new AlarmCallingTimerTask(service, 1);
        for (int i = 0; i < 4; i++) {
            tick.run();
        }
        assertHidden(service);
        assertNull(service.pollTimer);
    }

    @Test
    public void noPopupWithoutRowsAfterAFailedLookupOrWithoutOverlayPermission() throws Exception {
        belowP();
        // A number with no rows on the server never shows the popup.
        assertHidden(startCallingService("01099999999"));

        CallingService service = startCallingService("01023456789");
        Intent ended = callNumber("");
        // Start ids 2 and 3 follow the ringing start's 1, one per receiver reporting the end.
        service.onStartCommand(ended, 0, 2); // the call ended: both receivers say so
        service.onStartCommand(ended, 0, 3);
        assertHidden(service);
        assertEquals("전화끊김", CallingService.callState);

        // With the server stopped the lookup fails, and the popup stays hidden.
        server.server.stop();
        assertHidden(startCallingService("01023456789"));

        // Without overlay permission the service never enters the foreground and never attaches
        // popupView to a window.
        ShadowSettings.setCanDrawOverlays(false);
        service = Robolectric.buildService(CallingService.class, callNumber("01023456789")).create().startCommand(0, 1).get();
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertNull(service.popupView.getParent());
    }

    @Test
    public void aStartWithoutACallNumberEndsTheCall() {
        belowP();
        CallingService service = startCallingService("01023456789");
        // An intent with no call_number extra at all ends the call, just as an empty one does.
        service.onStartCommand(new Intent(app, CallingService.class), 0, 2);
        assertHidden(service);
        assertEquals("전화끊김", CallingService.callState);

        CallingService_version_toast_20230806.callStatus = "전화옴"; // as the ringing start left it
        Robolectric.buildService(CallingService_version_toast_20230806.class, new Intent(app, CallingService_version_toast_20230806.class))
                .create().startCommand(0, 1);
        assertEquals("전화끊김", CallingService_version_toast_20230806.callStatus);
    }

    @Test
    public void theLookupsWaitForTheServerOffTheMainThread() throws Exception {
        belowP();
        URL url = new URL(server.server.url());
        // While this connection is held the lookups cannot finish. Both popups still closed right
        // after start therefore shows the start returned before its lookup did.
        Socket busy = new Socket(url.getHost(), url.getPort()); // the stand-in answers one request at a time
        ScheduledExecutorService release = Executors.newSingleThreadScheduledExecutor();
        // Releases the connection after five seconds regardless, so a lookup blocking the main
        // thread cannot hang the test.
        release.schedule(() -> { busy.close(); return null; }, 5, TimeUnit.SECONDS); // else a lookup on the main thread waits on
        Set<Thread> before = threads();
        CallingService popup = Robolectric.buildService(CallingService.class, callNumber("01023456789")).create().startCommand(0, 1).get();
        CallingService_version_toast_20230806 toast = Robolectric.buildService(CallingService_version_toast_20230806.class,
                callNumber("01023456789")).create().startCommand(0, 1).get();
        assertEquals("닫힘", CallingService.popupState);
        assertEquals("닫힘", CallingService_version_toast_20230806.popupStatus);

        // Freeing the connection lets the lookups complete; awaitLookups then joins them and runs
        // the UI work they posted.
        busy.close();
        release.shutdownNow();
        awaitLookups(before);
        // Cancelled so the timers stop ticking into later tests.
        popup.pollTimer.cancel();
        toast.timer.cancel();
        assertEquals("열림", CallingService.popupState);
        assertEquals(1100, popup.layoutParams.height);
        assertEquals("열림", CallingService_version_toast_20230806.popupStatus);
    }

    @Test
    public void theToastShowsThePhotoOfTheRowItShows() {
        // 김목자 shares both churches with 이은혜: two rows, 새빛교회's (with a photo) first
        Set<Thread> before = threads();
        CallingService_version_toast_20230806 service = Robolectric.buildService(CallingService_version_toast_20230806.class,
                callNumber("01023456789")).create().startCommand(0, 1).get();
        awaitLookups(before);
        service.timer.cancel();

        View layout = ShadowToast.getLatestToast().getView();
        assertEquals("교회 : 새빛교회" + NL + "성명 : 이은혜" + NL + "교구 : 1교구 2구역" + NL + "직분 : 집사", textOf(layout, R.id.txtbeliever_info));
        ImageView photo = layout.findViewById(R.id.imageview_photo);
        awaitPhoto(photo);
        assertNotNull(((BitmapDrawable) photo.getDrawable()).getBitmap());
    }

    @Test
    public void toastServiceShowsTheCallerFiveTimesAndStopsPollingAfterTheCall() {
        // Only the device number changes; the looked-up caller number is the same, so the toast
        // still shows that caller's first row.
        shadowOf(telephony).setLine1Number("+821034567890"); // 박운전, in 새빛교회 only
        ServiceController<CallingService_version_toast_20230806> controller =
                Robolectric.buildService(CallingService_version_toast_20230806.class, callNumber("01023456789"));
        Set<Thread> before = threads();
        CallingService_version_toast_20230806 service = controller.create().startCommand(0, 1).get();
        awaitLookups(before);
        service.timer.cancel(); // its ticks are run below, one by one

        assertEquals("net.drabetia.mobile", shadowOf(service).getLastForegroundNotification().getChannelId());
        // A service has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        Intent activity = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), activity.getComponent().getClassName());
        assertTrue((activity.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(1, ShadowToast.shownToastCount());
        // Four seconds of main-looper time take the count from one toast to five.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(5, ShadowToast.shownToastCount());

        View layout = ShadowToast.getLatestToast().getView();
        assertEquals("예시 앱", textOf(layout, R.id.txtapp_name));
        assertEquals("01023456789", textOf(layout, R.id.txtcall_number));
        assertEquals("교회 : 새빛교회" + NL + "성명 : 이은혜" + NL + "교구 : 1교구 2구역" + NL + "직분 : 집사", textOf(layout, R.id.txtbeliever_info));
        awaitPhoto(layout.findViewById(R.id.imageview_photo));

        // An empty call_number under start id 2 ends the call. Four ticks of kind 2 must then null
        // timer and end the foreground state.
        controller.withIntent(callNumber("")).startCommand(0, 2);
        AlarmCallingTimerTask tick = new AlarmCallingTimerTask(service, 2);
        for (int i = 0; i < 4; i++) {
            tick.run();
        }
        assertNull(service.timer);
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    // ---- helpers

    private static Intent phoneState(String state) {
        // The broadcast carries the dashed number, which the services must receive without dashes.
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "010-2345-6789");
    }

    private Intent callNumber(String number) {
        // An empty number marks the end of a call for both services.
        return new Intent(app, CallingService.class).putExtra("call_number", number);
    }

    /** Starts CallingService for a ringing call, as the receivers do, lets its lookup answer and stops its polling thread. */
    private CallingService startCallingService(String number) {
        Set<Thread> before = threads();
        CallingService service = Robolectric.buildService(CallingService.class, callNumber(number)).create().startCommand(0, 1).get();
        awaitLookups(before);
        // pollTimer can be null, as after the popup is hidden, so the cancel is guarded.
        if (service.pollTimer != null) {
            service.pollTimer.cancel(); // its ticks are run by the tests
        }
        return service;
    }

    private static void assertHidden(CallingService service) {
        // Hidden means all three things at once: the static state closed, the view detached from
        // any window and full transparency.
        assertEquals("닫힘", CallingService.popupState);
        assertNull(service.popupView.getParent());
        assertEquals(0f, service.layoutParams.alpha, 0f);
    }

    /** The call_number of each CallingService start, in order. */
    private List<String> startedCallNumbers() {
        List<String> numbers = new ArrayList<>();
        Intent intent;
        // Drains every started-service intent and keeps CallingService ones, so each call sees
        // only the starts since the previous one.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(CallingService.class.getName())) {
                numbers.add(intent.getStringExtra("call_number"));
            }
        }
        return numbers;
    }

    private void settings(String pastorsOnOff, String membersOnOff, String pastorUserId, String believerId) {
        SettingsStore settings = SettingsStore.getInstance(app);
        settings.putString("발신자정보표시_교역자전체_On_Off", pastorsOnOff);
        settings.putString("발신자정보표시_교인전체_On_Off", membersOnOff);
        settings.putString("발신자정보표시_교역자앱_user_id", pastorUserId);
        settings.putString("발신자정보표시_교인앱_believer_id", believerId);
    }

    /** What each receiver's call-state listener starts when told of a state after its broadcast. */
    private List<String> decide(int state, String number, String broadcastState) {
        shadowOf(telephony).setCallState(state, number);
        IncomingCallBroadcastReceiver first = new IncomingCallBroadcastReceiver();
        first.context = app;
        first.telephony = telephony;
        IncomingCallBroadcastReceiver.currentState = broadcastState;
        first.phoneListener.onCallStateChanged(state, number);

        IncomingCallBroadcastReceiver_version_toast_20230806 second = new IncomingCallBroadcastReceiver_version_toast_20230806();
        second.context = app;
        second.telephonyManager = telephony;
        IncomingCallBroadcastReceiver_version_toast_20230806.phoneState = broadcastState;
        second.phoneStateListener.onCallStateChanged(state, number);
        return startedCallNumbers();
    }

    private static Set<Thread> threads() {
        // A snapshot of live threads, used to tell which threads a start created.
        return Thread.getAllStackTraces().keySet();
    }

    /** Waits (bounded) for the lookup threads started since before, then runs what they posted. */
    private static void awaitLookups(Set<Thread> before) {
        for (Thread thread : threads()) {
            // Only new threads with the default Thread- name are joined, which is how lookup
            // threads are picked out. Each wait is capped at ten seconds.
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                try {
                    thread.join(10000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // After the joins, idling runs the UI updates the lookups posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String textOf(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits (bounded) for imaging.ImageLoadTask to fetch the member photo and show it. */
    private static void awaitPhoto(ImageView photo) {
        // Up to 100 rounds of Host.settle(50), stopping as soon as a drawable is set.
        for (int i = 0; i < 100 && photo.getDrawable() == null; i++) {
            Host.settle(50);
        }
        assertNotNull(photo.getDrawable());
    }
}
