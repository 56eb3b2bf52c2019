/*
 * Carries out one request against the JsBridge's MainActivity when run, with action picking the
 * operation and argument as its single string input. Depending on action, it opens the video or
 * push-list screens for a result, finishes the activity, stores a normalized phone number in
 * SettingsStore, or queues an APK download. Other actions set the screen orientation, show a
 * toast, or open argument as a URI. Every branch reads or changes target.activity, and steps such
 * as setRequestedOrientation, Toast and webView.goBack need that activity's UI thread.
 */
package app.alarm;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import net.drabetia.MainActivity;
import net.drabetia.MainActivity_PushAlarm_View;
import net.drabetia.MainActivity_Video_View;

public final class JsValueTask implements Runnable {
    /**
     * Selects the branch of run: 0 through 6 are handled explicitly, and every other value opens
     * argument as a URI.
     */
    public final int action;
    public final JsBridge target;
    /**
     * A null argument makes cases 0, 2, 3, 4 and 5 throw NullPointerException; only case 1 passes
     * it along untouched.
     */
    public final String argument;

    public JsValueTask(JsBridge target, String argument, int action) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                Intent intent = new Intent(target.activity, MainActivity_Video_View.class);
                // The argument is appended verbatim after url= on the video page under baseUrl.
                intent.putExtra("parameter_url", target.activity.baseUrl + "설교영상/설교영상_보기.aspx?url=" + argument.toString());
                // The result comes back to the activity's onActivityResult with request code 5146.
                target.activity.startActivityForResult(intent, 5146);
                Log.d("url", "-------------- video_window_open open : " + argument);
                break;
            }
            case 1: {
                Log.d("PushAlarm_List", "PushAlarm_List - phoneNumber : " + target.activity.phoneNumber);

                // The push list screen gets the church id from argument, plus the activity's base
                // URL, phone number and push registration id as extras.
                Intent intent = new Intent(target.activity, MainActivity_PushAlarm_View.class);
                intent.putExtra("church_id", argument);
                intent.putExtra("Base_URL", target.activity.baseUrl);
                intent.putExtra("phoneNumber", target.activity.phoneNumber);
                intent.putExtra("pushalarm_mode", "PushAlarm_List");
                intent.putExtra("pushalarm_GCM_Register_ID", target.activity.gcmRegisterId);
                // The result comes back to onActivityResult with request code 5156.
                target.activity.startActivityForResult(intent, 5156);
                break;
            }
            case 2: {
                // Only the exact string "1" closes the activity; any other value is ignored.
                if (argument.equals("1")) {
                    target.activity.finish();
                }
                break;
            }
            case 3: {
                target.activity.phoneNumber = argument;
                // Dashes and spaces are stripped before storing, e.g. "12-34 56" becomes "123456";
                // both the field and the stored setting get the stripped form.
                target.activity.phoneNumber = target.activity.phoneNumber.replace("-", "").replace(" ", "");

                // Stored under phone_number, so later reads through SettingsStore see this same
                // value.
                SettingsStore.getInstance(target.activity.getApplicationContext()).putString("phone_number", target.activity.phoneNumber);
                Log.i("login_phoneNumber", "------- 로그인전화번호전송 : " + argument + " / " + target.activity.phoneNumber + " / " + SettingsStore.getInstance(target.activity.getApplicationContext()).getString("phone_number"));
                break;
            }
            case 4: {
                Log.d("apk_download", "churchapp_app_apk_download : https://www.churchapp.example/datafiles/app/" + argument);
                // The argument becomes the path after a fixed download folder on the app's site.
                String apk_url = "https://www.churchapp.example/datafiles/app/" + argument.toString();

                Uri apk_uri = Uri.parse(apk_url);
                List<String> apk_segments = apk_uri.getPathSegments();
                // Checked before any download starts; a rejected path logs a warning and leaves
                // the switch without touching the web view.
                if (!hasPlainSegments(apk_segments)) {
                    Log.w("apk_download", "churchapp_app_apk_download - invalid file : " + argument);
                    break;
                }

                // The last path segment names the saved file, e.g. an argument of "v2/app.apk"
                // saves as app.apk.
                String apk_file_name = apk_segments.get(apk_segments.size() - 1);

                DownloadManager.Request request = new DownloadManager.Request(apk_uri);
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // The file lands in the public Downloads folder, and the notification stays after
                // completion so the user can open it from there.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apk_file_name);

                DownloadManager dm = (DownloadManager) target.activity.getSystemService(Context.DOWNLOAD_SERVICE);
                // enqueue returns at once; the download goes on in DownloadManager after run ends.
                dm.enqueue(request);

                // The web view steps back one page once the download is queued.
                target.activity.webView.goBack();

                MainActivity activity = target.activity;
                // The alert names the file and uses the platform line separator twice to leave a
                // blank line.
                String alert_str = "다운로드가 완료됐습니다." + System.getProperty("line.separator") + System.getProperty("line.separator") + "상단 상태바를 내려 다운로드된 [" + apk_file_name + "] 파일을 실행해주세요.";
                CommonUtil.showAlert(activity, alert_str);
                break;
            }
            case 5: {
                if (argument.equals("sensor")) {
                    // The string "sensor" lets the device rotate freely; any other value,
                    // including an empty one, locks portrait.
                    target.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    Log.d("SCREEN_ORIENTATION_OPTION", "net.churchapp - SCREEN_ORIENTATION_SENSOR");
                } else {
                    target.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Log.d("SCREEN_ORIENTATION_OPTION", "net.churchapp - SCREEN_ORIENTATION_PORTRAIT");
                }

                Log.d("SCREEN_ORIENTATION_OPTION", "net.churchapp - SCREEN_ORIENTATION_OPTION : " + argument.toString());
                break;
            }
            case 6: {
                // Uses the application context, so the toast does not depend on the activity's
                // window.
                Toast.makeText(target.activity.getApplicationContext(), argument, Toast.LENGTH_LONG).show();
                Log.i("toast_msg", "------- webview toast msg : " + argument);
                break;
            }
            default: {
                // Any action above 6 or below 0 lands here and hands argument to whatever app
                // handles ACTION_VIEW for that URI; startActivity throws ActivityNotFoundException
                // if none does.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(argument));
                target.activity.startActivity(intent);
                break;
            }
        }
    }

    /**
     * Accepts a path only if it has at least one segment and none is empty, ".", "..", or contains
     * a slash or backslash; e.g. [datafiles, app, a.apk] passes while [datafiles, app, .., a.apk]
     * fails.
     */
    private static boolean hasPlainSegments(List<String> segments) {
        if (segments == null || segments.isEmpty()) {
            return false;
        }
        for (String segment : segments) {
            if (segment.isEmpty() || segment.equals(".") || segment.equals("..")
                    || segment.contains("/") || segment.contains("\\")) {
                return false;
            }
        }
        return true;
    }
}
