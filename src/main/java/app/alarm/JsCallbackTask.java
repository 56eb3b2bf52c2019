/*
 * Carries out the two-argument bridge calls on the handler thread. It saves the push and
 * caller-display switches into static activity fields, opens the address screen, starts the room
 * check-in barcode scan, or opens a window screen for a URL. In the first three branches the value
 * field doubles as a flag: "1" finishes the calling activity once the work is done.
 */
package app.alarm;

import android.content.Intent;
import android.util.Log;

import barcode.BarcodeScanner;
import net.drabetia.MainActivity;
import net.drabetia.MainActivity_Bus_Info;
import net.drabetia.MainActivity_Window_Open;

/** Runs a bridge call that carries two string arguments; {@code action} selects the call. */
public final class JsCallbackTask implements Runnable {
    public final int action;

    public final JsBridge bridge;

    public final String param;

    public final String value;

    public JsCallbackTask(JsBridge bridge, String param, String value, int action) {
        this.action = action;
        this.bridge = bridge;
        this.param = param;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                // Stored in a static field, so the value is shared by every reader of
                // MainActivity.pushAlarmOnOff rather than held by this activity instance.
                MainActivity.pushAlarmOnOff = this.param;
                Log.v("PushAlarm_On_Off", "PushAlarm_On_Off : " + MainActivity.pushAlarmOnOff);
                if (this.value.equals("1")) {
                    this.bridge.activity.finish();
                }
                break;
            case 1:
                MainActivity.callerInfoDisplayOnOff = this.param;
                Log.v("발신자정보표시_On_Off", "발신자정보표시_On_Off : " + MainActivity.callerInfoDisplayOnOff);
                if (this.value.equals("1")) {
                    this.bridge.activity.finish();
                }
                break;
            case 2: {
                Log.v("address_map", "parameter_address : " + this.param);
                MainActivity activity = this.bridge.activity;
                activity.activeActivityMode = "Address_Info";
                // The mode is set on the activity and also written to SettingsStore, so that reads
                // from either place agree.
                SettingsStore.getInstance(activity.getApplicationContext()).setActiveActivityMode(activity.activeActivityMode);
                Log.d("address_map", "address_map - Active_Activity_Mode : " + activity.activeActivityMode);
                Intent intent = new Intent(activity, MainActivity_Bus_Info.class);
                intent.putExtra("parameter_address", this.param);
                // The screen is launched before the optional finish, so the address screen still
                // opens even when this activity then closes.
                activity.startActivityForResult(intent, 5159);
                if (this.value.equals("1")) {
                    activity.finish();
                }
                break;
            }
            case 3: {
                Log.v("Start_Barcode_Scanner", "룸 체크인 - 바코드 스캐너 구동 --------- ");
                MainActivity activity = this.bridge.activity;
                // Set before the scan starts, so the value is already in place by the time a scan
                // result can arrive.
                activity.pendingBarcode = this.value;
                Log.v("룸_체크인_바코드스캐너", "------- 룸_체크인_바코드스캐너 ------");
                // A fresh scanner replaces any earlier one on the activity, with the beep on and
                // the orientation left free.
                BarcodeScanner scanner = activity.barcodeScanner = new BarcodeScanner(activity);
                scanner.extras.put("BEEP_ENABLED", Boolean.TRUE);
                activity.barcodeScanner.extras.put("SCAN_ORIENTATION_LOCKED", Boolean.FALSE);
                activity.barcodeScanner.initiateScan();
                break;
            }
            default: {
                Intent intent;
                String url;
                // An empty path makes the value the whole URL. Otherwise the URL is the base URL +
                // path + "/" + value; for example, path "a" and value "b.aspx" give baseUrl +
                // "a/b.aspx".
                if (this.param.equals("")) {
                    intent = new Intent(this.bridge.activity, MainActivity_Window_Open.class);
                    url = this.value.toString();
                } else {
                    intent = new Intent(this.bridge.activity, MainActivity_Window_Open.class);
                    url = this.bridge.activity.baseUrl + this.param + "/" + this.value.toString();
                }
                intent.putExtra("parameter_url", url);
                this.bridge.activity.startActivityForResult(intent, 5145);
                break;
            }
        }
    }
}
