/*
 * Runs at boot and on each alarm set by `AlarmHATT`. Every time, it starts `AlarmHATT` as a
 * service, as a foreground service on Android O and later. A "시작" extra switches the phone to
 * vibrate. A "종료" extra restores the ringer mode that the alarm carried and then schedules the
 * next list. A broadcast with neither extra only clears the reset flag that `AlarmHATT.onDestroy`
 * sets to "Y".
 */
package net.drabetia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import compat.ServiceStarter;

import common.RunnableTask;

import app.alarm.InstanceHolder;

/**
 * 부팅후 자동실행이나, 설정된 시간에 실행시킬 목적으로 사용됨.
 */
public class BroadcastReceiver_Alarm extends BroadcastReceiver {

    public static final int flag = 0;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d("진동전환", "-------------- 자동 진동전환 진입 -------------");

        String action = intent.getAction();
        if (action != null && action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.d("BroadcastReceiver_Alarm", "action = " + action);
            // On boot a `RunnableTask` with code 28 is posted to run 3 seconds later. The service
            // is still started below at once.
            new Handler().postDelayed(new RunnableTask(28, this, context), 3000);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ServiceStarter.startForegroundService(context, new Intent(context, AlarmHATT.class));
            Log.d("진동전환", "-------------- 자동 진동전환 intent putExtra 1 -------------");
        }
        else {
            context.startService(new Intent(context, AlarmHATT.class));
            Log.d("진동전환", "-------------- 자동 진동전환 intent putExtra 2 -------------");
        }

        String reset = InstanceHolder.getInstance().autoVibrateReset;
        Log.d("진동전환", "-------------- 자동 진동전환 get_자동진동전환_reset : " + reset);

        String gubun = intent.getStringExtra("자동진동전환");
        // An end alarm always carries the mode that `scheduleAlarms` read. A missing extra
        // defaults to 0, which is RINGER_MODE_SILENT.
        int ringerMode_org = intent.getIntExtra("Phone_Setting_RingerMode", 0);

        Log.d("진동전환", "-------------- 자동진동전환 : " + gubun + " / Phone_Setting_RingerMode : " + ringerMode_org);

        // A missing flag counts as "Y", so a broadcast with no extra is absorbed.
        if (reset == null)
        {
            reset = "Y";
        }

        if (gubun == null)
        {
            gubun = "";
        }

        /// 자동 진동 방지 기능
        if (
            reset.equals("Y") &&
            !gubun.equals("시작") &&
            !gubun.equals("종료")
        )
        {
            // The flag is cleared, so a later broadcast with no extra reaches the code below,
            // where no branch matches and nothing changes.
            InstanceHolder.getInstance().autoVibrateReset = "N";
            return;
        }

        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        
        if (gubun.equals("시작"))
        {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            Toast.makeText(context, "예배/집회 시간이 되어 진동으로 자동 전환합니다.", Toast.LENGTH_SHORT).show();
            Log.d("진동전환", "-------------- 자동 진동전환 성공!");

            FCMIntentService fcmIntentService = new FCMIntentService();
            fcmIntentService.sendNotificationFromContext(context, "예배/집회 시간입니다.", "예배/집회 시간이 되어 진동으로 자동 전환합니다.");
        }
        else if (gubun.equals("종료"))
        {
            // Puts back the mode that was read when this alarm was scheduled, not the mode in
            // effect when the start alarm fired.
            audioManager.setRingerMode(ringerMode_org);
            Toast.makeText(context, "예배/집회 시간이 끝나 벨소리 상태를 이전 상태로 되돌립니다.", Toast.LENGTH_SHORT).show();
            Log.d("진동전환", "-------------- 자동 진동전환 해제 성공!");

            FCMIntentService fcmIntentService = new FCMIntentService();
            fcmIntentService.sendNotificationFromContext(context, "예배/집회 시간이 끝났습니다.", "예배/집회 시간이 끝나 벨소리 상태를 이전 상태로 되돌립니다.");

            // A new instance has `alarmCount` 0 and no phone number, so it cancels nothing and
            // reads the number again. Its FLAG_CANCEL_CURRENT alarms replace those with matching
            // request codes.
            AlarmHATT alarmHATT = new AlarmHATT(context);
            alarmHATT.scheduleAlarms("자동진동전환으로인한목록갱신");
        }
    }

    public BroadcastReceiver_Alarm() {
        new MainActivity();
    }
}
