/*
 * Runnable posted by JsBridge2 to the activity's handler. An action of 0 finishes the bridge's
 * activity. Any other value refreshes the app icon badge count for the activity's base url and
 * then logs the call.
 */
package app.alarm;

import android.util.Log;

public final class UiAction implements Runnable {
    public final int action;
    public final JsBridge2 bridge;

    public UiAction(JsBridge2 bridge2, int action) {
        this.action = action;
        this.bridge = bridge2;
    }

    @Override
    public final void run() {
        int variant = this.action;
        JsBridge2 bridge2 = this.bridge;
        switch (variant) {
            case 0:
                bridge2.activity.finish();
                return;
            default:
                CommonUtil.updateBadgeCount(bridge2.activity.getApplicationContext(), bridge2.activity.baseUrl);
                Log.v("updateIconBadgeCount", "call updateIconBadgeCount by javascript !!!");
        }
    }
}
