/*
 * Reacts to call-state changes delivered through the TelephonyCallback API. Only the ringing state
 * is handled: it reads the number from the receiver's stored intent extra and passes the receiver
 * to handleCallState. All other states are ignored.
 */
package app.alarm;

import android.content.Context;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.fragment.app.j_2;
import net.drabetia.IncomingCallBroadcastReceiver_version_toast_20230806;

public final class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
    public final j_2 owner;

    public CallStateCallback(j_2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onCallStateChanged(int state) {
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            // owner.b must hold an IncomingCallBroadcastReceiver_version_toast_20230806, or this
            // cast throws. That receiver's saved intent and context are reused here, so both must
            // be set before ringing arrives.
            IncomingCallBroadcastReceiver_version_toast_20230806 incomingCallBroadcastReceiver = (IncomingCallBroadcastReceiver_version_toast_20230806) owner.b;

            incomingCallBroadcastReceiver.incomingNumber = incomingCallBroadcastReceiver.intent.getStringExtra("incoming_number");
            Log.d("CallBroadcastReceiver", "new RINGING - state : " + state + " / " + incomingCallBroadcastReceiver.incomingNumber);

            Context context = incomingCallBroadcastReceiver.context;

            IncomingCallBroadcastReceiver_version_toast_20230806.handleCallState(incomingCallBroadcastReceiver, context);
        }
    }
}
