/*
 * Fetches the day's worship and meeting times from a web service and sets two wake-up alarms for
 * each entry. The first alarm switches the phone to vibrate and the second puts the ringer mode
 * back. `scheduleAlarms` builds the request from the phone number, the call's label and the
 * current date and time. It sends the request and turns each JSON entry into a start and end
 * broadcast for `BroadcastReceiver_Alarm`. The receiver, at each end alarm, calls `scheduleAlarms`
 * again on a new instance to refresh the list. The rest of the class runs the foreground service,
 * which `BroadcastReceiver_Alarm` starts on every broadcast it receives.
 */
package net.drabetia;

import crypto.AesCipher;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;
import android.os.SystemClock;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

import net.drabetia.mobile.R;

import notifications.NotificationBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import channel.ChannelHelper;

import app.alarm.AlarmCallingTimerTask;
import app.alarm.CommonUtil;
import app.alarm.InstanceHolder;
import app.alarm.SettingsStore;

public class AlarmHATT extends Service
{
	/**
	 * These static fields are shared by every instance, so an instance made by the receiver reuses
	 * the values left by earlier calls.
	 */
	public static AlarmManager alarmManager;
	/**
	 * Holds the last intent built by `scheduleAlarms`; the cancel loop reuses it to match earlier
	 * alarms.
	 */
	public static Intent alarmIntent;
	public static PendingIntent pendingIntent;

	public Context context = null;
	public Timer timer;

