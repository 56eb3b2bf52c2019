/*
 * Shows a window over other apps while a call comes in, filled with records that a web service
 * returns for the incoming number. onCreate builds the window and its views, hidden at alpha 0,
 * and does so only below Android P. Each onStartCommand keeps the service in the foreground and
 * attaches the window. It then reads the number from the intent, normalizes the device's own
 * number, encrypts both, and fetches results on a background thread whose outcome is applied
 * through the main-thread handler. The static callState and popupState strings carry call and
 * window state between starts, hidePopup resets the window, and a Timer-based poll is restarted
 * after each handled lookup.
 */
package net.drabetia;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.b_2;

import listener.ActivityClickListener;
import listener.TouchListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;

import net.drabetia.mobile.R;

import notifications.NotificationBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import notification.NotificationChannels;

import crypto.AesCipher;
import app.alarm.AlarmCallingTimerTask;
import app.alarm.CallPopupAdapter;
import app.alarm.CommonUtil;

/**
 * 전화받으면 실행되는 서비스
 * 전달받은 전화번호로 웹서비스에서 교인정보를 가져와 발신자번호표시창에 표시한다.
 */
public class CallingService extends Service {

     /**
      * Static, so it outlives a single start: set to "전화옴" when a start carries a non-empty number
      * and back to "전화끊김" when it carries none.
      */
     public static String callState = "전화끊김"; //전화통화상태 : 전화옴, 전화끊김

     /**
      * Becomes "열림" only after a non-empty lookup result makes the window visible; every hide path
      * sets it back to "닫힘".
      */
     public static String popupState = "닫힘"; //발신자번호표시창상태 : 열림, 닫힘

     /**
      * Inflated once in onCreate and reused by every start: attached in onStartCommand, detached
      * in hidePopup, and left null when onCreate returns early.
      */
     public View popupView; //발신자번호표시창
     /**
      * One params object serves both addView and updateViewLayout; alpha switches visibility and
      * height is set from the result count.
      */
     public WindowManager.LayoutParams layoutParams;

    public TextView resultText; //결과 text
    public TextView appNameText; //앱명 text
    public TextView callNumberText; //걸려온번호

    public WindowManager windowManager; //화면에 새로운 창을 띄우기 위해 사용
    /**
     * callNumber and phoneNumber are replaced by their encrypted forms before the request;
     * rawPhoneNumber keeps the plain normalized own number for comparisons made after encryption.
     */
    public String callNumber,phoneNumber, rawPhoneNumber;

    /**
     * Copied from mainActivity on each start and used as the prefix of the request URL.
     */
    public String baseUrl;
    /**
     * Reused across startPolling calls until stopPolling cancels it and sets it to null.
     */
    public Timer pollTimer;
    public AlarmCallingTimerTask pollTask;

    /**
     * Created while the service is constructed, so posted runnables run on that thread; lookup
     * results are applied through it so views are touched there.
     */
    public final Handler handler = new Handler();

    /**
     * Constructed directly here and read only for its baseUrl field.
     */
    public final MainActivity mainActivity = new MainActivity();

    public int retryCount = 0;

