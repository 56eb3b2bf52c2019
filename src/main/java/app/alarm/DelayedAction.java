/*
 * Runnable that PushAlarmJsBridge posts to the activity's handler, so JavaScript calls act on that
 * handler's thread: kind 0 finishes the activity, and any other kind refreshes the launcher badge
 * count from the activity's baseUrl.
 */
package app.alarm;

import android.util.Log;

public final class DelayedAction implements Runnable {
    // 0 closes the activity, anything else refreshes the badge count.
    public final int kind;
    public final PushAlarmJsBridge owner;

    public DelayedAction(PushAlarmJsBridge owner2, int i) {
        this.kind = i;
        this.owner = owner2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.owner.activity.finish();
                return;
            default:
                CommonUtil.updateBadgeCount(this.owner.activity.getApplicationContext(), this.owner.activity.baseUrl);
                Log.v("updateIconBadgeCount", "call updateIconBadgeCount by javascript !!!");
                return;
        }
    }
}
