/*
 * Carries out the three-argument bridge calls on the handler thread. The bus-info call saves two
 * identifiers and opens the bus selection screen. Two scanner calls start a barcode scan from the
 * first argument, and the remaining code shares text through the system chooser.
 */
package app.alarm;

import android.content.Intent;
import android.util.Log;

import net.drabetia.MainActivity;
import net.drabetia.MainActivity_Bus_Select;

/** Runs a bridge call that carries three string arguments; {@code action} selects the call. */
public final class JsIntentTask implements Runnable {
    public final int action;

    public final JsBridge bridge;

    public final String first;

    public final String second;

    public final String third;

    public JsIntentTask(JsBridge bridge, String first, String second, String third, int action) {
        this.action = action;
        this.bridge = bridge;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                MainActivity busActivity = this.bridge.activity;
                busActivity.churchId = this.first;
                busActivity.appGubun = this.second;
                // Kept both on the activity and in SettingsStore under "church_id" and
                // "app_gubun", so the two copies stay in step.
                SettingsStore.getInstance(busActivity.getApplicationContext()).putString("church_id", busActivity.churchId);
                SettingsStore.getInstance(busActivity.getApplicationContext()).putString("app_gubun", busActivity.appGubun);
                Log.v("Bus_Info", "--------- Bus_Info - phoneNumber : " + busActivity.phoneNumber);
                Intent busIntent = new Intent(busActivity, MainActivity_Bus_Select.class);
                busIntent.putExtra("parameter_church_id", this.first.toString());
                busIntent.putExtra("parameter_app_gubun", this.second.toString());
                // phoneNumber and gcmRegisterId must already be set on the activity before this
                // call, because calling toString on either of them throws if it is null.
                busIntent.putExtra("parameter_Phone_Number", busActivity.phoneNumber.toString());
                busIntent.putExtra("parameter_GCM_Register_ID", busActivity.gcmRegisterId.toString());
                busActivity.startActivityForResult(busIntent, 5157);
                // The finish flag is checked only after the launch, so the bus screen still starts
                // when this activity closes.
                if (this.third.equals("1")) {
                    busActivity.finish();
                }
                break;
            }
            case 1:
                Log.v("Start_Barcode_Scanner", "바코드 스캐너 구동 --------- " + this.first);
                this.bridge.activity.startBarcodeScan(this.first);
                break;
            // Same scan as code 1; only the log tag differs.
            case 2:
                Log.v("Start_Scanner_Vaccine", "바코드 스캐너 구동(백신접종이력) --------- " + this.first);
                this.bridge.activity.startBarcodeScan(this.first);
                break;
            default:
                MainActivity activity = this.bridge.activity;
                // The subject, body and chooser title come from first, second and third, in that
                // order.
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.SUBJECT", this.first);
                intent.putExtra("android.intent.extra.TEXT", this.second);
                activity.startActivity(Intent.createChooser(intent, this.third));
                break;
        }
    }
}