    @Override
    public final void onCreate() {
        super.onCreate();
        Log.d("CallingService", "---------------------- CallingService : onCreate() : " + callNumber + " / call_number / state / " + TelephonyManager.EXTRA_STATE_RINGING + " -----------------------------");

        final int version = Build.VERSION.SDK_INT;

        if(version >= Build.VERSION_CODES.P){
            Log.d("CallingService",
                    "---------- CallingService 발신자정보표시 기능을 사용할 수 없는 상태 (안드로이드 버전 : " + version + ", Debug 모드가 아님 ) -----------");
            return;
        }

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // 98% of the display width, truncated; for example, 1080 px gives 1058.4, stored as
            // 1058.
            int width = (int) (size.x * 0.98);
            //창 높이 초기값 (조회 결과 수에 따라 onStartCommand에서 다시 지정)
            int height = version >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

            // Window type: the application overlay type from Android O on, the phone type on older
            // releases.
            int LAYOUT_FLAG;
            if (version >= Build.VERSION_CODES.O) {
                //항상 최상단에서 보이기 위함.
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
            }

            // Not focusable, so input keeps going to the app below; the remaining flags let the
            // window appear over the lock screen and wake the display.
            int OVERLAY_WINDOW_FLAGS =
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

            // Arguments in order are width, height, x, y, window type, flags and pixel format.
            layoutParams = new WindowManager.LayoutParams(
                    width,
                    height,
                    -1, /* x 위치 */
                    -2, /* y 위치 */
                    LAYOUT_FLAG,
                    OVERLAY_WINDOW_FLAGS,
                    PixelFormat.TRANSLUCENT  /* translucent(반투명) 스크린 */
            );

            //화면의 투명도 0: 완전투명 ~ 1(완전불투명)
            layoutParams.alpha = 0f;

            // Inflated without a parent because it is attached through the WindowManager rather
            // than placed inside a view hierarchy.
            popupView = LayoutInflater.from(this).inflate(R.layout.call_popup_top, null);

            // Both the touch and close-button listeners get this service with code 1, so they can
            // reach its fields and methods.
            popupView.setOnTouchListener(new TouchListener(1, this));

            appNameText = popupView.findViewById(R.id.txtapp_name);
            callNumberText = popupView.findViewById(R.id.txtcall_number);
            resultText = popupView.findViewById(R.id.txtresult);
            appNameText.setText("");
            callNumberText.setText("");
            resultText.setText("");

            ImageButton btnClose = popupView.findViewById(R.id.btn_close);
            btnClose.setOnClickListener(new ActivityClickListener(1, this));

            // Detaches the view only if it is already attached, marking the window closed first.
            if (popupView.getParent() != null) {
                popupState = "닫힘";
                b_2.h(new StringBuilder("전화통화상태 - 발신자번호표시창상태 (0) : ").append(callState).append(" / "), popupState, "CallingService");
                windowManager.removeView(popupView);
            }

    }



    /**
     * intent로 전달받은 발신자번호로 call_number를 갱신한다.
     * intent가 없으면 발신자번호표시창을 닫는다.
     */
    public final void updateCallNumber(Intent intent) {
        // A null intent hides the window and leaves callNumber unchanged.
        if (intent == null)
        {
            hidePopup();
            return;
        }
        callNumber = intent.getStringExtra("call_number");
        // A start without the extra is an ended call, as one with an empty number.
        if (callNumber == null) callNumber = "";
        // '#' is stripped at once; the remaining separators are removed later in onStartCommand.
        callNumber = callNumber.replace("#","");
        b_2.h(new StringBuilder("전화통화상태 ----------- setExtra : intent.getStringExtra(EXTRA_CALL_NUMBER) / call_number : ").append(intent.getStringExtra("call_number")).append(" / "), callNumber, "CallingService");

    }

    /**
     * startForeground 실행을 위해 noti 지정
     */
    public final void startForegroundNotification()
    {

        // The builder below is created with this id.
        final String NOTI_CHANNEL_ID = "net.drabetia.mobile";

        NotificationManager m =
                (NotificationManager) this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The group and channel are registered before startForeground, so on Android O and later
        // the notification has a channel to post to.
        m.createNotificationChannelGroup(NotificationChannels.createChannelGroup());
        NotificationChannel mChannel = NotificationChannels.createChannel();

        NotificationChannels.prepareChannel(mChannel);
        NotificationChannels.completeChannel(mChannel);
        // 채널을 NotificationManager에 등록
        m.createNotificationChannel(mChannel);

        // Id for the foreground notification on O and later; the pre-O path in onStartCommand uses
        // 3000.
        int NOTI_ID = 3008;

        NotificationBuilder mBuilder = new NotificationBuilder(this, NOTI_CHANNEL_ID);
        // Marks the notification ongoing, so it stays while the service runs in the foreground.
        mBuilder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
        mBuilder.notification.icon = R.drawable.ic_stat_gcm;
        mBuilder.setContentTitle("하늘정원 백그라운드 발신자표시 서비스");
        mBuilder.priority = Notification.PRIORITY_HIGH;
        mBuilder.category = Notification.CATEGORY_SERVICE;
        startForeground(NOTI_ID, mBuilder.build());
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }



