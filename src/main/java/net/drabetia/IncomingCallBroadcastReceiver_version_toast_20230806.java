/*
 * Handles phone-state broadcasts and starts CallingService from them. onReceive stores the
 * broadcast's EXTRA_STATE in the static phoneState, skips a state equal to the previous one, and
 * registers a call-state listener or callback built around this receiver. handleCallState takes a
 * receiver and a context. It logs the telephony call state, reloads four caller-info settings into
 * static fields and, unless those settings block display, starts CallingService: with a cleaned-up
 * number while ringing, or with an empty number on idle or when no number is known. The static
 * fields are shared by every receiver instance, so values carry from one broadcast to the next.
 */
package net.drabetia;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

import androidx.fragment.app.j_2;
import app.alarm.CallStateCallback;
import app.alarm.IncomingCallStateListener;
import app.alarm.SettingsStore;
import compat.ServiceStarter;

public class IncomingCallBroadcastReceiver_version_toast_20230806 extends BroadcastReceiver {

    private static final String TAG = "CallBroadcastReceiver";

    /**
     * Holds the last EXTRA_STATE that onReceive acted on; a broadcast carrying the same state
     * returns early, so each change of state is handled once per process.
     */
    public static String lastState;
    /**
     * Latest EXTRA_STATE string from the broadcast; handleCallState compares it with
     * EXTRA_STATE_RINGING and EXTRA_STATE_IDLE to choose what number, if any, to pass to
     * CallingService.
     */
    public static String phoneState;

    /**
     * handleCallState sets this to true on CALL_STATE_RINGING and reads it in the IDLE and OFFHOOK
     * cases to log the call as incoming rather than outgoing.
     */
    public static boolean isRinging = false;

    /**
     * The four settings caches start as "on", "on", "", "". handleCallState overwrites them from
     * SettingsStore and puts these same defaults back when a stored value is null or empty.
     */
    public static String senderInfoAllOnOff = "on";
    public static String senderInfoMemberOnOff = "on";
    public static String senderInfoMemberUserId = "";
    public static String senderInfoBelieverId = "";

    public Intent intent;
    public Context context;

    public TelephonyManager telephonyManager;

    // 통화전화번호
    public String incomingNumber = "";

    public final MainActivity mainActivity;

    /**
     * Copied from MainActivity.callerInfoDisplayOnOff in handleCallState; only the exact string
     * "on" lets the ringing and idle branches start CallingService.
     */
    public String displayToggle = "on";

    /**
     * Built once per receiver instance from this receiver and 1; onReceive registers it on
     * versions before S.
     */
    public final IncomingCallStateListener phoneStateListener;

    // 마지막 방송의 리스너 (새 리스너를 등록할 때 이전 것은 해제)
    public static PhoneStateListener registeredListener;

    // 생성자
    public IncomingCallBroadcastReceiver_version_toast_20230806() {

        new Handler(Looper.getMainLooper());

        mainActivity = new MainActivity();
        displayToggle = "on";

        phoneStateListener = new IncomingCallStateListener(this, 1);
    }

