/*
 * Receives legacy PhoneStateListener call-state callbacks and forwards them to one of two receiver
 * classes, chosen by the variant given at construction. Both paths first copy the reported number
 * onto the receiver, then act only when the reported state is idle or still matches
 * TelephonyManager's current state. The variant 0 path reads four stored settings, decides whether
 * caller display is allowed, and starts CallingService with either a cleaned number or an empty
 * call_number. The other path hands everything to the toast receiver's handleCallState, and shared
 * state lives in the receivers, including the static active and currentState fields.
 */
package app.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;
import java.util.Objects;

import compat.ServiceStarter;
import net.drabetia.CallingService;
import net.drabetia.IncomingCallBroadcastReceiver;
import net.drabetia.IncomingCallBroadcastReceiver_version_toast_20230806;
import net.drabetia.MainActivity;

public final class IncomingCallStateListener extends PhoneStateListener {
    /**
     * Selects the cast applied to receiver: 0 means IncomingCallBroadcastReceiver and every other
     * value means IncomingCallBroadcastReceiver_version_toast_20230806. A mismatched pair throws
     * ClassCastException on the first callback.
     */
    public final int variant;
    public final BroadcastReceiver receiver;

    public IncomingCallStateListener(BroadcastReceiver receiver, int variant) {
        this.variant = variant;
        this.receiver = receiver;
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        switch (variant) {
            case 0: {
                Log.d("CallBroadcastReceiver","---------- PhoneStateListener onCallStateChanged 진입");
                Log.d("CallBroadcastReceiver","---------- PhoneStateListener onCallStateChanged state : " + state);

                IncomingCallBroadcastReceiver incomingCallBroadcastReceiver = (IncomingCallBroadcastReceiver) receiver;

                Log.d("CallBroadcastReceiver","---------- PhoneStateListener onCallStateChanged tm.getCallState() : " + incomingCallBroadcastReceiver.telephony.getCallState());
                Log.d("CallBroadcastReceiver","---------- PhoneStateListener onCallStateChanged incomingNumber : " + incomingNumber);
                // The number is written on every callback, before the filter below, so even an
                // ignored callback replaces the receiver's previous number, possibly with null or
                // an empty string.
                incomingCallBroadcastReceiver.incomingNumber = incomingNumber;

                Log.d("CallBroadcastReceiver","---------- PhoneStateListener onCallStateChanged 발신자번호 : " + incomingCallBroadcastReceiver.incomingNumber);
                // Compares the callback's state with the live state from getCallState(). Only idle
                // callbacks, or callbacks that still agree with the current state, go on; a
                // callback reporting RINGING after the phone has already gone OFFHOOK is only
                // logged in the else branch.
                if (state == TelephonyManager.CALL_STATE_IDLE || state == incomingCallBroadcastReceiver.telephony.getCallState()) {
                    Context context = incomingCallBroadcastReceiver.context;
                    TelephonyManager tm = incomingCallBroadcastReceiver.telephony;

                    Log.d("CallBroadcastReceiver","---------- tm.getCallState() : " + tm.getCallState());
                    Log.d("CallBroadcastReceiver","---------- TelephonyManager.CALL_STATE_RINGING : " + TelephonyManager.CALL_STATE_RINGING);
                    Log.d("CallBroadcastReceiver","---------- TelephonyManager.CALL_STATE_OFFHOOK : " + TelephonyManager.CALL_STATE_OFFHOOK);
                    Log.d("CallBroadcastReceiver","---------- TelephonyManager.CALL_STATE_IDLE : " + TelephonyManager.CALL_STATE_IDLE);
                    // Switches on the live TelephonyManager state, not the state argument. The
                    // static active flag set on RINGING lets the later OFFHOOK and IDLE cases tell
                    // an answered incoming call from an outgoing one, though here they only log.
                    switch (tm.getCallState()) {
                        case TelephonyManager.CALL_STATE_RINGING:
                            IncomingCallBroadcastReceiver.active = true;
                            Log.d("CallBroadcastReceiver","---------- CALL_STATE_RINGING 벨이 울리고 있다. " + incomingCallBroadcastReceiver.incomingNumber);

                            break;

                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            if(IncomingCallBroadcastReceiver.active == false){
                                Log.d("CallBroadcastReceiver","---------- CALL_STATE_OFFHOOK 발신자번호 : " + incomingCallBroadcastReceiver.incomingNumber);
                            }
                            if (IncomingCallBroadcastReceiver.active) {
                                Log.d("CallBroadcastReceiver","---------- 전화가 와서 받았음 " + incomingCallBroadcastReceiver.incomingNumber);
                            } else {
                                Log.d("CallBroadcastReceiver","---------- 전화 했음 " + incomingCallBroadcastReceiver.incomingNumber);
                            }
                            break;

                        case TelephonyManager.CALL_STATE_IDLE:
                            if (IncomingCallBroadcastReceiver.active) {
                                Log.d("CallBroadcastReceiver","---------- CALL_STATE_IDLE : 전화가 왔고, 끊었음 " + incomingCallBroadcastReceiver.incomingNumber);
                            } else {
                                Log.d("CallBroadcastReceiver","---------- CALL_STATE_IDLE : 전화를 했고, 끊었음 " + incomingCallBroadcastReceiver.incomingNumber);
                            }
                            break;
                    }

                    // Everything from the settings reads to the service start sits in one try, so
                    // any exception is logged in the catch and the callback returns normally.
                    try {
                        // Four stored strings are read through the SettingsStore singleton: two
                        // on/off switches kept in popupSetting and soundSetting, and two ids kept
                        // in lastNumber and lastMessage.
                        incomingCallBroadcastReceiver.popupSetting = SettingsStore.getInstance(context).getString("발신자정보표시_교역자전체_On_Off");
                        incomingCallBroadcastReceiver.soundSetting = SettingsStore.getInstance(context).getString("발신자정보표시_교인전체_On_Off");
                        incomingCallBroadcastReceiver.lastNumber = SettingsStore.getInstance(context).getString("발신자정보표시_교역자앱_user_id");
                        incomingCallBroadcastReceiver.lastMessage = SettingsStore.getInstance(context).getString("발신자정보표시_교인앱_believer_id");

                        // Missing or empty values default the two switches to "on" and the two ids
                        // to "", so with nothing stored no gate below matches and the else branch
                        // runs.
                        if (incomingCallBroadcastReceiver.popupSetting == null || incomingCallBroadcastReceiver.popupSetting.isEmpty()) {
                            incomingCallBroadcastReceiver.popupSetting = "on";
                        }
                        if (incomingCallBroadcastReceiver.soundSetting == null || incomingCallBroadcastReceiver.soundSetting.isEmpty()) {
                            incomingCallBroadcastReceiver.soundSetting = "on";
                        }
                        if (incomingCallBroadcastReceiver.lastNumber == null || incomingCallBroadcastReceiver.lastNumber.isEmpty()) {
                            incomingCallBroadcastReceiver.lastNumber = "";
                        }
                        if (incomingCallBroadcastReceiver.lastMessage == null || incomingCallBroadcastReceiver.lastMessage.isEmpty()) {
                            incomingCallBroadcastReceiver.lastMessage = "";
                        }

                        Log.v("CallBroadcastReceiver","--------- 발신자정보표시_교역자전체_On_Off (발신자정보표시_교역자앱_user_id) : " + incomingCallBroadcastReceiver.popupSetting + " (" + incomingCallBroadcastReceiver.lastNumber + ")" + " / " + "발신자정보표시_교인전체_On_Off (발신자정보표시_교인앱_believer_id) : " + incomingCallBroadcastReceiver.soundSetting + " (" + incomingCallBroadcastReceiver.lastMessage + ")");

                        // Three combinations block display. For example, popupSetting "off",
                        // lastNumber "abc", soundSetting "on" and lastMessage "" match the second
                        // test, and nothing is started; with both switches "off" the ids do not
                        // matter. Any other combination, including unexpected values such as
                        // "yes", falls to the else branch.
                        if (incomingCallBroadcastReceiver.popupSetting.equals("off") && incomingCallBroadcastReceiver.soundSetting.equals("off")) {
                            Log.v("CallBroadcastReceiver","--------------- 교인앱 사용권한 - 기능설정에서 모두 차단되어 전화수신창을 띄우지 않음!!!");
                        } else if (incomingCallBroadcastReceiver.popupSetting.equals("off") && !incomingCallBroadcastReceiver.lastNumber.equals("") && incomingCallBroadcastReceiver.soundSetting.equals("on") && incomingCallBroadcastReceiver.lastMessage.equals("")) {
                            Log.v("CallBroadcastReceiver","--------------- 교인앱 사용권한 - 기능설정에서 교역자 부분이 차단되어 전화수신창을 띄우지 않음!!!");
                        } else if (incomingCallBroadcastReceiver.popupSetting.equals("on") && incomingCallBroadcastReceiver.lastNumber.equals("") && incomingCallBroadcastReceiver.soundSetting.equals("off") && !incomingCallBroadcastReceiver.lastMessage.equals("")) {
                            Log.v("CallBroadcastReceiver","--------------- 교인앱 사용권한 - 기능설정에서 교인 부분 차단되어 전화수신창을 띄우지 않음!!!");
                        } else {
                            // phoneSetting is copied from the static
                            // MainActivity.callerInfoDisplayOnOff at the moment of the callback.
                            // Only the exact value "on" leads to a service start below, and a null
                            // value would throw on equals and end in the catch.
                            incomingCallBroadcastReceiver.phoneSetting = MainActivity.callerInfoDisplayOnOff;
                            Log.v("CallBroadcastReceiver","발신자정보표시창 -------------- : " + incomingCallBroadcastReceiver.phoneSetting);
                            Log.v("CallBroadcastReceiver","TelephonyManager.EXTRA_STATE_RINGING -------------- : " + TelephonyManager.EXTRA_STATE_RINGING);
                            Log.v("CallBroadcastReceiver","발신자번호 -------------- : " + incomingCallBroadcastReceiver.incomingNumber);
                            // A non-empty number leads to the state-dependent start below. An
                            // empty or null number goes to the else branch, which starts the
                            // service with an empty call_number without checking phoneSetting.
                            if(!TextUtils.isEmpty(incomingCallBroadcastReceiver.incomingNumber) && !incomingCallBroadcastReceiver.incomingNumber.equals("")){
                                String phone_number = "";

                                // callState is the static string
                                // IncomingCallBroadcastReceiver.currentState, compared against the
                                // EXTRA_STATE_* strings rather than the int from getCallState().
                                // Any value other than RINGING or IDLE, such as OFFHOOK, starts
                                // nothing.
                                String callState = IncomingCallBroadcastReceiver.currentState;
                                String incomingNumber2 = incomingCallBroadcastReceiver.incomingNumber;
                                if(incomingCallBroadcastReceiver.phoneSetting.equals("on")){
                                    if (TelephonyManager.EXTRA_STATE_RINGING.equals(callState)) {
                                        String phoneNumber = incomingNumber2;

                                        int sdk = Build.VERSION.SDK_INT;
                                        // formatNumber uses the default locale's country, and if
                                        // it returns null, Objects.toString falls back to the raw
                                        // number. Dashes, spaces and parentheses are then
                                        // stripped, so "(555) 123-4567" becomes "5551234567" and
                                        // is sent as call_number.
                                        phone_number = Objects.toString(PhoneNumberUtils.formatNumber(phoneNumber, Locale.getDefault().getCountry().toString()), phoneNumber).replace("-", "").replace(" ", "").replace("(", "").replace(")", "");

                                        Log.v("발신자정보표시창","----- RINGING incomingNumber : " + phoneNumber + " / phone_number :" + phone_number);

                                        // Checks the raw number, not the cleaned one; when it is
                                        // empty the method returns before any service is started.
                                        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.equals("")) {
                                            return;
                                        }
                                        Log.v("발신자정보표시창","----- RINGING CallingService.class");
                                        Intent callingserviceIntent = new Intent(context, CallingService.class);
                                        callingserviceIntent.putExtra("call_number" ,  phone_number);

                                        // From Android 8.0 (API 26), background service starts are
                                        // restricted, so the start goes through
                                        // ServiceStarter.startForegroundService, while older
                                        // releases call startService directly. The same split
                                        // repeats in the other two start branches.
                                        if(sdk >= Build.VERSION_CODES.O){
                                            ServiceStarter.startForegroundService(context, callingserviceIntent);
                                        } else {
                                            context.startService (callingserviceIntent);
                                        }
                                        Log.d("CallBroadcastReceiver","------------------------------ state : " + IncomingCallBroadcastReceiver.currentState + " / " + "전화가 걸려옴 : " + phone_number + " -------------------------------");
                                    } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(callState) ) {
                                        Log.v("발신자정보표시창","----- IDLE");
                                        Intent callingserviceIntent = new Intent(context, CallingService.class);
                                        callingserviceIntent.putExtra("call_number" ,  "");

                                        int sdk = Build.VERSION.SDK_INT;
                                        if(sdk >= Build.VERSION_CODES.O){
                                            ServiceStarter.startForegroundService(context, callingserviceIntent);
                                        } else {
                                            context.startService (callingserviceIntent);
                                        }
                                        Log.d("CallBroadcastReceiver","------------------------------ state : " + IncomingCallBroadcastReceiver.currentState + " / " + "전화를 끊음 -------------------------------");
                                    }
                                } else {
                                    Log.d("CallBroadcastReceiver","----------- 발신자정보표시 설정 : " + incomingCallBroadcastReceiver.phoneSetting);
                                }

                            } else {
                                // With no number, CallingService is still started here with an
                                // empty call_number, regardless of phoneSetting or the stored
                                // state.
                                Log.v("CallBroadcastReceiver","----- 발신자번호 없음 : " + incomingCallBroadcastReceiver.incomingNumber);
                                Log.v("CallBroadcastReceiver","----- 발신자번호가 없을 때 CallingService 를 실행하지 않음 ");
                                Intent callingserviceIntent = new Intent(context, CallingService.class);
                                callingserviceIntent.putExtra("call_number" ,  "");

                                int sdk = Build.VERSION.SDK_INT;
                                if(sdk >= Build.VERSION_CODES.O){
                                    ServiceStarter.startForegroundService(context, callingserviceIntent);
                                } else {
                                    context.startService (callingserviceIntent);
                                }
                                Log.d("CallBroadcastReceiver","------------------------------ state : " + IncomingCallBroadcastReceiver.currentState + " / " + "발신자번호가 없어 화면을 닫게 함 -------------------------------");
                            }
                        }
                    } catch (Exception e) {
                        Log.d("CallBroadcastReceiver","---------- IncommingCallBroadcastReceiver 에러 : " + e.toString() );
                    }
                } else {
                    // Callbacks whose state is not idle and differs from the live state end here
                    // and only log.
                    Log.d("CallBroadcastReceiver","---------- PhoneStateListener onCallStateChanged : state - " + state + " / " + "incomingNumber - " + incomingNumber);
                }
                return;
            }
            // Every variant other than 0 takes this path. The receiver must be the toast receiver,
            // and the same number copy and state filter apply before handleCallState does the
            // actual work with the receiver's context.
            default: {
                Log.d("CallBroadcastReceiver","---------- PhoneStateListener onCallStateChanged 진입");
                Log.d("CallBroadcastReceiver","---------- PhoneStateListener onCallStateChanged state : " + state);

                IncomingCallBroadcastReceiver_version_toast_20230806 incomingCallBroadcastReceiver = (IncomingCallBroadcastReceiver_version_toast_20230806) receiver;

                Log.d("CallBroadcastReceiver","---------- PhoneStateListener onCallStateChanged tm.getCallState() : " + incomingCallBroadcastReceiver.telephonyManager.getCallState());
                Log.d("CallBroadcastReceiver","---------- PhoneStateListener onCallStateChanged incomingNumber : " + incomingNumber);
                incomingCallBroadcastReceiver.incomingNumber = incomingNumber;
                Log.d("CallBroadcastReceiver","---------- PhoneStateListener onCallStateChanged 발신자번호 : " + incomingCallBroadcastReceiver.incomingNumber);

                if (state == TelephonyManager.CALL_STATE_IDLE || state == incomingCallBroadcastReceiver.telephonyManager.getCallState()) {
                    Context context = incomingCallBroadcastReceiver.context;

                    IncomingCallBroadcastReceiver_version_toast_20230806.handleCallState(incomingCallBroadcastReceiver, context);
                } else {
                    Log.d("CallBroadcastReceiver","---------- PhoneStateListener onCallStateChanged : state - " + state + " / " + "incomingNumber - " + incomingNumber);
                }
                return;
            }
        }
    }
}