    /**
     * Can be called repeatedly: the view is removed only while attached, and failures during
     * removal are logged and swallowed. Foreground status is dropped only when the window objects
     * exist, and the displayed number and result text are cleared in both cases.
     */
    public final void hidePopup() {

        if (popupView != null && windowManager != null) {
            try {

                popupState = "닫힘";
                Log.d("CallingService", "전화통화상태 - 발신자번호표시창상태 (99) : " + callState + " / " + popupState );

                if (popupView.getParent() != null) {
                    windowManager.removeView(popupView);
                }
                // true also removes the foreground notification.
                stopForeground(true);

            } catch (Exception e) {
                Log.d("CallingService", "--------- removePopup() error : " + e.toString());

            }
        }

        //onCreate에서 창을 만들지 않은 경우 창 관련 값은 null
        if (layoutParams != null) {
            layoutParams.alpha = 0f;
        }
        // Clearing the number makes the next start without an extra treat the call as ended.
        callNumber = "";
        if (callNumberText != null) {
            callNumberText.setText("걸려온번호 : " + callNumber);
            resultText.setText("");
        }

    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {

        // Every return from this method asks the system to redeliver the last intent if the
        // process is killed.
        Log.d("CallingService", "---------------------- onStartCommand 진입 : flags : " + flags + " / startId : " + startId + " -----------------------------");

        final int version = Build.VERSION.SDK_INT;

        // Without overlay permission it returns before entering the foreground, so neither a
        // window nor a notification is shown.
        if (!Settings.canDrawOverlays(this)) {
            Log.d("CallingService", "---------------------- 다른 어플 화면 위로 화면이 뜨게 하기 위한 권한이 없는 경우 창이 뜨지 않게 하고 발신자 표시 기능을 실행하지 않음 -----------------------------");
            return START_REDELIVER_INTENT;
        }



        // Must run soon after the service starts; O and later use the channel-backed notification,
        // older releases a bare Notification with id 3000.
        if (version >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        } else {
            startForeground(3000, new Notification());
        }

        b_2.h(new StringBuilder("전화통화상태 - 발신자번호표시창상태 (1) : ").append(callState).append(" / "), popupState, "CallingService");



        // A window left open by an ended call is detached before this start reattaches it.
        if (callState.equals("전화끊김") && popupState.equals("열림") && popupView.getParent() != null) {
            popupState = "닫힘";
            b_2.h(new StringBuilder("전화통화상태 - 발신자번호표시창상태 (2) : ").append(callState).append(" / "), popupState, "CallingService");
            windowManager.removeView(popupView);
        }



        try {
            // Adding a view that is already attached fails, so it is added only when it has no
            // parent; it stays invisible at alpha 0 until results arrive.
            if (popupView.getParent() == null) {
                Log.d("CallingService", "전화통화상태 ---------- 전화 수신 창 생성");

                //화면의 투명도 0: 완전투명 ~ 1(완전불투명)
                layoutParams.alpha = 0f;


                windowManager.addView(popupView, layoutParams);
            }

            // Any exception from attaching or reading the intent ends this start without a lookup.
            updateCallNumber(intent);

        } catch (Exception e) {
            Log.d("CallingService", "전화통화상태 ---------- 전화 수신 시 에러 발생 (windowManager.addView()) : " + e.toString());
            Log.d("CallingService", "전화통화상태 - 전화 수신 시 에러 발생 (windowManager.addView()) : " + e.toString());

            return START_REDELIVER_INTENT;
        }


        // The plain number is shown before it is encrypted below.
        if (!TextUtils.isEmpty(callNumber) && !callNumber.equals("")) {
            callNumberText.setText("걸려온번호 : " + callNumber);
        }
        baseUrl = mainActivity.baseUrl;

        //내 전화번호 가져오기

        try {

            // Any exception in this block, such as substring on a number shorter than the prefix
            // being checked, hides the window and ends this start.
            TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String line1Number = tMgr.getLine1Number();
            phoneNumber = PhoneNumberUtils.formatNumber(line1Number, Locale.getDefault().getCountry().toString());
            // After stripping, for example "+82 10-2345-6789" becomes "+821023456789", which the
            // first branch below turns into "01023456789"; "+86" and "+1" prefixes are dropped, as
            // is a single leading "1".
            phoneNumber = phoneNumber.replace("-", "").replace(" ", "").replace("(", "").replace(")", "");

            //국가번호 하드코딩한것임...
            if (phoneNumber.substring(0, 3).equals("+82")) {
                phoneNumber = "0" + phoneNumber.substring(3, phoneNumber.length());
            } else if (phoneNumber.substring(0, 3).equals("+86")) {
                phoneNumber = phoneNumber.substring(3, phoneNumber.length());
            } else if (phoneNumber.substring(0, 2).equals("+1")) {
                phoneNumber = phoneNumber.substring(2, phoneNumber.length());
            } else if (phoneNumber.substring(0, 1).equals("1")) {
                phoneNumber = phoneNumber.substring(1, phoneNumber.length());
            }

        } catch (Exception e) {
            Log.v("CallingService", "내 전화번호 가져오기 에러 - phoneNumber : " + phoneNumber + (System.getProperty("line.separator")) + "에러 : " + e.toString());

            hidePopup();
            return START_REDELIVER_INTENT;
        }

        // The app name text is filled only when the own number equals this literal.
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.equals("01012345678")) {
            appNameText.setText("하늘정원");
        }

        // The network request below runs on its own thread, not on the thread these checks apply
        // to.
        StrictMode.enableDefaults();

        Log.d("CallingService", "전화통화상태 ---------------------- call_number : " + callNumber + " / call_number / state / " + TelephonyManager.EXTRA_STATE_RINGING + " -----------------------------");
        if (!TextUtils.isEmpty(callNumber) && !callNumber.equals("")) {

            // A non-empty number marks a call in progress; an empty one goes to the ended-call
            // path at the bottom.
            callState = "전화옴";
            Log.d("CallingService", "전화통화상태 : " + callState);

            //하이픈제거
            callNumber = callNumber.replace("-", "").replace("#", "").replace("(", "").replace(")", "");
            // The own number keeps its plain form in rawPhoneNumber before it is encrypted.
            phoneNumber = phoneNumber.replace("-", "").replace("#", "").replace("(", "").replace(")", "");
            rawPhoneNumber = phoneNumber;

            try {
                // If encryption throws, the value stays plain and is still sent; line breaks are
                // removed from the encrypted text before it enters the URL.
                callNumber = AesCipher.encrypt(callNumber);
                callNumber = callNumber.replace("\n", "");

                Log.i("CallingService", "-------------- 암호화된 call_number : " + callNumber);

            } catch (Exception e) {
                Log.i("CallingService", "-------------- 암호화 error - call_number : " + callNumber);
            }

            try {
                phoneNumber = AesCipher.encrypt(phoneNumber);
                phoneNumber = phoneNumber.replace("\n", "");
                Log.i("CallingService", "-------------- 암호화된 phoneNumber : " + phoneNumber);

            } catch (Exception e) {
                Log.i("CallingService", "-------------- 암호화 error - phoneNumber : " + phoneNumber);
            }

            try {
                // Both parameters are URL-encoded as UTF-8; an encoding exception skips the lookup
                // and polling but still returns.
                String Ajax_Url = baseUrl + "WebService/WebService.asmx/WebService_전화번호로교인정보가져오기_enc?발신자번호=" + URLEncoder.encode(callNumber, "utf-8") + "&수신자번호=" + URLEncoder.encode(phoneNumber, "utf-8");
                Log.d("CallingService", "---------------------- Ajax_Url : " + Ajax_Url);

                // A null response takes the failure branch. An empty array closes the popup and
                // returns early.
                // The request runs off the main thread; its result is shown on it.
                new Thread(() -> {
                // Runs on the background thread; the JSON is handed to the handler so every view
                // change below runs on the service's thread.
                JSONArray response_json = CommonUtil.connectArray(Ajax_Url);
                handler.post(() -> {
                try {

                if (response_json != null) {
                    Log.d("CallingService", "---------------------- WebService_전화번호로교인정보가져오기 성공 : " + response_json.length());
                    if (response_json.length() == 0) {
                        Log.d("CallingService", "---------------------- WebService_전화번호로교인정보가져온 데이터가 없어 전화수신창을 닫음!!!");
                        hidePopup();
                        return;
                    }

                    ArrayList<HashMap<String, String>> dataArray_grid_callpopup_believer_info = new ArrayList<HashMap<String, String>>();


                    Log.d("jsonArray.length()","----------------------- jsonArray.length() : " + response_json.length() );

                    // Height by row count: 1 → 700, 2 → 1100, 3 → 1500; four or more rows keep
                    // whatever height the params already had.
                    if (response_json.length() == 1) {
                        layoutParams.height = 700;
                    } else if (response_json.length() == 2) {
                        layoutParams.height = 1100;
                    } else if (response_json.length() == 3) {
                        layoutParams.height = 1500;
                    }
                    //화면의 투명도 0: 완전투명 ~ 1(완전불투명)
                    layoutParams.alpha = 1f;
                    Log.d("CallingService", "전화통화상태 - 발신자번호표시창상태 (3-1) : " + callState + " / " + popupState );

                    // Applies the new height and alpha 1 to the attached window, which makes it
                    // visible; only then is it marked open.
                    windowManager.updateViewLayout(popupView, layoutParams);
                    popupState = "열림";
                    Log.d("CallingService", "전화통화상태 - 발신자번호표시창상태 (3-2) : " + callState + " / " + popupState);

                    // Built up only for the log line in each pass.
                    String believer_info = "";

                    for (int i = 0; i < response_json.length(); i++) {
                        JSONObject jObject = response_json.getJSONObject(i);  // JSONObject 추출
                        believer_info += "believer_id: " + jObject.getString("believer_id") + ", believer_name: " + jObject.getString("believer_name") + ", photo: " + jObject.getString("photo") + ", area_fullname: " + jObject.getString("area_fullname") + ", church_jikbun: " + jObject.getString("church_jikbun") + "\n";
                        Log.d("CallingService", "---------------------- " + believer_info + " -----------------------------");
                        String church_id = jObject.getString("church_id");
                        String church_name = jObject.getString("church_name");
                        String believer_id = jObject.getString("believer_id");
                        String believer_name = jObject.getString("believer_name");
                        String photo = jObject.getString("photo");
                        //교구명에 null값이 들어있으면 (미지정) 으로 표시

                        String area_fullname;

                        // Missing, empty or literal "null" values become "(미지정)"; the job field
                        // below uses an empty string instead.
                        if (jObject.getString("area_fullname") != null && !jObject.getString("area_fullname").equals("null") && !jObject.getString("area_fullname").equals("")) {
                            area_fullname = jObject.getString("area_fullname");
                        } else {
                            area_fullname = "(미지정)";
                        }

                        //직분에 null값이 들어있으면 빈 값으로 표시
                        String jikbun;

                        if (jObject.getString("church_jikbun") != null && !jObject.getString("church_jikbun").equals("null") && !jObject.getString("church_jikbun").equals("")) {

                            jikbun = jObject.getString("church_jikbun");
                        } else {
                            jikbun = "";
                        }

                        // An empty id hides the window, but the loop goes on and the adapter is
                        // still set afterwards.
                        if (believer_id.equals("")) {

                            Log.d("CallingService", "---------------------- believer_id 가 없어 전화수신창을 닫음!!!");
                            hidePopup();
                        }


                        // Each row map holds church_id, a multi-line display text and photo, which
                        // are passed to CallPopupAdapter.
                        HashMap<String, String> believer_info_put = new HashMap<String, String>();
                        believer_info_put.put("church_id", church_id);
                        believer_info_put.put("believer_info", "교회 : " + church_name + (System.getProperty("line.separator")) + "성명 : " + believer_name + (System.getProperty("line.separator")) + "교구 : " + area_fullname + (System.getProperty("line.separator")) + "직분 : " + jikbun);
                        Log.d("gridView", "---------------------- believer_info.put(\"believer_info\", \"교회 : " + church_name + ", 성명 : " + believer_name + ", 교구 : " + area_fullname + ", 직분 : " + jikbun);
                        believer_info_put.put("photo", photo);

                        dataArray_grid_callpopup_believer_info.add(believer_info_put);
                    }

                    GridView gridView = popupView.findViewById(R.id.Gridview_believer_info);
                    // The adapter is built over every collected row, one map per JSON object.
                    CallPopupAdapter adapter= new CallPopupAdapter(this, this,  dataArray_grid_callpopup_believer_info);

                    gridView.setAdapter(adapter);

                } else {

                    // On a null response, resultText is filled and then hidePopup runs, which
                    // clears resultText again.
                    resultText.setVisibility(View.VISIBLE);
                    resultText.setText("불러오기 실패 : " + phoneNumber + (System.getProperty("line.separator")) );
                    Log.d("CallingService", "전화통화상태 ---------------------- 불러오기 실패하여 전화수신창을 닫음!!!");
                    hidePopup();

                }
            } catch (Exception e) {
                // When the plain own number equals the literal above, the full request URL and
                // error are shown and the window stays; otherwise a generic message is set and the
                // window is hidden.
                resultText.setVisibility(View.VISIBLE);
                if (rawPhoneNumber.equals("01012345678")) {
                    try {
                        resultText.setText("교인정보 가져오기 에러 : " + baseUrl + "WebService/WebService.asmx/WebService_전화번호로교인정보가져오기_enc?call_number=" + URLEncoder.encode(callNumber, "utf-8") + "&수신자번호=" + URLEncoder.encode(phoneNumber, "utf-8") + (System.getProperty("line.separator")) + (System.getProperty("line.separator")) + "에러 : " + e.toString());
                    } catch (UnsupportedEncodingException e1) {

                        resultText.setText("교인정보 가져오기 에러 : " + "일시적인 통신 문제로 정보를 가져오지 못했습니다.");
                    }
                } else {
                    resultText.setText("일시적인 통신 문제로 정보를 가져오지 못했습니다.");
                    hidePopup();

                }

            }


            // Runs after each handled response, whether success, null or exception, but not after
            // the early return for an empty array.
            startPolling();
            });
            }).start();
            } catch (Exception e) {
                Log.d("CallingService", "---------------------- Ajax_Url 에러 : " + e.toString());
            }


            // Returns while the lookup may still be running on its thread.
            return START_REDELIVER_INTENT;

        } else {
            Log.d("CallingService", "전화통화상태 ---------------------- 전화를 끊은 후(EXTRA_STATE_IDLE) 에는 발신자표시창을 띄우지 않음 -----------------------------");
        }

        // Reached when the start carries no number: the call is marked ended and the window is
        // hidden.
        callState = "전화끊김";
        b_2.h(new StringBuilder("전화통화상태 - 발신자번호표시창상태 (EXTRA_STATE_IDLE) : ").append(callState).append(" / "), popupState, "CallingService");

        hidePopup();

        return START_REDELIVER_INTENT;

    }