	public int counter = 0; 
	/**
	 * The number of entries scheduled by the last call on this instance. The cancel loop clears
	 * that many request-code pairs, so a new instance (count 0) cancels nothing.
	 */
	public int alarmCount = 0;
	public String baseUrl;
	/**
	 * Stays plain between calls; the encrypted form is used only while the request is built.
	 */
	public String phoneNumber;
	public static final MainActivity mainActivity = new MainActivity();


	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	public void scheduleAlarms(String gubun)
	{
		// The ringer mode read here, before any alarm fires, is the mode that every end alarm of
		// this call restores.
		AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audio.getRingerMode();
		
		/// 1. 알람 매니저 얻기
		alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		/// 2. 기존 등록된 알람 삭제
		for (int i=0; i<alarmCount; i++)
		{
			if (i == 0)
			{
				Log.d("AlarmHATT", "-------------- AlarmHATT 기존 Alarm 삭제 : " + alarmCount);
			}

			// PendingIntent matching ignores extras, so the last built intent matches both start
			// and end alarms that share a request code.
			pendingIntent = PendingIntent.getBroadcast(context, (i * 2), alarmIntent, PendingIntent.FLAG_IMMUTABLE);
			alarmManager.cancel(pendingIntent);

			pendingIntent = PendingIntent.getBroadcast(context, (i * 2) + 1, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
			alarmManager.cancel(pendingIntent);
		}

		try
		{
			baseUrl = mainActivity.baseUrl;

			Log.d("AlarmHATT", "-------------- phoneNumber 1 : " + phoneNumber);

			// The number comes from the first non-empty source, in this order: the field, the SIM
			// line number, then the stored "phone_number" setting.
			if (phoneNumber == null || phoneNumber.equals(""))
			{
				/// 핸드폰 번호 얻기
				TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				phoneNumber = telephonyManager.getLine1Number();
				// An input such as "+82 10-1234-5678" is formatted for the device's country, and
				// then spaces, dashes and parentheses are removed. The result in that case is
				// "+821012345678".
				phoneNumber = phoneNumber == null || phoneNumber.equals("") ? "" : PhoneNumberUtils.formatNumber(phoneNumber, Locale.getDefault().getCountry().toString());
				// formatNumber gives null for a number it cannot read; the setting below then serves.
				if (phoneNumber == null) phoneNumber = "";
				phoneNumber = phoneNumber.replace("-", "").replace(" ", "").replace("(", "").replace(")", "");
			}
			Log.d("AlarmHATT", "-------------- phoneNumber 2 : " + phoneNumber);

			if (phoneNumber == null || phoneNumber.equals(""))
			{
				phoneNumber = SettingsStore.getInstance(context).getString("phone_number");
			}
			Log.d("AlarmHATT", "-------------- phoneNumber 3 : " + phoneNumber);
			
			/// 국가번호 +82 인 경우 구분자 제거
			if (phoneNumber != null && !phoneNumber.equals("") && phoneNumber.length() > 3 && phoneNumber.substring(0, 3).equals("+82"))
			{
				phoneNumber = "0" + phoneNumber.substring(3, phoneNumber.length());
			}
			/// 국가번호 +86 인 경우 구분자 제거
			else if (phoneNumber != null && !phoneNumber.equals("") && phoneNumber.length() > 3 && phoneNumber.substring(0, 3).equals("+86"))
			{
				phoneNumber = phoneNumber.substring(3, phoneNumber.length());
			}
			/// 국가번호 +1 인 경우 구분자 제거
			else if (phoneNumber != null && !phoneNumber.equals("") && phoneNumber.length() > 2 && phoneNumber.substring(0, 2).equals("+1"))
			{
				phoneNumber = phoneNumber.substring(2, phoneNumber.length());
			}
			else if (phoneNumber != null && !phoneNumber.equals("") && phoneNumber.length() > 1 && phoneNumber.substring(0, 1).equals("1"))
			{
				phoneNumber = phoneNumber.substring(1, phoneNumber.length());
			}

			Log.d("AlarmHATT", "-------------- AlarmHATT Alarm 시작 - Base_URL : " + baseUrl + " / phoneNumber : " + phoneNumber);

			// The field keeps the plain number for the next call on this instance.
			String plainPhoneNumber = phoneNumber;
			try
			{
				phoneNumber = AesCipher.encrypt(phoneNumber).replace("\n", "");
				Log.i("AlarmHATT", "-------------- 암호화된 phoneNumber : " + phoneNumber);
			}
			catch (Exception ex)
			{
				Log.i("AlarmHATT", "-------------- 암호화 error - phoneNumber : " + phoneNumber);
			}
			
			StrictMode.enableDefaults();
			
			// Both formats use the default time zone, so the date is eight digits and the time is
			// four, such as "0930".
			DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			DateFormat timeFormat = new SimpleDateFormat("HHmm");

			Date dateObject = new Date();
			String Str_gubun_date = dateFormat.format(dateObject);
			String Str_gubun_time = timeFormat.format(dateObject);

			Log.i("AlarmHATT", "-------------- AlarmHATT Alarm Date Time : 알림설정구분 - " + gubun + " / " + Str_gubun_date.toString() + " / " + Str_gubun_time.toString());

			/// 필수 파라메터 입력
			String args = "";
			// All four values are URL-encoded. The phone value is the encrypted form, with its
			// line breaks removed.
			args += "Phone_Number=" + URLEncoder.encode(phoneNumber, "utf-8");
			args += "&gubun=" + URLEncoder.encode(gubun, "utf-8");
			args += "&gubun_date=" + URLEncoder.encode(Str_gubun_date, "utf-8");
			args += "&gubun_time=" + URLEncoder.encode(Str_gubun_time, "utf-8");
			phoneNumber = plainPhoneNumber;

			String url = baseUrl + "WebService/WebService.asmx/WebService_" + "자동진동전환시간_목록가져오기" + "_v2" + "_enc" + "?" + args;
			// A null result means the request failed. Only the URL is logged, and no new alarms
			// are set.
			JSONArray jsonArr = CommonUtil.connectArray(url);

			if (jsonArr != null)
			{
				// Stored before scheduling, so the next call on this instance cancels request
				// codes 0 to 2·count−1.
				alarmCount = jsonArr.length();
				Log.d("AlarmHATT", "-------------- AlarmHATT Alarm 시작 - Alarm_Count : " + alarmCount);

				/// 카운트 변수 인스턴스 객체에 저장
				InstanceHolder.getInstance().count = alarmCount;

				if (alarmCount == 0)
				{
					Log.d("AlarmHATT", "-------------- AlarmHATT Alarm 이 없음");
					// An empty list leaves the phone with no alarms from the previous list on this
					// instance, because those were cancelled above.
					return;
				}

				Calendar calendar = Calendar.getInstance();
				int broadcastId = 0;
				int ringerNumber = ringerMode;

				// Entry i uses request code 2i for its start alarm and 2i+1 for its end alarm; for
				// example, entry 3 uses codes 6 and 7.
				for (int i=0; i<jsonArr.length(); i++)
				{
					JSONObject object = jsonArr.getJSONObject(i);

					int Year = 0, Month = 0, Date = 0, Hour = 0, Minute = 0;

					/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
					/// 진동 전환 시작 알람 설정
					broadcastId = i * 2;

					// "집회일" is read as yyyyMMdd by position. "시작시간" is read as HH?mm, skipping the
					// character at index 2, so "19:30" gives hour 19 and minute 30.
					Year = Integer.parseInt(object.getString("집회일").substring(0, 4));
					Month = Integer.parseInt(object.getString("집회일").substring(4, 6));
					Date = Integer.parseInt(object.getString("집회일").substring(6, 8));

					Hour = Integer.parseInt(object.getString("시작시간").substring(0, 2));
					Minute = Integer.parseInt(object.getString("시작시간").substring(3, 5));

					// FLAG_CANCEL_CURRENT replaces any pending intent that already has this
					// request code, so entries from an older list are overwritten.
					int flag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
					alarmIntent = new Intent(context, BroadcastReceiver_Alarm.class);
					alarmIntent.putExtra("자동진동전환", "시작");

					pendingIntent = PendingIntent.getBroadcast(context, broadcastId, alarmIntent, flag);

					calendar.setTimeInMillis(System.currentTimeMillis());
					calendar.set(Calendar.YEAR, Year);
					// Calendar months are zero-based, so month "03" is set as 2.
					calendar.set(Calendar.MONTH, Month - 1);
					calendar.set(Calendar.DATE, Date);
					calendar.set(Calendar.HOUR_OF_DAY, Hour);
					calendar.set(Calendar.MINUTE, Minute);
					// Seconds and milliseconds are zeroed so the alarm fires on the exact minute,
					// not at the current second.
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);

					// RTC_WAKEUP uses wall-clock time and wakes the device. A time that has
					// already passed is delivered at once.
					alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
					Log.d("AlarmHATT", "-------------- Alarm 자동진동전환 시작시간_목록가져오기 " + broadcastId + " : " + object.getString("집회명") + " / " + object.getString("집회일") + " / " + object.getString("시작시간"));
					Log.d("AlarmHATT", "-------------- Alarm : " + Year + " / " + Month + " / " + Date + " / " + Hour + " / " + Minute);

					/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
					/// 진동 전환 종료 알람 설정
					broadcastId = (i * 2) + 1;

					Year = Integer.parseInt(object.getString("집회일").substring(0, 4));
					Month = Integer.parseInt(object.getString("집회일").substring(4, 6));
					Date = Integer.parseInt(object.getString("집회일").substring(6, 8));

					Hour = Integer.parseInt(object.getString("종료시간").substring(0, 2));
					Minute = Integer.parseInt(object.getString("종료시간").substring(3, 5));

					flag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
					alarmIntent = new Intent(context, BroadcastReceiver_Alarm.class);
					alarmIntent.putExtra("자동진동전환", "종료");
					ringerNumber = ringerMode;
					// The receiver restores this value when the end alarm fires.
					alarmIntent.putExtra("Phone_Setting_RingerMode", ringerNumber);

					pendingIntent = PendingIntent.getBroadcast(context, broadcastId, alarmIntent, flag);

					calendar.setTimeInMillis(System.currentTimeMillis());
					calendar.set(Calendar.YEAR, Year);
					calendar.set(Calendar.MONTH, Month - 1);
					calendar.set(Calendar.DATE, Date);
					calendar.set(Calendar.HOUR_OF_DAY, Hour);
					calendar.set(Calendar.MINUTE, Minute);
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);

					alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
					Log.d("AlarmHATT", "-------------- Alarm 자동진동전환 종료시간_목록가져오기 " + broadcastId + " : " + object.getString("집회명") + " / " + object.getString("집회일") + " / " + object.getString("종료시간"));
					Log.d("AlarmHATT", "-------------- Alarm : " + Year + " / " + Month + " / " + Date + " / " + Hour + " / " + Minute);
					/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
				}
			}
			else
			{
				Log.d("AlarmHATT", "Alarm 자동진동전환 시간_목록가져오기 실패 : " + url);
			}
		}
		catch (Exception ex)
		{
			Log.d("AlarmHATT", "자동진동전환 시간_목록가져오기 에러 : " + ex.toString());
		}
	}
	
	/**
	 * The no-argument constructor leaves `context` null, so calling `scheduleAlarms` needs an
	 * instance made with a context.
	 */
	public AlarmHATT()
	{
	}
	
	public AlarmHATT(Context applicationContext)
	{
		context = applicationContext;
	}

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v("AlarmHATT", "------- AlarmHATT onCreate()");

        // On Android O and later the service is started with `startForegroundService`, so it must
        // call `startForeground` soon. A notification channel has to exist first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannelGroup(ChannelHelper.createChannelGroup());
            NotificationChannel channel = ChannelHelper.createChannel();
            ChannelHelper.configureChannel(channel);
            ChannelHelper.configureChannelSound(channel);
            manager.createNotificationChannel(channel);

            NotificationBuilder notificationBuilder = new NotificationBuilder(this, ChannelHelper.CHANNEL_ID);
            notificationBuilder.setFlag(Notification.FLAG_ONGOING_EVENT, false);
            notificationBuilder.notification.icon = R.drawable.ic_stat_gcm;
            notificationBuilder.setContentTitle("지저스온 교회관리 백그라운드 알람 서비스");
            notificationBuilder.priority = Notification.PRIORITY_DEFAULT;
            notificationBuilder.category = Notification.CATEGORY_SERVICE;
            startForeground(1008, notificationBuilder.build());
        }
        else {
            // Create notification to start foreground service
            Notification notification = new Notification();
            startForeground(1000, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent,int flags,int startId)
	{
		super.onStartCommand(intent, flags, startId);
		
	    // When the system restarts the service with a null intent, no timer is started for that
	    // start.
	    if (intent == null)
		{
	        return START_REDELIVER_INTENT;
	    }

		Log.d("AlarmHATT", "-------------- AlarmHATT onStartCommand()");

        // A later start command replaces the timer of the earlier one.
        if (timer != null) timer.cancel();
        timer = new Timer();
        Log.d("AlarmHATT", "-------------- AlarmHATT startTimer()");

        AlarmCallingTimerTask timerTask = new AlarmCallingTimerTask(this, 0);
        // The task first runs 3 seconds after the start and then runs every 3 seconds until the
        // timer is cancelled.
        timer.schedule(timerTask, 3000, 3000); //Schedule task

        return START_STICKY;
    }

    @Override
    public void onDestroy()
	{
		Log.d("AlarmHATT", "-------------- AlarmHATT onDestroy()");
		super.onDestroy();
		
		int count = InstanceHolder.getInstance().count;
		Log.d("AlarmHATT", "-------------- AlarmHATT onDestroy() - get_자동진동전환_데이터_count() : " + count);
		
		// Setting the flag to "Y" makes the receiver ignore its next broadcast that carries no
		// "시작" or "종료" extra, while leaving the ringer unchanged.
		InstanceHolder.getInstance().autoVibrateReset = "Y";
		
		/// 서비스가 죽었을 때 다시 서비스를 실행시켜준다.
		Intent restartService = new Intent(".BroadcastReceiver_Alarm");
		sendBroadcast(restartService);

		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
    }

	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		Log.d("AlarmHATT", "BackgroundService.onTaskRemoved");
		
		// Schedules a one-shot start of this service about 5 seconds after the app's task is
		// removed, timed with elapsed real time.
		PendingIntent intent = PendingIntent.getService(this, 1, new Intent(getApplicationContext(), AlarmHATT.class), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmService = (AlarmManager)getSystemService(ALARM_SERVICE);
		alarmService.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5000, intent);
		super.onTaskRemoved(rootIntent);
	}
}
