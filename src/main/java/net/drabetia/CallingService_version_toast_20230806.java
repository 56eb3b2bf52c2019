/*
 * Runs as a foreground service that, when started with a caller number in the "call_number" extra,
 * looks that caller up on the app's web service and shows a caller popup. onStartCommand
 * normalises the device's own number and the caller number, keeps the plain caller number for
 * display, encrypts both and sends the lookup from a worker thread. The result is handled on the
 * main thread: a TransparentActivity is started, a toast layout is filled and shown five times,
 * and a repeating AlarmCallingTimerTask is scheduled. The static callStatus and popupStatus
 * strings hold call and popup state across instances, and stopTimerTask, called from onDestroy,
 * tears down the timer and its task.
 */
package net.drabetia;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import imaging.ImageLoadTask;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import net.drabetia.mobile.R;

import notification.NotificationChannels;

import org.json.JSONArray;
import org.json.JSONObject;

import popup.CallerToastTask;

import crypto.AesCipher;
import app.alarm.AlarmCallingTimerTask;
import app.alarm.CommonUtil;

public class CallingService_version_toast_20230806 extends Service {

	/**
	 * Created when the service object is built, which happens on the main thread, so work the
	 * request thread posts here runs where views and activities may be touched.
	 */
	public final Handler mainHandler = new Handler();
	/**
	 * Only its baseUrl is read, to form the web service address.
	 */
	public final MainActivity activity = new MainActivity();
	public int retryCount = 0;

	/**
	 * Static, so the state is shared beyond this instance; set to "열림" once a lookup returns
	 * records.
	 */
	public static String popupStatus = "닫힘";
	/**
	 * Static; set to "전화옴" when a non-empty caller number arrives and back to "전화끊김" when the
	 * number is empty.
	 */
	public static String callStatus = "전화끊김";

	public String callNumber;
	public String myPhoneNumber;
	public String lastCallNumber;		// 화면 표시용 발신자번호 (암호화 전)

	public String serverUrl;

	public Intent popupIntent;

	/**
	 * Created on the first ringing start and reused by later ones; only stopTimerTask clears it.
	 */
	public Timer  timer;
	public AlarmCallingTimerTask pollTask;

	/**
	 * Cancels the timer and then the polling task and nulls both, because a cancelled Timer cannot
	 * schedule again and a later start must build a fresh one. Does nothing when neither exists.
	 */
	public void stopTimerTask() {
		if (timer != null) {
			Log.i("CallingService", "stoptimertask - timer.cancel()");
			timer.cancel();
			timer.purge();
			timer = null;
		}

		if (pollTask != null) {
			Log.i("CallingService", "stoptimertask - timerTask.cancel()");
			pollTask.cancel();
			pollTask = null;
		}
	}


	/**
	 * 바인딩은 지원하지 않는다.
	 * @param intent
	 * @return null
	 */
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
			Log.d("CallingService", "---------------------- CallingService : onCreate() : " + callNumber + " / call_number / state / " + TelephonyManager.EXTRA_STATE_RINGING + " -----------------------------");

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
				Log.d("CallingService", "---------- CallingService 발신자정보표시 기능을 사용할 수 없는 상태 (안드로이드 버전 : "+android.os.Build.VERSION.SDK_INT+", Debug 모드가 아님 ) -----------");
			else
				Log.d("CallingService", "전화통화상태 - 발신자번호표시창상태 (0) : " + callStatus + " / " + popupStatus);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the 3-second polling so it does not keep running after the service is gone.
		stopTimerTask();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.d("CallingService", "---------------------- onStartCommand 진입 : flags : "+ flags + " / startId : " + startId +  " -----------------------------");

		// On Android O and later a channel must exist before the foreground notification is
		// posted, so the group and channel are created on every start; creating an existing
		// channel again does not duplicate it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannelGroup(NotificationChannels.createServiceGroup());
			NotificationChannel channel = NotificationChannels.createServiceChannel();
			NotificationChannels.prepareChannel(channel);
			NotificationChannels.finishChannel(channel);
			notificationManager.createNotificationChannel(channel);

			Notification notification = new NotificationCompat.Builder(this, "net.drabetia.mobile")
					.setOngoing(true)
					.setSmallIcon(R.drawable.ic_stat_gcm)
					.setContentText("예시 앱 백그라운드 발신자표시 서비스")
					.setPriority(NotificationCompat.PRIORITY_HIGH)
					.setCategory(NotificationCompat.CATEGORY_SERVICE)
					.build();