    // 통화 상태가 바뀌었을 때 설정을 읽고 CallingService 를 실행
    public static void handleCallState(IncomingCallBroadcastReceiver_version_toast_20230806 receiver, Context context) {

        // telephonyManager is assigned only in onReceive, so the receiver passed in must already
        // have handled a broadcast; these logs and the switch run outside the try block below.
        Log.d(TAG, "---------- tm.getCallState() : " + receiver.telephonyManager.getCallState());
        Log.d(TAG, "---------- TelephonyManager.CALL_STATE_RINGING : " + TelephonyManager.CALL_STATE_RINGING);
        Log.d(TAG, "---------- TelephonyManager.CALL_STATE_OFFHOOK : " + TelephonyManager.CALL_STATE_OFFHOOK);
        Log.d(TAG, "---------- TelephonyManager.CALL_STATE_IDLE : " + TelephonyManager.CALL_STATE_IDLE);

        // The switch only logs, except that RINGING sets isRinging, which later IDLE and OFFHOOK
        // cases use to tell incoming from outgoing calls.
        switch (receiver.telephonyManager.getCallState()) {
            case TelephonyManager.CALL_STATE_IDLE:
                if (isRinging) {
                    Log.d(TAG, "---------- CALL_STATE_IDLE : 전화가 왔고, 끊었음 " + receiver.incomingNumber);
                } else {
                    Log.d(TAG, "---------- CALL_STATE_IDLE : 전화를 했고, 끊었음 " + receiver.incomingNumber);
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                isRinging = true;
                Log.d(TAG, "---------- CALL_STATE_RINGING 벨이 울리고 있다. 발신자번호 : " + receiver.incomingNumber);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (!isRinging) {
                    Log.d(TAG, "---------- CALL_STATE_OFFHOOK 발신자번호 : " + receiver.incomingNumber);
                }
                if (isRinging) {
                    Log.d(TAG, "---------- 전화가 와서 받았음 " + receiver.incomingNumber);
                } else {
                    Log.d(TAG, "---------- 전화 했음 " + receiver.incomingNumber);
                }
                break;
            default:
                break;
        }

        //---------- 환경설정 가져오기 -------------
        try {
            // 발신자정보표시_교역자전체_On_Off
            senderInfoAllOnOff = SettingsStore.getInstance(context).getString("발신자정보표시_교역자전체_On_Off");

            // 발신자정보표시_교인전체_On_Off
            senderInfoMemberOnOff = SettingsStore.getInstance(context).getString("발신자정보표시_교인전체_On_Off");

            // 발신자정보표시_교역자앱_user_id
            senderInfoMemberUserId = SettingsStore.getInstance(context).getString("발신자정보표시_교역자앱_user_id");

            // 발신자정보표시_교인앱_believer_id
            senderInfoBelieverId = SettingsStore.getInstance(context).getString("발신자정보표시_교인앱_believer_id");

            // A missing or empty setting counts as the default, so a fresh install behaves as if
            // both switches were "on" and no ids were stored.
            if(senderInfoAllOnOff == null || senderInfoAllOnOff.isEmpty()) senderInfoAllOnOff = "on";
            if(senderInfoMemberOnOff == null || senderInfoMemberOnOff.isEmpty()) senderInfoMemberOnOff = "on";
            if(senderInfoMemberUserId == null || senderInfoMemberUserId.isEmpty()) senderInfoMemberUserId = "";
            if(senderInfoBelieverId == null || senderInfoBelieverId.isEmpty()) senderInfoBelieverId = "";

            Log.v(TAG, "--------- 발신자정보표시_교역자전체_On_Off (발신자정보표시_교역자앱_user_id) : " + senderInfoAllOnOff + " (" + senderInfoMemberUserId + ") / 발신자정보표시_교인전체_On_Off (발신자정보표시_교인앱_believer_id) : " + senderInfoMemberOnOff + " (" + senderInfoBelieverId + ")");
            //---------- 환경설정 가져오기 -------------

            //------
            if (senderInfoAllOnOff.equals("off") && senderInfoMemberOnOff.equals("off")) {
                // With both switches "off", nothing is started whatever ids are stored.
                Log.v(TAG, "--------------- 교인앱 사용권한 - 기능설정에서 모두 차단되어 전화수신창을 띄우지 않음!!!");
            }
            else if (senderInfoAllOnOff.equals("off") && !senderInfoMemberUserId.equals("") && senderInfoMemberOnOff.equals("on") && senderInfoBelieverId.equals("")) {

                // Blocks only the exact combination: senderInfoAllOnOff "off", a
                // senderInfoMemberUserId stored, senderInfoMemberOnOff "on" and no
                // senderInfoBelieverId.
                Log.v(TAG, "--------------- 교인앱 사용권한 - 기능설정에서 교역자 부분이 차단되어 전화수신창을 띄우지 않음!!!");
            }
            else if (senderInfoAllOnOff.equals("on") && senderInfoMemberUserId.equals("") && senderInfoMemberOnOff.equals("off") && !senderInfoBelieverId.equals("")) {
                // Mirror case: senderInfoAllOnOff "on" with no user id, senderInfoMemberOnOff
                // "off" with a believer id stored.
                Log.v(TAG, "--------------- 교인앱 사용권한 - 기능설정에서 교인 부분 차단되어 전화수신창을 띄우지 않음!!!");
            }
            else {

                // Any other combination ends here. For example, "off" and "on" with both ids
                // stored falls through, because each blocking case needs one id to be empty.
                receiver.displayToggle = MainActivity.callerInfoDisplayOnOff;

                Log.v(TAG, "발신자정보표시창 -------------- : " + receiver.displayToggle);
                Log.v(TAG, "TelephonyManager.EXTRA_STATE_RINGING -------------- : " + TelephonyManager.EXTRA_STATE_RINGING);
                Log.v(TAG, "발신자번호 -------------- : " + receiver.incomingNumber);

                // TextUtils.isEmpty already covers both null and "". A missing number goes to the
                // else branch, which still starts CallingService, but with an empty number.
                if(!TextUtils.isEmpty(receiver.incomingNumber) && !receiver.incomingNumber.equals("")) {

                    Log.d(TAG, "------------------------------ 2222) 발신자번호 : " + receiver.incomingNumber + " / state : " + phoneState + " / 발신자정보표시_On_Off : " + receiver.displayToggle + " -------------------------------");

                    // 발신자정보표시 켜져 있으면
                    if (receiver.displayToggle.equals("on")) {

                        // The choice comes from phoneState, the broadcast extra, not from
                        // getCallState() above. Any other state, such as OFFHOOK, starts nothing.
                        if (TelephonyManager.EXTRA_STATE_RINGING.equals(phoneState)) {

                            String phone_number = receiver.incomingNumber;
                            String phone_number2 = "";

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // Formats with the default locale's country code before the
                                // separators are stripped below.
                                phone_number = PhoneNumberUtils.formatNumber(phone_number, Locale.getDefault().getCountry().toString());
                            }

                            // Only "-", " ", "(" and ")" are removed. For example, "(02) 123-4567"
                            // becomes "021234567", and a leading "+" is kept.
                            phone_number2 = phone_number.replace("-", "");
                            phone_number2 = phone_number2.replace(" ", "");
                            phone_number2 = phone_number2.replace("(", "");
                            phone_number2 = phone_number2.replace(")", "");

                            Log.v("발신자정보표시창", "----- RINGING incomingNumber : " + receiver.incomingNumber + " / phone_number :" + phone_number2);

                            if (TextUtils.isEmpty(receiver.incomingNumber) || receiver.incomingNumber.equals("")) return;

                            // CallingService 실행
                            Log.v("발신자정보표시창", "----- RINGING CallingService.class");

                            // CallingService 실행
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                // From O on, the start goes through
                                // ServiceStarter.startForegroundService; older versions use plain
                                // startService. Both pass the number under "call_number".
                                final Intent intent = new Intent(context, CallingService.class);
                                intent.putExtra("call_number", phone_number2);
                                ServiceStarter.startForegroundService(context, intent);

                            } else {

                                Intent in = new Intent(context, CallingService.class);
                                in.putExtra("call_number", phone_number2);
                                context.startService(in);
                            }

                            Log.d(TAG, "------------------------------ 3333) 발신자번호 : " + receiver.incomingNumber + " / state : " + phoneState + " / 전화가 걸려옴 : " + phone_number2 + " -------------------------------");

                        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState)) { // idle
                            Log.v("발신자정보표시창", "----- IDLE");

                            // 버전에 따른 서비스 분기
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                final Intent intent = new Intent(context, CallingService.class);
                                // On idle the service is started again with an empty
                                // "call_number", rather than being stopped.
                                intent.putExtra("call_number", "");
                                ServiceStarter.startForegroundService(context, intent);
                            }
                            else {

                                Intent in = new Intent(context, CallingService.class);
                                in.putExtra("call_number", "");
                                context.startService(in);
                            }

                            Log.d(TAG, "------------------------------ 4444) 발신자번호 : " + receiver.incomingNumber + " / state : " + phoneState + " / 전화를 끊음 -------------------------------");
                        }
                    }
                    else {

                        Log.d(TAG, "----------- 발신자정보표시 설정 : " + receiver.displayToggle);

                        return;
                    }
                }
                else {

                    Log.v(TAG, "----- 발신자번호 없음 : " + receiver.incomingNumber);
                    Log.v(TAG, "----- 발신자번호가 없을 때 CallingService 를 실행하지 않음 ");

                    // 버전에 따른 서비스 분기
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        final Intent intent = new Intent(context, CallingService.class);
                        // Even without a number the service is started, with an empty
                        // "call_number", the same as in the idle case.
                        intent.putExtra("call_number", "");
                        ServiceStarter.startForegroundService(context, intent);
                    }
                    else {

                        Intent in = new Intent(context, CallingService.class);
                        in.putExtra("call_number", "");
                        context.startService(in);
                    }

