/*
 * Receives phone-state broadcasts and, on Android versions below P, registers an
 * IncomingCallStateListener for call-state changes and tracks the broadcast's EXTRA_STATE. The
 * listener from the previous broadcast, kept in the static registeredListener, is unregistered
 * before the new one is added, so one listener stays active. Static fields such as lastState
 * outlive any one receiver object, which lets a broadcast that repeats the last state be ignored.
 */
package net.drabetia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import app.alarm.IncomingCallStateListener;

public class IncomingCallBroadcastReceiver extends BroadcastReceiver {
    public static boolean active = false;

    public Context context;

    public TelephonyManager telephony;

    public static String currentState;
    public static String lastState;
    public String incomingNumber = "";

    public static String popupSetting = "on";
    public static String soundSetting = "on";

    public static String lastNumber = "";
    public static String lastMessage = "";

    /**
     * Bound to the main looper explicitly, so posts land on the main thread whatever thread built
     * the receiver.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final MainActivity mainActivity = new MainActivity();
    public String phoneSetting = "on";
    // 통화 상태 변화를 받는 리스너
    public final IncomingCallStateListener phoneListener = new IncomingCallStateListener(this, 0);
    // The listener of the latest broadcast; an earlier one is removed when a new one is registered.
    public static PhoneStateListener registeredListener;

    @Override
    public void onReceive(Context context, final Intent intent) {
        this.context = context;

        Log.d("CallBroadcastReceiver", "---------- onReceive()");

        // On Android P and later only a log line is written; no listener is registered and no
        // state is tracked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            Log.d("CallBroadcastReceiver", "---------- IncomingCallBroadcastReceiver 발신자정보표시 기능을 사용할 수 없는 상태 (안드로이드 버전 : "+Build.VERSION.SDK_INT+", Debug 모드가 아님 ) -----------");
        else {
            Log.d("CallBroadcastReceiver", "---------- messange : " + intent.getStringExtra("message"));
            Log.d("CallBroadcastReceiver", "---------- EXTRA_ORIGINATING_URI : " + intent.getStringExtra(Intent.EXTRA_ORIGINATING_URI));
            Log.d("CallBroadcastReceiver", "---------- EXTRA_TEXT : " + intent.getStringExtra(Intent.EXTRA_TEXT));

            telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // LISTEN_NONE detaches the earlier listener from telephony updates before this
            // receiver's own listener takes its place.
            if (registeredListener != null) telephony.listen(registeredListener, PhoneStateListener.LISTEN_NONE);
            telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            registeredListener = phoneListener;

            // 전화 상태 획득
            currentState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            Log.d("CallBroadcastReceiver", "---------- state : " + currentState);

            // 이전 상태와 같으면 처리하지 않는다.
            if (currentState.equals(lastState)) {
                Log.d("CallBroadcastReceiver", "------------------------------ return -------------------------------");
                return;
            } else {

                Log.d("CallBroadcastReceiver", "---------- state : " + currentState + " / mLastState : " + lastState);
                lastState = currentState;

                Log.d("CallBroadcastReceiver", "---------- intent.getAction() : " + intent.getAction());

                // On Android O and later, extras without an incoming_number are only logged;
                // nothing else happens in that case.
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && intent.getExtras() != null && TextUtils.isEmpty(intent.getExtras().getString("incoming_number"))) {

                    Log.d("CallBroadcastReceiver", "------------------------ incoming_number ------------------------- ");

                }

                Log.d("CallBroadcastReceiver", "------------------------ 발신자번호 : " + incomingNumber);

            }

        }

    }
}