			// startForeground comes before any early return, so the service is in the foreground
			// on every start.
			startForeground(3008, notification);


		} else {

			startForeground(3000, new Notification());
		}

		// -------- 발신자번호 읽기 ---------------------
		if(intent != null) {

			callNumber = intent.getStringExtra("call_number");
			if (callNumber == null) callNumber = "";	// 번호가 없으면 통화 종료
			callNumber = callNumber.replace("#","");	// '#' 제거
			Log.d("CallingService", "전화통화상태 ----------- setExtra : intent.getStringExtra(EXTRA_CALL_NUMBER) / call_number : " + intent.getStringExtra("call_number") + " / " +  callNumber);

		}

		// 통화상태 - 발신자번호표시창상태 (1)
		Log.d("CallingService", "전화통화상태 - 발신자번호표시창상태 (1) : " + callStatus + " / " + popupStatus);

		serverUrl = activity.baseUrl;

		//----- 내 전화번호 조회 및 국가번호 접두사 보정 ----------------------

		try {
			// The device's number is formatted for the default locale's country, then separators
			// are stripped, leaving digits and an optional leading '+'.
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			myPhoneNumber = PhoneNumberUtils.formatNumber(telephonyManager.getLine1Number(), Locale.getDefault().getCountry().toString());
			myPhoneNumber = myPhoneNumber.replace("-", "").replace(" ", "").replace("(", "").replace(")", "");

			// Prefixes are checked in this order: "+821012345678" becomes "01012345678", a "+86"
			// prefix is dropped, "+15551234567" becomes "5551234567", and a bare leading "1" is
			// dropped too, so "15551234567" also gives "5551234567". A number shorter than three
			// characters makes substring throw, which the catch below handles.
			if(myPhoneNumber.substring(0, 3).equals("+82")){
				myPhoneNumber = "0".concat(myPhoneNumber.substring(3, myPhoneNumber.length()));
			} else if(myPhoneNumber.substring(0, 3).equals("+86")){
				myPhoneNumber = myPhoneNumber.substring(3, myPhoneNumber.length());
			} else if(myPhoneNumber.substring(0, 2).equals("+1")){
				myPhoneNumber = myPhoneNumber.substring(2, myPhoneNumber.length());
			} else if(myPhoneNumber.substring(0, 1).equals("1")){
				myPhoneNumber = myPhoneNumber.substring(1, myPhoneNumber.length());
			}

		} catch (Exception e) {
			Log.v("CallingService", "내 전화번호 가져오기 에러 - phoneNumber : " + myPhoneNumber + System.getProperty("line.separator") + "에러 : " + e.toString());
			// Any failure here ends this start without a lookup; START_REDELIVER_INTENT asks the
			// system to restart the service with this same intent if the process is killed.
			return START_REDELIVER_INTENT;
		}

		// 테스트용 번호 비교 (결과는 사용하지 않음)
		if (!TextUtils.isEmpty(myPhoneNumber)) {
			myPhoneNumber.equals("01000000000");
		}

		// Turns on StrictMode's default thread and VM checks, which log violations such as network
		// access on the main thread; the lookup below runs on its own thread.
		StrictMode.enableDefaults();

		Log.d("CallingService", "전화통화상태 ---------------------- call_number : " + callNumber + " / call_number / state / " +  TelephonyManager.EXTRA_STATE_RINGING + " -----------------------------");

		// isEmpty already covers the empty string. A null intent leaves callNumber at its previous
		// value, which is null on a first start and so falls to the idle branch.
		if(!TextUtils.isEmpty(callNumber) && !callNumber.equals("") ) {

			callStatus = "전화옴";

			Log.d("CallingService", "전화통화상태 : " + callStatus);

			callNumber = callNumber.replace("-","").replace("#","").replace("(","").replace(")","");		// "-" 제거
			myPhoneNumber = myPhoneNumber.replace("-","").replace("#","").replace("(","").replace(")","");		// "-" 제거

			try {

				// The plain number is kept for the popup before callNumber is replaced by its
				// encrypted form.
				lastCallNumber = callNumber;

				try {
					// Line breaks in the cipher output are removed so the value fits in one query
					// parameter; if encryption throws, the field keeps its previous value and the
					// request still goes ahead.
					callNumber = AesCipher.encrypt(callNumber).replace("\n", "");
					Log.i("CallingService", "-------------- 암호화된 call_number : " + callNumber);
				} catch (Exception e) {
					Log.i("CallingService", "-------------- 암호화 error - call_number : " + callNumber);
				}

				try {
					myPhoneNumber = AesCipher.encrypt(myPhoneNumber).replace("\n", "");
					Log.i("CallingService", "-------------- 암호화된 phoneNumber : " + myPhoneNumber);
				} catch (Exception e) {
					Log.i("CallingService", "-------------- 암호화 error - phoneNumber : " + myPhoneNumber);
				}

				// 발신자번호로 교인정보를 조회한 후 발신자표시창을 띄운다.
				final String AjaxUrl = serverUrl+"WebService/WebService.asmx/WebService_전화번호로교인정보가져오기_enc?발신자번호="+ URLEncoder.encode(callNumber, "utf-8")+"&수신자번호="+ URLEncoder.encode(myPhoneNumber,"utf-8");
				// URLEncoder escapes characters that are special in a query string, so the
				// encrypted values reach the server intact.
				Log.d("CallingService", "---------------------- Ajax_Url : "+ AjaxUrl);
				// An empty array returns before the timer is started. A null result (failed
				// request) skips the popup but still starts the timer.
				// The request runs off the main thread; its result is shown on it.
				new Thread(() -> {
				final JSONArray jsonArray = CommonUtil.connectArray(AjaxUrl);
				mainHandler.post(() -> {
				try {

				if (jsonArray != null) {

					Log.d("CallingService", "---------------------- WebService_전화번호로교인정보가져오기 성공 : " + jsonArray.length());

					if (jsonArray.length() == 0) {

						Log.d("CallingService", "---------------------- WebService_전화번호로교인정보가져온 데이터가 없어 전화수신창을 닫음!!!");

						// This return leaves only the posted runnable; onStartCommand has already
						// returned by then.
						return;

					} else {

						final List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

						Log.d("jsonArray.length()", "----------------------- jsonArray.length() : " + jsonArray.length());

						Log.d("CallingService", "전화통화상태 - 발신자번호표시창상태 (3-1) : " + callStatus + " / " + popupStatus);

						popupStatus = "열림";

						Log.d("CallingService", "전화통화상태 - 발신자번호표시창상태 (3-2) : " + callStatus + " / " + popupStatus);

						String church_id = "";
						String cong_file ="";
						String logText = "";

						String believer_info = "";
						String jikbun = "";
						String area_fullname = "";
						String church_name ="";
						String believer_name ="";

						// Each record becomes a map of church_id, a four-line believer_info text
						// and photo. The church, name, area and jikbun locals are overwritten on
						// each pass, so after the loop they hold the last record's values.
						for (int i = 0; i < jsonArray.length(); i++) {
							final JSONObject jsonObject = jsonArray.getJSONObject(i);

							// getString throws JSONException if any of these keys is missing,
							// which skips the popup and jumps to the catch below, after which the
							// timer is still scheduled.
							logText = logText + "believer_id: " + jsonObject.getString("believer_id") + ", believer_name: " + jsonObject.getString("believer_name") + ", photo: " + jsonObject.getString("photo") + ", area_fullname: " + jsonObject.getString("area_fullname") + ", church_jikbun: " + jsonObject.getString("church_jikbun") + "\n";
							Log.d("CallingService", "---------------------- " + logText + " -----------------------------");

							church_id = jsonObject.getString("church_id");
							church_name = jsonObject.getString("church_name");
							String cong_id = jsonObject.getString("believer_id");
							believer_name = jsonObject.getString("believer_name");
							cong_file = jsonObject.getString("photo");

							// 교구가 없으면 "(미지정)"
							if(jsonObject.getString("area_fullname") != null && !jsonObject.getString("area_fullname").equals("null") && !jsonObject.getString("area_fullname").equals("")){
								area_fullname = jsonObject.getString("area_fullname");
							}
							else
							{
								area_fullname = "(미지정)";
							}


							// Same rule as the area, but a missing jikbun becomes an empty string.
							if(jsonObject.getString("church_jikbun") != null && !jsonObject.getString("church_jikbun").equals("null") && !jsonObject.getString("church_jikbun").equals(""))
								jikbun = jsonObject.getString("church_jikbun"); //직분
							else
							{
								jikbun = "";
							}

							// An empty believer_id is only logged; the record is still added and
							// the popup still shown.
							if(cong_id.equals("")) {
								Log.d("CallingService", "---------------------- believer_id 가 없어 전화수신창을 닫음!!!");
							}

							believer_info = "교회 : " + church_name + System.getProperty("line.separator") +
									"성명 : " + believer_name + System.getProperty("line.separator") +
									"교구 : " + area_fullname + System.getProperty("line.separator") +
									"직분 : " + jikbun;

							Log.d("CallingService", "---------------------- believer_info.put(\"believer_info\", \"교회 : "+ church_name + ", 성명 : "+ believer_name + ", 교구 : "+ area_fullname + ", 직분 : "+ jikbun);

							final HashMap<String, String> believer_info_map = new HashMap<String, String>();
							believer_info_map.put("church_id", church_id);
							believer_info_map.put("believer_info", believer_info);
							believer_info_map.put("photo", cong_file);
							result.add(believer_info_map);

						}

						// Starting an activity from a service context requires
						// FLAG_ACTIVITY_NEW_TASK.
						popupIntent = new Intent(getApplicationContext(),TransparentActivity.class);
						popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						popupIntent.putExtra("자동닫기여부", "");
						startActivity(popupIntent);

						LayoutInflater inflater1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						View layout1 = inflater1.inflate(R.layout.call_popup_toast,null);

						// 앱 이름 문구
						TextView txtapp_name = (TextView) layout1.findViewById(R.id.txtapp_name);
						txtapp_name.setText("예시 앱");

						// 발신번호부분 문구
						TextView txtcall_number = (TextView) layout1.findViewById(R.id.txtcall_number);
						// Shows the unencrypted number saved earlier, since callNumber now holds
						// the encrypted one.
						txtcall_number.setText(lastCallNumber);

						TextView txtbeliever_info = (TextView) layout1.findViewById(R.id.txtbeliever_info);
						// Text and photo come from the first record, while the toast tasks below
						// get the name fields of the last record; with a single record these
						// agree.
						txtbeliever_info.setText( result.get(0).get("believer_info").toString() );

						final ImageView photosImageView = (ImageView)layout1.findViewById(R.id.imageview_photo);

						// The photo loads on its own thread and is handed the ImageView to fill.
						new Thread(new ImageLoadTask(this, result.get(0).get("photo"), result.get(0).get("church_id"), photosImageView,10)).start();

						// 1초 간격으로 5번 발신자표시창을 띄운다.
						Handler h = new Handler();
						// Posts at 0, 1000, 2000, 3000 and 4000 ms, and every post reuses the same
						// layout1 view.
						for(int i = 0 ; i < 5 ; i++) {
							h.postDelayed(new CallerToastTask(this, church_name, believer_name, jikbun, area_fullname, layout1), i*1000);
						}

					}

				} else {

					Log.d("CallingService", "전화통화상태 ---------------------- 불러오기 실패하여 전화수신창을 닫음!!!");

				}

			} catch (Exception e) {
				Log.d("CallingService", "전화통화상태 ---------------------- 일시적인 통신 문제로 정보를 가져오지 못했습니다." + System.getProperty("line.separator") + "에러 : " + e.toString());
			}

			// Reached after a non-empty lookup, a null result or a caught exception; an existing
			// Timer is reused across starts.
			if(timer == null)
				timer = new Timer();

			Log.d("CallingService", "-------------- CallingService startTimer()");
			// Cancelling the previous task keeps one poll per service even when several calls
			// arrive. The first run comes 3 s after the lookup finishes, then one every 3 s.
			if (pollTask != null) pollTask.cancel();
			pollTask = new AlarmCallingTimerTask(this, 2);
			timer.schedule(pollTask, 3000, 3000);
			});
			}).start();
			} catch (Exception e) {
				// Catches failures while building the request, such as the checked encoding
				// exception from URLEncoder, before the thread starts.
				Log.d("CallingService", "전화통화상태 ---------------------- 에러 : " + e.toString());
			}

		} else {
			Log.d("CallingService", "전화통화상태 ---------------------- 전화를 끊은 후(EXTRA_STATE_IDLE) 에는 발신자표시창을 띄우지 않음 -----------------------------");
			// No timer is touched here; polling started for an earlier call keeps running until
			// stopTimerTask.
			callStatus = "전화끊김";
			Log.d("CallingService", "전화통화상태 - 발신자번호표시창상태 (EXTRA_STATE_IDLE) : " + callStatus + " / " + popupStatus);
		}

		// The early error return above gives the same value, so every start asks for redelivery.
		return START_REDELIVER_INTENT;
	}


}
