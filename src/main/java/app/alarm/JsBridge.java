/*
 * Exposes named methods to JavaScript in a WebView and turns each call into a task object that
 * runs later on a handler, so the work leaves the bridge thread that JavaScript calls arrive on.
 * Each method picks one of four task classes by argument count: JsValueTask takes one string,
 * JsCallbackTask two, JsIntentTask three and JsSimpleTask none. It also passes a code that selects
 * the branch inside that task. Several methods reorder their arguments on the way, so the task's
 * field names, not the JavaScript parameter order, show where each value ends up.
 */
package app.alarm;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import net.drabetia.MainActivity;

public final class JsBridge {
    public final MainActivity activity;

    public JsBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void Application_Exit(String str) {
        this.activity.handler.post(new JsValueTask(this, str, 2));
    }

    @JavascriptInterface
    public void Bus_Info(String str, String str2, String str3) {
        // The JavaScript arguments are rotated: the second becomes the church id, the third the
        // app gubun, and the first becomes the flag that, when "1", finishes the activity after
        // the bus screen opens.
        this.activity.handler.post(new JsIntentTask(this, str2, str3, str, 0));
    }

    @JavascriptInterface
    public void COOV() {
        // This call, like the others that use new Handler(), posts to a handler on the calling
        // thread's Looper instead of the activity's handler.
        new Handler().post(new JsSimpleTask(this, 5));
    }

    @JavascriptInterface
    public void PushAlarm_List(String str) {
        this.activity.handler.post(new JsValueTask(this, str, 1));
    }

    @JavascriptInterface
    public void PushAlarm_Setting(String str, String str2) {
        // The second JavaScript argument is the setting that gets stored, and the first is the
        // finish flag.
        this.activity.handler.post(new JsCallbackTask(this, str2, str, 0));
    }

    @JavascriptInterface
    public void PushAlarm_UnRead_Count() {
        this.activity.handler.post(new JsSimpleTask(this, 0));
    }

    @JavascriptInterface
    public void Receiver_Info_Setting(String str, String str2) {
        this.activity.handler.post(new JsCallbackTask(this, str2, str, 1));
    }

    @JavascriptInterface
    public void Restart_App() {
        this.activity.handler.post(new JsSimpleTask(this, 1));
    }

    @JavascriptInterface
    public void SCREEN_ORIENTATION_OPTION(String str) {
        this.activity.handler.post(new JsValueTask(this, str, 5));
    }

    @JavascriptInterface
    public void Start_Barcode_Scanner(String str, String str2, String str3) {
        // Only the third JavaScript argument reaches the scan; the other two sit in fields that
        // the scanning branch never reads.
        this.activity.handler.post(new JsIntentTask(this, str3, str, str2, 1));
    }

    @JavascriptInterface
    public void Start_Barcode_Scanner_VaccinationHistory(String str, String str2, String str3) {
        this.activity.handler.post(new JsIntentTask(this, str3, str, str2, 2));
    }

    @JavascriptInterface
    public void Start_Barcode_Scanner_checkin(String str, String str2, String str3) {
        // The first argument is dropped, and the third is kept on the activity as the pending
        // barcode before the scanner starts.
        this.activity.handler.post(new JsCallbackTask(this, str2, str3, 3));
    }

    @JavascriptInterface
    public void Start_Barcode_Scanner_equipments() {
        this.activity.handler.post(new JsSimpleTask(this, 2));
    }

    @JavascriptInterface
    public void VirtualKeyBoard_Hide() {
        this.activity.handler.post(new JsSimpleTask(this, 9));
    }

    @JavascriptInterface
    public void VirtualKeyBoard_Show() {
        this.activity.handler.post(new JsSimpleTask(this, 8));
    }

    @JavascriptInterface
    public void address_map(String str, String str2) {
        this.activity.handler.post(new JsCallbackTask(this, str2, str, 2));
    }

    @JavascriptInterface
    public void auto_logout_recall_phone_info() {
        this.activity.handler.post(new JsSimpleTask(this, 6));
    }

    @JavascriptInterface
    public void beep() {
        this.activity.handler.post(new JsSimpleTask(this, 3));
    }

    @JavascriptInterface
    public void doShare(String str, String str2, String str3) {
        new Handler().post(new JsIntentTask(this, str, str2, str3, 3));
    }

    @JavascriptInterface
    public void googleplaystore() {
        new Handler().post(new JsSimpleTask(this, 4));
    }

    @JavascriptInterface
    public void hiddenInputMethod() {
        this.activity.handler.post(new JsSimpleTask(this, 10));
    }

    @JavascriptInterface
    public String is_debug_mode() {
        return "";
    }

    @JavascriptInterface
    public void drabetia_app_apk_download(String str) {
        this.activity.handler.post(new JsValueTask(this, str, 4));
    }

    @JavascriptInterface
    public void login_phoneNumber(String str) {
        this.activity.handler.post(new JsValueTask(this, str, 3));
    }

    @JavascriptInterface
    public void video_window_open(String str) {
        this.activity.handler.post(new JsValueTask(this, str, 0));
    }

    @JavascriptInterface
    public void webview_refresh_alarm() {
        this.activity.handler.post(new JsSimpleTask(this, 7));
    }

    @JavascriptInterface
    public void webview_toast_msg(String str) {
        this.activity.handler.post(new JsValueTask(this, str, 6));
    }

    @JavascriptInterface
    public void window_open(String str, String str2) {
        // The first argument is a path segment and may be empty; the second is the page or the
        // full URL, and the task's window-open branch combines the two.
        this.activity.handler.post(new JsCallbackTask(this, str, str2, 4));
    }

    @JavascriptInterface
    public void window_open_browser(String str) {
        this.activity.handler.post(new JsValueTask(this, str, 7));
    }
}