                    Log.d(TAG, "------------------------------ 1111) 발신자번호 : " + receiver.incomingNumber + " / state : " + phoneState + " / 발신자번호가 없어 화면을 닫게 함 -------------------------------");
                }
            }
        }
        catch (Exception e) {
            // Any exception from the settings reads or the service starts is logged and swallowed,
            // so the method returns normally.
            Log.d(TAG, "---------- IncommingCallBroadcastReceiver 에러 : " + e.toString());
        }
    }

    /**
     * onReceive only records state and registers listeners; the CallingService decisions are made
     * in handleCallState.
     */
    @SuppressLint("MissingPermission")
    @Override
    public final void onReceive(Context context, Intent intent) {

        // Kept on the instance so the listener code built around this receiver can reach the
        // latest broadcast and context.
        this.intent = intent;
        this.context = context;

        Log.d(TAG, "---------- onReceive()");

        // On P and later the whole body is skipped: no listener is registered, and phoneState and
        // lastState stay as they were.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            Log.d(TAG, "---------- IncomingCallBroadcastReceiver 발신자정보표시 기능을 사용할 수 없는 상태 (안드로이드 버전 : " + Build.VERSION.SDK_INT + ", Debug 모드가 아님 ) -----------");

        } else {

            Log.d(TAG, "------------------------------ 0000) 발신자번호 : " + incomingNumber + " / state : " + phoneState + " / 발신자번호가 없어 화면을 닫게 함 -------------------------------");

            Log.d(TAG, "---------- messange : " + intent.getStringExtra("message"));
            Log.d(TAG, "---------- EXTRA_ORIGINATING_URI : " + intent.getStringExtra("android.intent.extra.ORIGINATING_URI"));
            Log.d(TAG, "---------- EXTRA_TEXT : " + intent.getStringExtra("android.intent.extra.TEXT"));


            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                Log.d(TAG, "new RINGING - Build.VERSION.SDK_INT : " + Build.VERSION.SDK_INT);

                telephonyManager.registerTelephonyCallback(context.getMainExecutor(), new CallStateCallback(new j_2(this)));

            } else {

                // registeredListener is static, so the listener from a previous receiver instance
                // is removed with LISTEN_NONE before this one is added. This keeps one listener
                // active across broadcasts.
                if (registeredListener != null) telephonyManager.listen(registeredListener, PhoneStateListener.LISTEN_NONE);
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                registeredListener = phoneStateListener;
            }

            phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

            Log.d(TAG, "---------- state : " + phoneState);

            // Repeats such as two RINGING broadcasts in a row return here. The first broadcast
            // after process start always passes, because lastState is still null and equals(null)
            // is false.
            if( phoneState.equals(lastState)) {

                Log.d(TAG, "------------------------------ return -------------------------------");
                return;
            }
            else {
                Log.d(TAG, "---------- state : " + phoneState + " / mLastState : " + lastState);

                lastState = phoneState;
            }

            Log.d(TAG, "---------- intent.getAction() : " + intent.getAction());

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // Only logs when the broadcast has extras but no incoming number; incomingNumber
                // itself is not set here.
                if (intent.getExtras() != null && TextUtils.isEmpty(intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER))) {
                    Log.d(TAG, "------------------------ incoming_number ------------------------- ");
                }
            }
            Log.d(TAG, "------------------------ 발신자번호 : " + incomingNumber);
        }
    }

}
