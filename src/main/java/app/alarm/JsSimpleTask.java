/*
 * Carries out the argument-free bridge calls on the handler thread, each code touching a different
 * platform service. These cover the badge count, an app restart, the equipment barcode scan, a
 * short beep, store pages, reloading a fallback page, rescheduling alarms and hiding the keyboard.
 * The branches share nothing but the bridge's activity, so they can be called in any order.
 */
package app.alarm;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import barcode.BarcodeScanner;
import net.drabetia.AlarmHATT;
import net.drabetia.MainActivity;
import net.drabetia.ZxingActivity;

/** Runs a bridge call without arguments; {@code action} selects the call. */
public final class JsSimpleTask implements Runnable {
    public final int action;

    public final JsBridge bridge;

    public JsSimpleTask(JsBridge bridge, int action) {
        this.action = action;
        this.bridge = bridge;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                MainActivity activity = this.bridge.activity;
                CommonUtil.updateBadgeCount(activity.getApplicationContext(), activity.baseUrl);
                Log.v("updateIconBadgeCount", "call updateIconBadgeCount by javascript !!!");
                break;
            case 1:
                Log.v("Restart_App", "Restart_App --------- ");
                Context applicationContext = this.bridge.activity.getApplicationContext();
                Log.v("restartApp", "------- 앱 재시작 ------");
                // The restart intent clears the task and relaunches the package's launcher
                // activity. System.exit then ends this process, so the break below is never
                // reached.
                applicationContext.startActivity(Intent.makeRestartActivityTask(applicationContext.getPackageManager()
                        .getLaunchIntentForPackage(applicationContext.getPackageName()).getComponent()));
                System.exit(0);
                break;
            case 2:
                Log.v("Start_Barcode_Scanner_equipments", "바코드 스캐너 구동 : 비품관리 --------- ");
                MainActivity scannerActivity = this.bridge.activity;
                Log.v("바코드스캐너", "------- 비품관리_바코드스캐너 ------");
                // Replaces any earlier scanner on the activity; unlike the check-in scan, this one
                // routes capture through ZxingActivity.
                BarcodeScanner scanner = scannerActivity.barcodeScanner = new BarcodeScanner(scannerActivity);
                scanner.extras.put("BEEP_ENABLED", Boolean.TRUE);
                scannerActivity.barcodeScanner.extras.put("SCAN_ORIENTATION_LOCKED", Boolean.FALSE);
                BarcodeScanner equipmentScanner = scannerActivity.barcodeScanner;
                equipmentScanner.captureActivity = ZxingActivity.class;
                equipmentScanner.initiateScan();
                break;
            case 3:
                Log.v("Beep", "비프음 발생 --------- ");
                // Each beep builds its own generator, so beeps posted close together never share
                // one instance.
                ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                toneGenerator.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 300);
                // Released once the 300 ms tone has played
                this.bridge.activity.handler.postDelayed(toneGenerator::release, 300);
                break;
            case 4:
                MainActivity activity2 = this.bridge.activity;
                String packageName = activity2.getPackageName();
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("market://details?id=" + packageName));
                activity2.startActivity(intent);
                break;
            case 5:
                MainActivity activity3 = this.bridge.activity;
                try {
                    // Launches a fixed installed package. The catch handles both a missing launch
                    // intent and one that cannot be started by opening that package's store page
                    // instead.
                    activity3.startActivity(activity3.getApplicationContext().getPackageManager().getLaunchIntentForPackage("kr.go.kdca.coov"));
                    break;
                } catch (NullPointerException | ActivityNotFoundException e) {
                    Intent intent2 = new Intent("android.intent.action.VIEW");
                    intent2.setData(Uri.parse("market://details?id=kr.go.kdca.coov"));
                    activity3.startActivity(intent2);
                    break;
                }
            case 6:
                MainActivity activity4 = this.bridge.activity;
                try {
                    // Reloads the WebView with a page under the base URL whose query carries the
                    // app, partner, device and version fields. The app title, encoded phone number
                    // and GCM id are URL-encoded as UTF-8, and any '+' left in the encoded GCM id
                    // becomes %2B.
                    activity4.webView.loadUrl(activity4.baseUrl + "main/NotAccessable.aspx?appID=" + activity4.appId + "&partner_id=" + activity4.partnerId + "&app_title=" + URLEncoder.encode(activity4.appTitle, "utf-8") + "&enc_Phone_Number=" + URLEncoder.encode(activity4.encodedPhoneNumber, "utf-8") + "&enc_GCM_Register_ID=" + URLEncoder.encode(activity4.gcmRegisterId, "utf-8").replace("+", "%2B") + "&sim_card=" + activity4.simCardState + "&device_app_platform=android&device_app_version=" + activity4.deviceAppVersion + "&store_app_version=" + activity4.storeAppVersion);
                    break;
                } catch (UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                    break;
                }
            case 7:
                new AlarmHATT(this.bridge.activity.getApplicationContext()).scheduleAlarms("");
                break;
            case 8:
                break;
            case 9:
                break;
            default:
                MainActivity activity5 = this.bridge.activity;
                // Hides the keyboard only when some view has focus, because its window token is
                // needed. Flag 2 is HIDE_NOT_ALWAYS, which leaves a keyboard open if the user
                // opened it explicitly.
                InputMethodManager inputMethodManager = (InputMethodManager) activity5.getSystemService("input_method");
                if (activity5.getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(activity5.getCurrentFocus().getWindowToken(), 2);
                    break;
                }
                break;
        }
    }
}
