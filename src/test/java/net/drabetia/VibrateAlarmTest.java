/*
 * Runs AlarmHATT and its alarm receiver under Robolectric against the church server that
 * ServerRule starts. It checks what they schedule against expectations the test works out itself
 * from the server's members and meetings data. Each test resets the static state and points
 * AlarmHATT's static activity at the server. It then drives scheduleAlarms, the service lifecycle,
 * timer ticks or broadcasts, and reads back the shadow AlarmManager, AudioManager, toasts and
 * notifications. Alarms are keyed by request code: a meeting's start alarm takes an even code and
 * its end alarm the next odd one, in the order meetings() lists the meetings.
 */
package net.drabetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import app.alarm.AlarmCallingTimerTask;
import app.alarm.InstanceHolder;
import app.alarm.SettingsStore;

/** Issue 8: vibrate mode during the member's services and meetings (AlarmHATT, BroadcastReceiver_Alarm). */
@RunWith(RobolectricTestRunner.class)
public class VibrateAlarmTest {
    @Rule
    public final ServerRule server = new ServerRule();

    private Application app;
    private AlarmManager alarmManager;
    private AudioManager audio;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        alarmManager = app.getSystemService(AlarmManager.class);
        audio = app.getSystemService(AudioManager.class);
        // The ringer starts at normal, so each test can see the switch to vibrate and the restore
        // that follows.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // These statics are not reset between tests on their own, so every test sets them to the
        // same starting values here.
        InstanceHolder.instance = null;
        SettingsStore.instance = null;
        MainActivity.pushAlarmOnOff = "on";
        // AlarmHATT's MainActivity is static: it read the server URL when the class was first loaded.
        Field baseUrl = MainActivity.class.getDeclaredField("baseUrl");
        baseUrl.setAccessible(true);
        // Rewritten before every test so that the static activity always names the server of the
        // running test, which the rule starts anew each time.
        baseUrl.set(AlarmHATT.mainActivity, server.server.url() + "/m_v3.0/");
    }

    @Test
    public void schedulesVibrateAndRestoreAlarmsForEachMeetingOfTheMember() throws Exception {
        // The +82 prefix is stripped, so the member matched is 01023456789.
        sim("+821023456789");
        // Silent rather than normal, so the end alarm's saved ringer mode shows it records the
        // mode at scheduling time.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);

        new AlarmHATT(app).scheduleAlarms("");

        List<long[]> meetings = meetings("01023456789");
        assertTrue(meetings.size() > 0);
        assertEquals(meetings.size(), InstanceHolder.getInstance().count);
        Map<Integer, ScheduledAlarm> alarms = alarms();
        // Two alarms per meeting: three meetings, for example, give start alarms at codes 0, 2, 4
        // and end alarms at 1, 3, 5.
        assertEquals(2 * meetings.size(), alarms.size());
        for (int i = 0; i < meetings.size(); i++) {
            ScheduledAlarm start = alarms.get(2 * i);
            ScheduledAlarm end = alarms.get(2 * i + 1);
            assertEquals(AlarmManager.RTC_WAKEUP, start.type);
            assertEquals(meetings.get(i)[0], start.triggerAtTime);
            assertEquals("시작", intentOf(start).getStringExtra("자동진동전환"));
            assertEquals(meetings.get(i)[1], end.triggerAtTime);
            assertEquals("종료", intentOf(end).getStringExtra("자동진동전환"));
            // The end alarm carries the ringer mode in force when it was scheduled; the end
            // broadcast restores that mode.
            assertEquals(AudioManager.RINGER_MODE_SILENT, intentOf(end).getIntExtra("Phone_Setting_RingerMode", -1));
        }
    }

    @Test
    public void aSecondListOnTheSameInstanceReplacesTheFirst() throws Exception {
        sim("+821034567890");
        AlarmHATT alarm = new AlarmHATT(app);
        alarm.scheduleAlarms("");
        assertEquals(2 * meetings("01034567890").size(), alarms().size());
        // Makes sure the first list had more than one meeting, so any leftover alarms at codes 2
        // and up would show.
        assertTrue(alarms().size() > 2);

        // Tomorrow always falls inside the seven-day window and is never dropped as already ended
        // today, so the new list yields exactly one meeting.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Calendar numbers Sunday as 1, so subtracting SUNDAY indexes the weekday characters from
        // 0. A Tuesday (3) picks the third character.
        String day = String.valueOf("일월화수목금토".charAt(tomorrow.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        server.server.data.put("meetings", new JSONArray().put(meeting(day, "09:00", "10:00")));
        alarm.scheduleAlarms("");
        assertEquals(1, InstanceHolder.getInstance().count);
        // Only codes 0 and 1 remain, so the alarms set from the first list at higher codes have
        // been cancelled.
        assertEquals(new HashSet<>(List.of(0, 1)), alarms().keySet());
    }

    @Test
    public void phoneNumberFromFieldElseSimElseSettingWithCountryPrefixRemoved() throws Exception {
        // Each number belongs to a member of one church: 1001 has three meetings a week, 1002 six.
        String[][] cases = {
                {"01034567890", "01034567890"}, {"+821034567890", "01034567890"}, {"+8601045678901", "01045678901"},
                {"+101034567890", "01034567890"}, {"101045678901", "01045678901"}};
        // Each case sets phoneNumber directly. The expected number drops a leading +82, +86 or +1,
        // or a bare leading 1 as in the last case.
        for (String[] c : cases) {
            // No run can leave a count of -1, so a count left over from the previous case cannot
            // pass the check.
            InstanceHolder.getInstance().count = -1;
            AlarmHATT alarm = new AlarmHATT(app);
            alarm.phoneNumber = c[0];
            alarm.scheduleAlarms("");
            // The input number serves as the failure message and names the case that broke.
            assertEquals(c[0], meetings(c[1]).size(), InstanceHolder.getInstance().count);
        }

        // With no number set on the field, the SIM number is used, here with +82 to strip.
        sim("+821045678901");
        InstanceHolder.getInstance().count = -1;
        new AlarmHATT(app).scheduleAlarms("");
        assertEquals(meetings("01045678901").size(), InstanceHolder.getInstance().count);

        // No SIM number, in a fresh process (boot, an alarm): the number saved at sign-in.
        sim(null);
        SettingsStore.getInstance(app).putString("phone_number", "01034567890");
        // Cleared after the write so the next run gets the store again rather than reusing the
        // object just written to.
        SettingsStore.instance = null;
        InstanceHolder.getInstance().count = -1;
        new AlarmHATT(app).scheduleAlarms("");
        assertEquals(meetings("01034567890").size(), InstanceHolder.getInstance().count);

        // A SIM number the formatter cannot read: the saved number too.
        sim("0");
        InstanceHolder.getInstance().count = -1;
        new AlarmHATT(app).scheduleAlarms("");
        assertEquals(meetings("01034567890").size(), InstanceHolder.getInstance().count);
    }

    @Test
    public void noMeetingsScheduleNothingAndAMalformedRowStopsTheRest() throws Exception {
        // Starting from 5 shows that a number with no meetings sets the count to 0 instead of
        // leaving it.
        InstanceHolder.getInstance().count = 5;
        AlarmHATT alarm = new AlarmHATT(app);
        alarm.phoneNumber = "01099999999";
        alarm.scheduleAlarms("");
        assertEquals(0, InstanceHolder.getInstance().count);
        assertTrue(alarms().isEmpty());

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        String day = String.valueOf("일월화수목금토".charAt(tomorrow.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        JSONArray meetings = new JSONArray()
                .put(meeting(day, "09:00", "10:00")).put(meeting(day, "9:30", "10:30")).put(meeting(day, "11:00", "12:00"));
        server.server.data.put("meetings", meetings);
        alarm = new AlarmHATT(app);
        alarm.phoneNumber = "01034567890";
        alarm.scheduleAlarms("");
        assertEquals(3, InstanceHolder.getInstance().count);
        assertEquals(new HashSet<>(List.of(0, 1)), alarms().keySet());
    }

    @Test
    public void serviceRunsInTheForegroundTicksAndAsksForItsRestart() {
        ServiceController<AlarmHATT> controller = Robolectric.buildService(AlarmHATT.class, new Intent(app, AlarmHATT.class));
        AlarmHATT service = controller.create().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Creating the service is enough to put it in the foreground with notification 1008, on a
        // channel it has registered.
        assertEquals(1008, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("net.drabetia.mobile", notification.getChannelId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("net.drabetia.mobile"));

        controller.startCommand(0, 1);
        Timer first = service.timer;
        controller.startCommand(0, 2); // a later start: its timer replaces the first
        // java.util.Timer throws IllegalStateException when asked to schedule on a cancelled
        // timer, so this proves the second start cancelled the first timer.
        assertThrows(IllegalStateException.class, () -> first.schedule(new AlarmCallingTimerTask(service, 0), 3000));
        assertNotNull(service.timer);
        service.timer.cancel(); // its ticks are run below, one by one

        InstanceHolder.getInstance().count = 2;
        AlarmCallingTimerTask tick = new AlarmCallingTimerTask(service, 0);
        // With a count of 2, the service stays in the foreground through fourteen ticks and leaves
        // it on the fifteenth.
        for (int i = 0; i < 14; i++) {
            tick.run();
        }
        assertFalse(shadowOf(service).isForegroundStopped());
        tick.run();
        assertTrue(shadowOf(service).isForegroundStopped());
        // Once the count is 0, one more tick drops the timer.
        InstanceHolder.getInstance().count = 0;
        tick.run();
        assertNull(service.timer);

        // Removing the task schedules a service restart 5 seconds ahead on the elapsed-time clock.
        // Robolectric's clock stands still here, so the trigger equals now plus 5000 exactly.
        service.onTaskRemoved(new Intent());
        ScheduledAlarm restart = shadowOf(alarmManager).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, restart.type);
        assertEquals(SystemClock.elapsedRealtime() + 5000, restart.triggerAtTime);
        // A service intent, not a broadcast, so alarms() leaves it out.
        assertTrue(shadowOf(restart.operation).isServiceIntent());
        assertEquals(AlarmHATT.class.getName(), intentOf(restart).getComponent().getClassName());
    }

    @Test
    public void startAlarmSwitchesToVibrateAndEndAlarmRestoresTheRingerAndSchedulesAgain() throws Exception {
        sim("+821034567890");
        new AlarmHATT(app).scheduleAlarms("");
        Map<Integer, ScheduledAlarm> alarms = alarms();
        ScheduledAlarm start = alarms.get(0);
        ScheduledAlarm end = alarms.get(1);
        // Cleared so that any alarm or started service seen next can only come from the
        // broadcasts.
        clearAlarms();
        shadowOf(app).clearStartedServices();

        // Fires the start alarm's PendingIntent; idling the main looper then runs the receiver.
        start.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals("예배/집회 시간이 되어 진동으로 자동 전환합니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("예배/집회 시간입니다.", lastNotificationTitle());
        assertEquals(AlarmHATT.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The start broadcast schedules nothing.
        assertTrue(alarms().isEmpty());

        end.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Back to normal, the mode in force when this test scheduled the end alarm.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals("예배/집회 시간이 끝나 벨소리 상태를 이전 상태로 되돌립니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("예배/집회 시간이 끝났습니다.", lastNotificationTitle());
        assertEquals(AlarmHATT.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The end broadcast schedules the full seven-day set again.
        assertEquals(2 * meetings("01034567890").size(), alarms().size());
    }

    @Test
    public void bootSchedulesTheAlarmsAgainAfterThreeSeconds() throws Exception {
        sim("+821034567890");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Just short of three seconds, the service has started but no alarms exist yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(alarms().isEmpty());
        assertEquals(AlarmHATT.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The last 100 ms reaches three seconds, and the alarms appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2 * meetings("01034567890").size(), alarms().size());
    }

    @Test
    public void restartBroadcastWithTheResetFlagOnlyClearsTheFlag() {
        AlarmHATT service = Robolectric.buildService(AlarmHATT.class).create().get();
        InstanceHolder.getInstance().autoVibrateReset = "N"; // as an earlier restart left it
        // onDestroy sets the flag to Y and broadcasts the receiver's action; idling the looper
        // delivers that broadcast.
        service.onDestroy();
        assertEquals("Y", InstanceHolder.getInstance().autoVibrateReset);
        assertEquals(".BroadcastReceiver_Alarm", shadowOf(app).getBroadcastIntents().get(0).getAction());
        shadowOf(Looper.getMainLooper()).idle();
        // Finding Y, the receiver only resets the flag to N. No ringer change, toast, notification
        // or alarm follows.
        assertEquals("N", InstanceHolder.getInstance().autoVibrateReset);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertTrue(alarms().isEmpty());
    }

    // ---- helpers

    private void sim(String number) {
        // A null number leaves the SIM without one.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(number);
    }

    private static Intent intentOf(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /** The scheduled BroadcastReceiver_Alarm alarms by request code. */
    private Map<Integer, ScheduledAlarm> alarms() {
        // A TreeMap orders the alarms by request code. Only broadcast alarms are kept, which
        // leaves out the service restart alarm.
        Map<Integer, ScheduledAlarm> alarms = new TreeMap<>();
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).isBroadcastIntent()) {
                // put returns null unless a code repeats, so two alarms sharing a code fail the
                // test.
                assertNull(alarms.put(shadowOf(alarm.operation).getRequestCode(), alarm));
            }
        }
        return alarms;
    }

    private void clearAlarms() {
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
    }

    private String lastNotificationTitle() {
        List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Takes the most recently posted notification; with none posted, get(-1) throws.
        return all.get(all.size() - 1).extras.getString(Notification.EXTRA_TITLE);
    }

    private static JSONObject meeting(String day, String start, String end) throws Exception {
        // Every row is for church 1001, so only that church's members get these meetings.
        return new JSONObject().put("church_id", "1001").put("집회명", "집회").put("요일", day)
                .put("시작시간", start).put("종료시간", end);
    }

    /**
     * Start and end times of the member's meetings in church.json in the 7 days from today, today's
     * only while not yet ended, in the server's order.
     */
    private List<long[]> meetings(String phone) throws Exception {
        // Collects the churches of every member row with this phone, so a phone listed under
        // several churches gets all their meetings.
        Set<String> churches = new HashSet<>();
        JSONArray members = server.server.data.getJSONArray("members");
        for (int m = 0; m < members.length(); m++) {
            if (members.getJSONObject(m).getString("handphone").equals(phone)) {
                churches.add(members.getJSONObject(m).getString("church_id"));
            }
        }
        // Zero-padded HH:mm strings sort like times, so comparing end times to now as strings
        // drops today's ended meetings. At 14:05, an end of 14:00 is dropped and 15:00 is kept.
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        SimpleDateFormat at = new SimpleDateFormat("yyyyMMdd HH:mm");
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        JSONArray meetings = server.server.data.getJSONArray("meetings");
        List<long[]> list = new ArrayList<>();
        // Day 0 is today, and the calendar moves one day per pass, so the list runs by date and
        // then by server row order.
        for (int d = 0; d < 7; d++, calendar.add(Calendar.DATE, 1)) {
            char weekday = "일월화수목금토".charAt(calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
            for (int i = 0; i < meetings.length(); i++) {
                JSONObject row = meetings.getJSONObject(i);
                // A row's day field may hold several weekday characters; indexOf finds this day's
                // character among them.
                if (churches.contains(row.getString("church_id")) && row.getString("요일").indexOf(weekday) >= 0
                        && (d > 0 || row.getString("종료시간").compareTo(now) > 0)) {
                    String date = day.format(calendar.getTime()) + " ";
                    list.add(new long[] {at.parse(date + row.getString("시작시간")).getTime(),
                            at.parse(date + row.getString("종료시간")).getTime()});
                }
            }
        }
        return list;
    }
}
