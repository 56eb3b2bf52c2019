/*
 * Receives Firebase push messages, splits each data payload's "message" value on '|' and
 * dispatches on the first field to build notifications, refresh badges, post tasks to the main
 * thread or call into the web view. onMessageReceived copies baseUrl from the held MainActivity,
 * then routes to sendSmsNotification, sendNotification or inline advertisement-notification code.
 * churchId is shared instance state: MMS and advertisement pushes overwrite it, and later calls
 * reuse it as the channel and builder id. Every notification is posted with id 1, so each new one
 * replaces the one before it. onNewToken stores the refreshed token and may reopen the login page.
 */
package net.drabetia;

import app.alarm.CommonUtil;
import app.alarm.ServiceTask;
import app.alarm.SettingsStore;

import crypto.AesCipher;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.activity.c_2;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import compat.NotificationChannelHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import net.drabetia.mobile.R;

import notifications.BigPictureStyle;
import notifications.BigTextStyle;
import notifications.NotificationBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

// ============================================================
// Firebase Messaging Service (FCM) 처리
// 수신한 푸시 종류에 따라 알림 표시 및 관련 처리
// ============================================================

public class FCMIntentService extends FirebaseMessagingService {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.v("FCMIntentService", "------- FCMIntentService onCreate()");
    }


    /**
     * Activity instance this service reads baseUrl, webView, regId and phoneNumber from, and
     * passes to CommonUtil when a caller-ID setting push arrives.
     */
    public final MainActivity mainActivity = new MainActivity();
    /**
     * Empty until the first onMessageReceived, which overwrites it from mainActivity.baseUrl on
     * every message.
     */
    public String baseUrl = "";
    /**
     * Set only by MMS-PUSH and 광고-PUSH payloads and kept across messages, so sendNotification and
     * sendNotificationFromContext use whatever id the last such push left, or "" if none arrived
     * yet.
     */
    public String churchId = "";

    // 푸시 도착시간 기록을 조회하여 로그로 남김
    public static void loadPushArrivalTimes(FCMIntentService service, String rownum) {
        // Static helper that reads service.baseUrl, so it only builds a usable URL after
        // onMessageReceived has filled that field. It fetches a JSON array for the given rownum,
        // logs each row's rownum and 도착시간, and joins them one per line into result. A null array
        // logs a load failure, and any exception, such as a missing key, is caught and logged.
        try {
            String result = "";
            // rownum is appended as is, without URL encoding, after the fixed web-service path.
            JSONArray jsonArray = CommonUtil.connectArray(service.baseUrl
                    + "WebService/WebService.asmx/WebService_PUSH도착시간기록?rownum=" + rownum);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    result = result + "rownum : " + jsonObject.getString("rownum") + ", 도착시간 : "
                            + jsonObject.getString("도착시간") + "\n";
                    Log.i("PUSH도착시간", "rownum : " + jsonObject.getString("rownum") + " / PUSH도착시간 : "
                            + jsonObject.getString("도착시간"));
                }
            } else {
                Log.i("PUSH도착시간", " 불러오기 실패 ");
            }
            // result stays "" when the array is null or empty.
            Log.i("result", " result : " + result);
        } catch (Exception e) {
            Log.i("에러", " 에러 : " + e.toString());
        }
    }

    /**
     * Runs for each incoming FCM message. The payload's "message" field has the form
     * type|field1|field2|..., and the type selects one branch below. Fields are read by fixed
     * position, and types other than those listed fall through to the generic branch at the end.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Refreshed on every message so the URL-building branches below use the activity's current
        // base URL.
        baseUrl = mainActivity.baseUrl;

        Log.v("onMessageReceived", "MessageReceived From : " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.v("onMessageReceived", "FCM Message data payload : " + remoteMessage.getData());
        }

        // Logging only: getOrDefault returns null for a missing key and the value is just printed.
        try {
            String message = remoteMessage.getData().getOrDefault("message", null);
            Log.v("original payload 5 : ", "FCM message : " + message);
        } catch (Exception e) {
            Log.v("original payload 에러: ", remoteMessage.getData() + System.getProperty("line.separator") + e.toString());
        }

        // These default to "" so the branch comparisons below still work when parsing fails. A
        // failed parse leaves pushType "" and words null.
        String pushType = "";
        String rownum = "";
        String msg = "";
        String file = "";

        String payload = "";
        String[] words = null;
        // A missing "message" key makes split throw a NullPointerException, which the catch logs.
        // pushType then stays "" and the final else branch handles it.
        try {
            payload = remoteMessage.getData().getOrDefault("message", null);
            // String.split drops trailing empty fields, so "A|B||" yields only two elements. A
            // branch that indexes past the last non-empty field throws
            // ArrayIndexOutOfBoundsException.
            words = remoteMessage.getData().getOrDefault("message", null).split("\\|");
            pushType = words[0];
        } catch (Exception e) {
            Log.v("payload 에러: ", remoteMessage.getData().getOrDefault("message", null) + System.getProperty("line.separator") + e.toString());
        }

        //------
        if (pushType.equals("SMS-PUSH")) {
            // SMS-PUSH layout: SMS-PUSH|rownum|msg. No church id or file is passed, so
            // sendSmsNotification shows no image.
            msg = words[2];
            rownum = words[1];
            Log.v("SMS-PUSH", "------- " + rownum + " / " + msg);
            sendSmsNotification(rownum, msg, "", "");
        } else if (pushType.equals("MMS-PUSH")) { //------ MMS 푸시 수신시
            // MMS-PUSH layout: MMS-PUSH|rownum|msg|churchId|file, for example
            // MMS-PUSH|42|hello|c1|pic.jpg.
            msg = words[2];
            rownum = words[1];
            churchId = words[3]; //교회아이디

            // file is still "" in this log because it is read from words[4] only afterwards.
            Log.v("MMS-PUSH", "------- 1 : " + rownum + " / " + msg + " / " + churchId + " / " + file + " / " + words.length);
            file = words[4];
            // The payload sends "________" in the file position when there is no attachment.
            // Mapping it to "" makes sendSmsNotification skip the image.
            if (file.equals("________")){
                file = "";
            }
            Log.v("MMS-PUSH", "------- 2 : " + rownum + " / " + msg + " / " + churchId + " / " + file + " / " + words.length);

            sendSmsNotification(rownum, msg, churchId, file);
        } else if (pushType.equals("광고-PUSH")) { //------ 광고 푸시 수신시
            // Advertisement layout: 광고-PUSH|board_id|msg|churchId|file[|rownum].
            String board_id = words[1];
            msg = words[2];
            churchId = words[3]; //교회아이디
            file = words[4];
            // rownum is optional. For "광고-PUSH|7|hi|c1|f" split yields five elements, words[5]
            // throws, and rownum becomes "".
            try {
                rownum = words[5];
            } catch (Exception e){
                Log.v("광고-PUSH rownum 없음 에러: ", "로그인을 해서 GCM ID 를 등록해야 에러가 발생하지 않음 " + System.getProperty("line.separator") + e.toString());
                rownum = "";
            }

            Log.v("광고", "------- 광고 신호 수신 - board_id : " + board_id + " / msg : " + msg + " / church_id : " + churchId + " / file : " + file + " / rownum : " + rownum);

            // The static on/off setting is read once here. Both "" and "on" count as enabled for
            // advertisements.
            String PushAlarm_On_Off = MainActivity.pushAlarmOnOff;
            Log.v("PushAlarm_On_Off", "PushAlarm_On_Off : " + PushAlarm_On_Off);

            // The ServiceTask is posted to the main looper before the on/off check, so it runs
            // even when alarms are off, after this handler returns control to the main thread.
            Handler mHandler = new Handler(Looper.getMainLooper());
            Runnable mRunnable = new ServiceTask(this, rownum, 1);
            mHandler.postDelayed(mRunnable, 0);

            // PushAlarm_On_Off must be non-null here, because equals is called on it.
            if (PushAlarm_On_Off.equals("") || PushAlarm_On_Off.equals("on")) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // 광고 푸시 Create the pending intent and add to the notification
                Log.v("msg log", "msg (original) : " + msg);
                try {
                    // URLDecoder turns '+' into a space and decodes %XX sequences as UTF-8, so
                    // "a+b%21" becomes "a b!".
                    msg = URLDecoder.decode(msg, "UTF-8");
                    Log.v("msg log", "msg (decode utf-8) : " + msg);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Image_URL is the base URL with "m_v3.0/" removed plus datafiles/ and the folder
                // name. The folder name is then URL-encoded, so the URL carries percent escapes
                // instead of raw Korean text.
                String Base_URL = mainActivity.baseUrl;
                String Image_URL = Base_URL.replace("m_v3.0/", "") + "datafiles/모바일앱_광고/";
                try {
                    Image_URL = Base_URL.replace("m_v3.0/", "") + "datafiles/" + URLEncoder.encode("모바일앱_광고", "UTF-8") + "/";
                    Log.v("Image_URL log", "Image_URL (encode utf-8) : " + Image_URL);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String file_hidden_eng = file;
                Log.v("광고_PUSH", "------------ file_hidden_eng : " + file_hidden_eng);

                Bitmap bitmapImg = null;
                // Only the part before the first ':' is kept. A full URL gives "http" or "https",
                // and a plain file name such as "banner.jpg" comes back whole.
                String Image_URL_Value_extracted = file_hidden_eng.split(":")[0];

                String Image_URL_Value = "";
                // For absolute URLs, the fixed advertisement directory prefix is removed from
                // file, leaving the file name that loadBitmap appends to that directory.
                if (Image_URL_Value_extracted.equals("http")) {
                    Image_URL_Value = "http://www.church-app.example/datafiles/mall/data/ad/";
                    String file_name = file.replace(Image_URL_Value, "");
                    Log.v("광고_PUSH", "------------ Image_URL : " + Image_URL_Value + " / file_name : " + file_name);
                    bitmapImg = CommonUtil.loadBitmap("", Image_URL_Value, file_name);
                } else if (Image_URL_Value_extracted.equals("https")) {
                    Image_URL_Value = "https://www.church-app.example/datafiles/mall/data/ad/";
                    String file_name = file.replace(Image_URL_Value, "");
                    Log.v("광고_PUSH", "------------ Image_URL : " + Image_URL_Value + " / file_name : " + file_name);
                    bitmapImg = CommonUtil.loadBitmap("", Image_URL_Value, file_name);
                } else if (!Image_URL_Value_extracted.equals("")) {
                    // A plain name is loaded from the server's advertisement folder built above.
                    // An empty file leaves bitmapImg null.
                    Image_URL_Value = Image_URL;
                    String file_name = Image_URL_Value_extracted;
                    Log.v("광고_PUSH", "------------ Image_URL : " + Image_URL_Value + " / file_name : " + file_name);
                    bitmapImg = CommonUtil.loadBitmap("", Image_URL_Value, file_name);
                }

                Intent resultIntent;
                // Tapping opens the advertisement viewer with the base URL and board_id, so it can
                // load that board entry.
                resultIntent = new Intent(getApplicationContext(), MainActivity_Advertise_View.class);
                resultIntent.putExtra("Base_URL", Base_URL);
                resultIntent.putExtra("board_id", board_id);

                // The mode is stored before the notification is posted, so the activity opened
                // from it can tell it came from an advertisement.
                SettingsStore.getInstance(getApplicationContext()).setActiveActivityMode("광고수신");

                // Request code 0 with FLAG_UPDATE_CURRENT means a later pending intent for the
                // same activity replaces the extras of this one.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(
                        this,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                //Setup notification
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    // Notification channels exist only from Android O. This channel is keyed by
                    // the churchId taken from the payload.
                    NotificationChannel notificationChannel = NotificationChannelHelper.createChannel(churchId);
                    NotificationChannelHelper.configureLights(notificationChannel);
                    NotificationChannelHelper.configureBadge(notificationChannel);
                    NotificationChannelHelper.configureSound(notificationChannel);
                    // In an Android vibration pattern the first value is the delay and the second
                    // the vibration time, so {1000, 1000} waits 1 s, then vibrates 1 s.
                    long[] vibratePattern = {1000, 1000};
                    notificationChannel.setVibrationPattern(vibratePattern);
                    NotificationChannelHelper.configureLockScreen(notificationChannel);
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                // The same churchId is passed to the builder as to the channel above, so the
                // notification uses that channel.
                NotificationBuilder builder = new NotificationBuilder(this, churchId);
                Notification notification = builder.notification;
                notification.icon = R.drawable.ic_stat_gcm;
                builder.setContentTitle("하늘빛 광고");
                BigTextStyle bigTextStyle = new BigTextStyle();
                bigTextStyle.bigText(msg);
                builder.setStyle(bigTextStyle);
                builder.color = -1;

                Context context = getApplicationContext();
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_launcher));

                builder.setContentText(msg);
                builder.setTicker(msg);
                builder.progressMax = 0;
                builder.progress = 0;
                builder.progressIndeterminate = false;
                builder.priority = 2;
                builder.setFlag(0x00000010, true);
                notification.when = System.currentTimeMillis();

                // The legacy vibrate and defaults fields cover devices below O, where the channel
                // settings above are not applied.
                notification.vibrate = new long[]{1000, 1000};
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

                // The big-text style set earlier stays in place unless a file name was given and
                // its bitmap loaded. In that case the picture style replaces it.
                if (!file.equals("") && bitmapImg != null) {
                    // 광고 이미지가 있으면 큰 그림 스타일로 표시
                    BigPictureStyle bigPictureStyle = new BigPictureStyle();
                    bigPictureStyle.bigPicture = bitmapImg;
                    bigPictureStyle.bigContentTitle = NotificationBuilder.limitCharSequenceLength("하늘빛 광고");
                    bigPictureStyle.summaryText = NotificationBuilder.limitCharSequenceLength(msg);
                    bigPictureStyle.showSummary = true;
                    builder.setStyle(bigPictureStyle);

                    Log.v("하늘빛 광고", "------- 하늘빛 광고 수신 성공!!!");
                }

                builder.contentIntent = resultPendingIntent;
                // Id 1 is shared by every notification this service posts, so this replaces any
                // earlier SMS, test or advertisement notification still showing.
                notificationManager.notify(1, builder.build());
            }
        } else if (pushType.equals("PushAlarm_UnRead_Count")) { //------ PushAlarm_UnRead_Count 푸시 수신시
            Log.v("PushAlarm_UnRead_Count", "------- PushAlarm_UnRead_Count 신호 수신");

            Context context = getApplicationContext();
            // Badge refresh uses the baseUrl copied at the top of this method. Payload fields
            // after the type are ignored.
            CommonUtil.updateBadgeCount(context, baseUrl);
        } else if (pushType.equals("자동진동전환시간갱신")) { //------ 자동진동전환시간갱신 푸시 수신시
            Log.v("자동진동전환시간갱신", "------- 자동진동전환시간갱신 신호 수신");

            // The task is posted to the main looper with no delay, so it runs on the main thread
            // after this handler is done.
            Handler VeryShortDelayHandler = new Handler(Looper.getMainLooper());
            Runnable VeryShortDelayRunnable = new c_2(17, this);
            VeryShortDelayHandler.postDelayed(VeryShortDelayRunnable, 0);
        } else if (pushType.equals("교인용앱메뉴권한변경")) { //------ 교인용앱메뉴권한변경 푸시 수신시
            Log.v("교인용앱메뉴권한변경", "------- 교인용앱메뉴권한변경 신호 수신");
            // The JavaScript reset runs only when the activity's web view exists. The log below is
            // written either way.
            WebView webView = mainActivity.webView;
            if (webView != null)
                webView.loadUrl("javascript:JS_believer_mode_menu_session_reset()");
            Log.v("교인용앱메뉴권한변경_메뉴권한세션초기화", "------- 교인용앱메뉴권한변경으로 인한 웹뷰의 교인용 메뉴권한 세션을 초기화 자바스크립트 전송");
        } else if (pushType.equals("TEST-PUSH")) { //------ TEST-PUSH 푸시 수신시
            // TEST-PUSH layout: TEST-PUSH|msg. sendNotification shows it only when the alarm
            // setting is exactly "on".
            msg = words[1];

            Log.v("msg", "------- " + msg);
            sendNotification("하늘빛 푸시알림 테스트", msg);
        } else if (pushType.equals("본인인증번호-PUSH")) { //------ 본인인증번호-PUSH 푸시 수신시
            // Verification layout: 본인인증번호-PUSH|msg. This title makes sendNotification open the
            // certification view instead of MainActivity.
            msg = words[1];
            Log.v("msg", "------- 본인인증번호-PUSH : " + msg);
            sendNotification("하늘빛 본인인증", msg);
        } else if (pushType.equals("발신자번호표시_변경")) { //------ 발신자번호표시_변경 푸시 수신시
            // Layout: 발신자번호표시_변경|sendingFlag|receivingFlag|encryptedPhone. The flags are compared
            // with "Y" below.
            String sendingSMS = words[1];
            String receivingSMS = words[2];
            String phoneNumber = words[3]; //암호화된 전화번호
            try {
                // Line breaks are removed from the decoded number. If decoding fails, the
                // still-encrypted text is passed on to get_발신자정보표시_사용설정.
                phoneNumber = AesCipher.decrypt(phoneNumber).replace("\n", "");
            } catch (Exception e) {
                Log.i("PUSH AES256Chiper", "---------------------- error - phoneNumber : " + phoneNumber + " - " + e.toString());
            }
            Log.v("발신자번호표시_변경", "------- 발신자번호표시_변경 신호 수신 : " + sendingSMS + " / " + receivingSMS + " / " + phoneNumber);

            // Only the exact string "Y" is true. "y" or any other value is false.
            boolean sendingSMS_flag = sendingSMS.equals("Y");
            boolean receivingSMS_flag = receivingSMS.equals("Y");

            SettingsStore.getInstance(getApplicationContext());
            // Passes the decrypted number, or the still-encrypted text if decryption failed,
            // together with the current baseUrl.
            CommonUtil.get_발신자정보표시_사용설정(mainActivity, baseUrl, phoneNumber);
        } else { //------ 그 외 푸시 수신시
            // Generic layout: anyType|msg. When parsing failed above, words is null, words[1]
            // throws, and the catch logs the raw payload instead of showing anything.
            try {
                msg = words[1];
                Log.v("payload", payload);
                Log.v("msg", msg);
                sendNotification("하늘빛 푸시알림", msg);
            } catch (Exception e) {
                Log.v("payload 테스트 에러: ", remoteMessage.getData().getOrDefault("message", null) + System.getProperty("line.separator") + e.toString());
            }
        }
    }

    /**
     * Called with a refreshed FCM registration token. The token is saved first, so it is stored
     * even if the web-view checks below throw.
     */
    @Override
    public void onNewToken(String _regId) {
        Log.i("FCMIntentService", "FCMIntentService - onNewToken - Refreshed token (_regId) received");
        MainActivity mainactive = mainActivity;

        Log.i("FCMIntentService", "FCMIntentService - onNewToken - here ! sendRegistrationToServer!");
        // Saved under "registration_id" in SettingsStore, replacing any earlier token.
        SettingsStore.getInstance(getApplicationContext()).putString("registration_id", _regId);
        try {
            // A null web view or null URL throws a NullPointerException here, which the catch
            // below logs along with the activity's regId.
            if (!mainactive.webView.getUrl().isEmpty()) {
                String Current_Address01_low = mainactive.webView.getUrl().toLowerCase();
                Log.i("FCMIntentService", "---- FCMIntentService _regId " + "발급 중 - 현재 url : " + Current_Address01_low);

                // The URL is lowercased, so the percent-encoded name is compared in lowercase hex.
                // A raw Korean page name is unchanged by toLowerCase.
                if (Current_Address01_low.contains("앱초기화중.aspx") || Current_Address01_low.contains("%ec%95%b1%ec%b4%88%ea%b8%b0%ed%99%94%ec%a4%91.aspx")) {
                    // The login page is reopened only when the init page is showing, both values
                    // are non-empty and regId differs from the fixed value.
                    if (!TextUtils.isEmpty(mainactive.phoneNumber) && !TextUtils.isEmpty(mainactive.regId))
                        if (!mainactive.regId.equals("ffnYdEWtOsAw9jrmMBl01g==")) {
                            mainactive.openLoginPage();
                        }
                }

            }
        } catch (Exception e) {
            // Logs the activity's current regId, not the new token passed in.
            Log.i("FCMIntentService", "--------- 앱_첫화면_다시실행() error - _regId : " + mainactive.regId + " - " + e.toString());
        }
    }

    /**
     * Shows a single big-text notification titled Title, only when the setting is exactly "on". An
     * empty setting, which SMS and advertisement pushes treat as enabled, suppresses it here. The
     * whole body sits in a try, so failures are logged as 전송실패(1) instead of being thrown.
     */
    public void sendNotification(String Title, String msg) {
        Log.v("sendNotification", "sendNotification Title : " + Title + System.getProperty("line.separator") + "msg : " + msg);
        String PushAlarm_On_Off = MainActivity.pushAlarmOnOff;
        Log.v("sendNotification", "PushAlarm_On_Off : " + PushAlarm_On_Off + " / " + PushAlarm_On_Off.equals("on"));

        // Notification으로 사용자에게 전달할 객체 생성
        try {
            // A null setting throws at the equals call, and the outer catch logs it as 전송실패(1).
            if (PushAlarm_On_Off.equals("on")) {

                Log.v("sendNotification", "msg (original) : " + msg);

                final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                try {
                    // A malformed % escape throws IllegalArgumentException, which this catch does
                    // not handle. It reaches the outer catch, and no notification is shown.
                    msg = URLDecoder.decode(msg, "UTF-8");
                    Log.v("sendNotification", "msg (decode utf-8) : " + msg);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Log.v("sendNotification", "msg (decode utf-8) error : " + e.toString());
                }

                //Set open activity when clicking on notification
                Intent resultIntent;
                // MainActivity is the default target. Only the exact identity-verification title
                // switches to the certification view and adds Title and msg as extras.
                Class<?> classMySender = MainActivity.class;
                if (Title.equals("하늘빛 본인인증")) {
                    classMySender = MainActivity_PushCertification_View.class;
                }

                resultIntent = new Intent(getApplicationContext(), classMySender);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (Title.equals("하늘빛 본인인증")) {
                    resultIntent.putExtra("Title", Title);
                    resultIntent.putExtra("msg", msg);
                }

                // With request code 0 and FLAG_UPDATE_CURRENT, a pending intent for the same
                // activity has its extras replaced by the latest verification message.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(
                        this,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                //Setup notification
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    // Of the four notification methods, only this one calls initialize before
                    // createChannel.
                    NotificationChannelHelper.initialize();
                    NotificationChannel notificationChannel = NotificationChannelHelper.createChannel(churchId);
                    NotificationChannelHelper.configureLights(notificationChannel);
                    NotificationChannelHelper.configureBadge(notificationChannel);
                    NotificationChannelHelper.configureSound(notificationChannel);
                    long[] vibratePattern = {1000, 1000};
                    notificationChannel.setVibrationPattern(vibratePattern);
                    NotificationChannelHelper.configureLockScreen(notificationChannel);
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                // Uses the shared churchId field, which holds whatever the last MMS or
                // advertisement push set, or "" if none arrived.
                NotificationBuilder builder = new NotificationBuilder(this, churchId);
                Notification notification = builder.notification;
                notification.icon = R.drawable.ic_stat_gcm;
                builder.setContentTitle(Title);
                BigTextStyle bigTextStyle = new BigTextStyle();
                bigTextStyle.bigText(msg);
                builder.setStyle(bigTextStyle);
                builder.color = -1;

                Context context = getApplicationContext();
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_launcher));

                builder.setContentText(msg);
                builder.setTicker(msg);
                builder.progressMax = 0;
                builder.progress = 0;
                builder.progressIndeterminate = false;
                builder.priority = 2;
                builder.setFlag(0x00000010, true);
                notification.when = System.currentTimeMillis();

                notification.vibrate = new long[]{1000, 1000};
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

                builder.contentIntent = resultPendingIntent;
                // Uses the shared id 1, replacing any notification currently showing from this
                // service.
                notificationManager.notify(1, builder.build());

            } else {
                // Reached when the setting is anything other than exactly "on", including "" and
                // "off".
                Log.v("sendNotification", "전송실패(2) : " + msg);
            }
        } catch (Exception e) {
            // Collects the undecoded or partly processed msg and the exception text into one log
            // line.
            String MSG = "전송실패(1) : " + msg + System.getProperty("line.separator") + "에러 : " + e.toString();
            Log.v("sendNotification", MSG);
        }

    }

    /**
     * Builds the SMS/MMS notification that opens the push-alarm viewer for rownum. The church_id
     * argument, not the churchId field, sets the channel and builder id, and file is an optional
     * image name where "" means text only.
     */
    public void sendSmsNotification(String rownum, String msg, String church_id, String file) {
        MainActivity mainactivity = mainActivity;

        String PushAlarm_On_Off = MainActivity.pushAlarmOnOff;
        Log.v("PushAlarm_On_Off", "PushAlarm_On_Off 1 : " + PushAlarm_On_Off);

        // Posted before the on/off check, so the ServiceTask runs on the main thread for every
        // SMS/MMS push, even with alarms off.
        Handler mHandler = new Handler(Looper.getMainLooper());
        Runnable mRunnable = new ServiceTask(this, rownum, 0);
        mHandler.postDelayed(mRunnable, 0);

        // Notification으로 사용자에게 전달할 객체 생성
        if (PushAlarm_On_Off.equals("") || PushAlarm_On_Off.equals("on")) {
            // Both "" and "on" enable SMS/MMS notifications, matching the advertisement branch.
            Log.v("PushAlarm_On_Off", "PushAlarm_On_Off 2 : " + PushAlarm_On_Off);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            Log.v("SMS_PUSH", "msg (original) : " + msg);
            try {
                msg = URLDecoder.decode(msg, "UTF-8");
                Log.v("SMS_PUSH", "msg (decode utf-8) : " + msg);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.v("SMS_PUSH", "msg log error - " + "msg " + msg + System.getProperty("line.separator") + "error : " + e.toString());
            }

            String Base_URL = mainactivity.baseUrl;
            // The image folder is the base URL without "m_v3.0/" plus datafiles/push/. church_id
            // is passed separately to loadBitmap along with this folder.
            String Image_URL = Base_URL.replace("m_v3.0/", "") + "datafiles/push/";
            // Only the text before the first ':' is used as the file name. "pic.jpg" stays whole,
            // and "" means no image.
            String file_hidden_eng = file.split(":")[0];

            // MMS 첨부 이미지 불러오기
            Bitmap bitmapImg = null;
            // Only MMS payloads with a real file name reach loadBitmap. SMS always passes "", and
            // the "________" placeholder was already mapped to "".
            if (!file_hidden_eng.equals("")) {
                bitmapImg = CommonUtil.loadBitmap(church_id, Image_URL, file_hidden_eng);
                Log.v("SMS_PUSH", "------------ church_id : " + church_id + " / Image_URL : " + Image_URL + " / file_hidden_eng : " + file_hidden_eng);
            }

            //Set open activity when clicking on notification
            Intent resultIntent;
            // The viewer receives the base URL, a fixed mode string and the message rownum, so it
            // can open that message.
            resultIntent = new Intent(getApplicationContext(), MainActivity_PushAlarm_View.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            resultIntent.putExtra("Base_URL", Base_URL);
            resultIntent.putExtra("pushalarm_mode", "PushAlarm_View");
            resultIntent.putExtra("pushalarm_rownum", rownum);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    this,
                    0,
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            //Setup notification
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Channel keyed by the church_id argument. SMS pushes pass "", and MMS pushes pass
                // the payload's church id.
                NotificationChannel notificationChannel = NotificationChannelHelper.createChannel(church_id);
                NotificationChannelHelper.configureLights(notificationChannel);
                NotificationChannelHelper.configureBadge(notificationChannel);
                NotificationChannelHelper.configureSound(notificationChannel);
                long[] vibratePattern = {1000, 1000};
                notificationChannel.setVibrationPattern(vibratePattern);
                NotificationChannelHelper.configureLockScreen(notificationChannel);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationBuilder builder = new NotificationBuilder(this, church_id);
            Notification notification = builder.notification;
            notification.icon = R.drawable.ic_stat_gcm;
            builder.setContentTitle("하늘빛 교회관리 SMS/푸시알람");
            BigTextStyle bigTextStyle = new BigTextStyle();
            bigTextStyle.bigText(msg);
            builder.setStyle(bigTextStyle);
            builder.color = -1;

            Context context = getApplicationContext();
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_launcher));

            builder.setContentText(msg);
            builder.setTicker(msg);
            builder.progressMax = 0;
            builder.progress = 0;
            builder.progressIndeterminate = false;
            builder.priority = 2;
            builder.setFlag(0x00000010, true);
            notification.when = System.currentTimeMillis();

            notification.vibrate = new long[]{1000, 1000};
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

            // Runs for every non-empty file name, even when loadBitmap returned null. The style
            // object is built with the builder passed to its constructor rather than through
            // setStyle.
            if (!file_hidden_eng.equals("")) {
                // MMS 이미지를 큰 그림 스타일로 표시
                BigPictureStyle bigPictureStyle = new BigPictureStyle(builder);
                bigPictureStyle.bigPicture = bitmapImg;
                bigPictureStyle.bigContentTitle = NotificationBuilder.limitCharSequenceLength("하늘빛 교회관리 SMS/푸시알람");
                bigPictureStyle.summaryText = NotificationBuilder.limitCharSequenceLength(msg);
                bigPictureStyle.showSummary = true;

                Log.v("SMS_PUSH", "------- SMS_PUSH MMS 수신 성공!!!");
            }

            builder.contentIntent = resultPendingIntent;
            // Id 1 means this SMS/MMS notification replaces whichever notification from this
            // service is currently shown.
            notificationManager.notify(1, builder.build());

        }

    } //--

    /**
     * Same flow as sendNotification, but with a caller-supplied Context for the system service,
     * pending intent and resources. Tapping always opens MainActivity, and a malformed % escape in
     * msg is not caught here.
     */
    public void sendNotificationFromContext(Context context, String Title, String msg) {
        Log.v("sendNotification", "sendNotification Title : " + Title + " / msg : " + msg);
        String PushAlarm_On_Off = MainActivity.pushAlarmOnOff;
        Log.v("PushAlarm_On_Off", "PushAlarm_On_Off : " + PushAlarm_On_Off);

        // Notification으로 사용자에게 전달할 객체 생성
        if (PushAlarm_On_Off.equals("on")) {
            // Only the exact setting "on" gets here. "" suppresses the notification, as in
            // sendNotification.
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

            Log.v("msg log", "msg (original) : " + msg);
            try {
                msg = URLDecoder.decode(msg, "UTF-8");
                Log.v("msg log", "msg (decode utf-8) : " + msg);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            //Set open activity when clicking on notification
            Intent resultIntent;
            // Unlike sendNotification, no title-based target switch happens here, and no extras
            // are added.
            resultIntent = new Intent(context, MainActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            //Setup notification
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // This path uses createDefaultChannel instead of createChannel, still keyed by the
                // shared churchId field.
                NotificationChannel notificationChannel = NotificationChannelHelper.createDefaultChannel(churchId);
                NotificationChannelHelper.configureLights(notificationChannel);
                NotificationChannelHelper.configureBadge(notificationChannel);
                NotificationChannelHelper.configureSound(notificationChannel);
                long[] vibratePattern = {1000, 1000};
                notificationChannel.setVibrationPattern(vibratePattern);
                NotificationChannelHelper.configureLockScreen(notificationChannel);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationBuilder builder = new NotificationBuilder(context, churchId);
            Notification notification = builder.notification;
            notification.icon = R.drawable.ic_stat_gcm;
            builder.setContentTitle(Title);
            BigTextStyle bigTextStyle = new BigTextStyle();
            bigTextStyle.bigText(msg);
            builder.setStyle(bigTextStyle);
            builder.color = -1;
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_launcher));

            builder.setContentText(msg);
            builder.setTicker(msg);
            builder.progressMax = 0;
            builder.progress = 0;
            builder.progressIndeterminate = false;
            builder.priority = 2;
            builder.setFlag(0x00000010, true);
            notification.when = System.currentTimeMillis();

            notification.vibrate = new long[]{1000, 1000};
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

            builder.contentIntent = resultPendingIntent;
            // The shared id 1 replaces any notification from this service that is still showing.
            notificationManager.notify(1, builder.build());
        }
    } //--
}
