/*
 * Timer task that, according to kind, counts ticks on one of three services and winds that service
 * down on a tick boundary. For kind 0 it reads the shared InstanceHolder count: while that count
 * is non-zero it counts ticks and leaves the foreground state every 15th tick, and when it is zero
 * it cancels and drops the service's own timer. The other two kinds increment the service's
 * retryCount and, once the static call-state string equals "전화끊김", raise it to 57 so the wind-down
 * comes within three ticks. The service passed in must match kind, or the casts throw
 * ClassCastException.
 */
package app.alarm;

import android.app.Service;
import android.util.Log;

import java.util.TimerTask;

import net.drabetia.AlarmHATT;
import net.drabetia.CallingService;
import net.drabetia.CallingService_version_toast_20230806;

public final class AlarmCallingTimerTask extends TimerTask {
    // 0: AlarmHATT, 1: CallingService, other: CallingService_version_toast_20230806.
    public final int kind;
    public final Service service;

    public AlarmCallingTimerTask(Service service2, int i) {
        this.kind = i;
        this.service = service2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                if (InstanceHolder.getInstance().count != 0) {
                    AlarmHATT alarmHATT = (AlarmHATT) this.service;
                    // Post-increment: the log shows the value before this tick, so the first tick
                    // logs 0 and leaves counter at 1.
                    int i2 = alarmHATT.counter;
                    alarmHATT.counter = i2 + 1;
                    Log.i("AlarmHATT", "in timer ++++  " + i2);
                    // Counter values 15, 30, 45 and so on trigger stopForeground(true), but the
                    // timer itself keeps running.
                    if (alarmHATT.counter % 15 == 0) {
                        alarmHATT.stopForeground(true);
                        return;
                    }
                    return;
                } else if (((AlarmHATT) this.service).timer != null) {
                    Log.d("AlarmHATT", "-------------- AlarmHATT Alarm 데이터가 없어 타이머를 중단시킴!!!");
                    ((AlarmHATT) this.service).timer.cancel();
                    ((AlarmHATT) this.service).timer = null;
                    return;
                } else {
                    return;
                }
            case 1:
                CallingService callingService = (CallingService) this.service;
                int i3 = callingService.retryCount;
                callingService.retryCount = i3 + 1;
                Log.i("CallingService", "CallingService in timer ++++  " + i3);
                // The "< 57" guard keeps values 57 to 59 from being reset on each tick. Example:
                // retryCount becomes 10, is raised to 57, and the next ticks give 58, 59 and 60,
                // so the branch below runs on the third tick after.
                if (CallingService.callState.equals("전화끊김") && ((CallingService) this.service).retryCount < 57) {
                    ((CallingService) this.service).retryCount = 57;
                }
                // Resetting to 0 lets a later cycle count again from the start; polling stops and
                // the popup is hidden together.
                if (((CallingService) this.service).retryCount % 60 == 0) {
                    Log.i("CallingService", "stopForeground()");
                    ((CallingService) this.service).retryCount = 0;
                    ((CallingService) this.service).stopPolling();
                    ((CallingService) this.service).hidePopup();
                    return;
                }
                return;
            default:
                CallingService_version_toast_20230806 callingService_version_toast_20230806 = (CallingService_version_toast_20230806) this.service;
                int i4 = callingService_version_toast_20230806.retryCount;
                callingService_version_toast_20230806.retryCount = i4 + 1;
                Log.i("CallingService", "CallingService in timer ++++  " + i4);
                if (CallingService_version_toast_20230806.callStatus.equals("전화끊김") && ((CallingService_version_toast_20230806) this.service).retryCount < 57) {
                    ((CallingService_version_toast_20230806) this.service).retryCount = 57;
                }
                // With the jump to 57 the next multiple of 15 is 60, reached after three ticks,
                // just as in the branch above; earlier multiples (15, 30, 45) stop it sooner.
                if (((CallingService_version_toast_20230806) this.service).retryCount % 15 == 0) {
                    Log.i("CallingService", "stoptimertask()");
                    ((CallingService_version_toast_20230806) this.service).stopForeground(true);
                    ((CallingService_version_toast_20230806) this.service).retryCount = 0;
                    ((CallingService_version_toast_20230806) this.service).stopTimerTask();
                }
                return;
        }
    }
}