    /**
     * Creates the timer only if none exists, cancels any earlier task, and schedules a fresh one
     * every 3000 ms after a 3000 ms delay, so repeated starts never leave two tasks running.
     */
    public final void startPolling() {

        if (pollTimer == null) {
            pollTimer = new Timer();
        }

        Log.d("CallingService", "-------------- CallingService startTimer()");
        if (pollTask != null) pollTask.cancel();
        pollTask = new AlarmCallingTimerTask(this, 1);

        // The task gets this service and code 1 and runs on the timer's own thread.
        pollTimer.schedule(pollTask, 1000 * 3,  1000 * 3); //Schedule timer

    }

    /**
     * Cancels and nulls both the timer and the task, so a later startPolling builds a new timer
     * instead of scheduling on a cancelled one.
     */
    public final void stopPolling() {
        if (pollTimer != null) {

            Log.i("CallingService", "stoptimertask - timer.cancel()");
            pollTimer.cancel();
            pollTimer.purge();
            pollTimer = null;
        }
        if (pollTask != null) {
            Log.i("CallingService", "stoptimertask - timerTask.cancel()");
            pollTask.cancel();
            pollTask = null;
        }
    }

    @Override
    public final void onDestroy() {
        // Hides and detaches the window, then stops polling, so no overlay or scheduled task
        // outlives the service.
        super.onDestroy();
        hidePopup();
        stopPolling();


    }
}
