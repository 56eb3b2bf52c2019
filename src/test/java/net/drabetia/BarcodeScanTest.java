/*
 * Drives barcode scans from the page to the WebView. A test calls a scan method on the JsBridge
 * exposed as "android" and idles the main looper so the posted call runs. It takes the screen
 * started under BarcodeScanner.REQUEST_CODE and returns a SCAN_RESULT extra as the capture screen
 * would. It then checks the URL the WebView last loaded, pendingBarcode and any alert. The page
 * loaded before the scan decides the answer: a JavaScript callback on scan pages, the room
 * check-in page for check-in text elsewhere, or the bad-code alert.
 */
package net.drabetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.alarm.JsBridge;
import barcode.BarcodeScanner;
import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * Issue 6: a scan from the page's bridge call to what the main WebView loads. The camera is a
 * device, so each test hands back the capture screen's result as the device would.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScanTest {
    /**
     * Expected exact text of the alert a scan page shows when it is given pipe-separated check-in
     * text.
     */
    private static final String BAD_CODE = "잘못된 바코드/QR코드를 사용했습니다.";

    @Rule
    public final ServerRule server = new ServerRule();

    private MainActivity activity;
    private String site;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle(1500); // the start's background work, which ends by loading the first page
        // The empty loop drains every screen the start launched for a result, so nextScan sees
        // only the scan a test triggers.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // the start's own screens
        }
        // Cleared after the start, so getLatestAlertDialog only returns dialogs a test causes.
        ShadowAlertDialog.reset();
        // Has a trailing slash, so page paths are appended straight after it.
        site = server.server.url() + "/";
    }

    @Test
    public void scansStartFromEachBridgeCall() {
        // The first two arguments are left empty. The camera argument for the front camera must
        // give camera id 1, an unlocked orientation and a beep.
        bridge().Start_Barcode_Scanner("", "", "전면카메라");
        Intent front = nextScan();
        assertEquals(ZxingActivity.class.getName(), front.getComponent().getClassName());
        assertTrue(front.getBooleanExtra("BEEP_ENABLED", false));
        assertFalse(front.getBooleanExtra("SCAN_ORIENTATION_LOCKED", true));
        assertEquals(1, front.getIntExtra("SCAN_CAMERA_ID", -1));
        // Kept so the next call can be shown to build a different BarcodeScanner.
        BarcodeScanner first = activity.barcodeScanner;

        // A new scanner each time: the front camera of the last scan does not carry over.
        bridge().Start_Barcode_Scanner_VaccinationHistory("", "", "후면카메라");
        Intent back = nextScan();
        assertNotSame(first, activity.barcodeScanner);
        assertEquals(ZxingActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("BEEP_ENABLED", false));
        // The back-camera request sets no camera id extra at all, rather than id 0.
        assertFalse(back.hasExtra("SCAN_CAMERA_ID"));

        bridge().Start_Barcode_Scanner_equipments();
        Intent equipment = nextScan();
        assertEquals(ZxingActivity.class.getName(), equipment.getComponent().getClassName());
        assertTrue(equipment.getBooleanExtra("BEEP_ENABLED", false));
        assertFalse(equipment.getBooleanExtra("SCAN_ORIENTATION_LOCKED", true));
        assertFalse(equipment.hasExtra("SCAN_CAMERA_ID"));

        // The check-in call starts the library's own CaptureActivity instead of ZxingActivity and
        // keeps its third argument as pendingBarcode for the check-in URL.
        bridge().Start_Barcode_Scanner_checkin("", "", "R-42");
        Intent checkin = nextScan();
        assertEquals(CaptureActivity.class.getName(), checkin.getComponent().getClassName());
        assertTrue(checkin.getBooleanExtra("BEEP_ENABLED", false));
        assertEquals("R-42", activity.pendingBarcode);
    }

    @Test
    public void memberLookupScanAnswersThePage() {
        // Uses the unencoded page path, while the vaccination page below uses the percent-encoded
        // form; both forms must be recognised.
        open(site + "m/register/간편교인조회.aspx?x=1");
        bridge().Start_Barcode_Scanner("", "", "후면카메라");
        deliver(nextScan(), "B1002");
        // The scanned text reaches the page as a single-quoted string argument of the scan-result
        // callback in a javascript: URL.
        assertEquals("javascript:JS_앱_전자출입기록_스캔결과('B1002')", loaded());
    }

    @Test
    public void eachScanPageGetsItsAnswerAndRefusesAPipe() {
        String vaccine = site + "m/register/%EB%B0%B1%EC%8B%A0%EC%A0%91%EC%A2%85%EB%93%B1%EB%A1%9D.aspx";
        open(vaccine);
        // The Java literal is the text "it's a", a backslash, "b", a newline, "c" and a carriage
        // return. In the expected URL the quote, backslash, newline and return are each escaped
        // with a backslash, so the JavaScript string stays closed and on one line.
        scanned("it's a\\b\nc\r");
        assertEquals("javascript:JS_앱_전자출입기록_스캔결과('it\\'s a\\\\b\\nc\\r')", loaded());

        open(site + "church2/equipments/%EA%B5%90%ED%9A%8C%EB%B9%84%ED%92%88%EC%A1%B0%ED%9A%8C.aspx");
        scanned("EQ-7");
        assertEquals("javascript:JS_교회비품등록_스캔결과('EQ-7')", loaded());

        // Covers all three scan pages, encoded or not. Check-in text is refused on each: the
        // loaded URL stays the page itself and the bad-code alert is shown.
        for (String page : new String[] {site + "m/register/간편교인조회.aspx", vaccine, site + "church2/equipments/교회비품등록.aspx"}) {
            open(page);
            // Reset inside the loop so each page's alert is checked on its own.
            ShadowAlertDialog.reset();
            scanned("장소_체크인|101|A");
            assertEquals(page, loaded());
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(page, alert);
            assertEquals(BAD_CODE, shadowOf(alert).getMessage().toString());
        }
    }

    @Test
    public void roomCheckinLoadsTheCheckinPageAndClearsThePendingValue() throws Exception {
        open(site + "m_v3.0/main/main.aspx");
        bridge().Start_Barcode_Scanner_checkin("", "", "R-42");
        deliver(nextScan(), "장소_체크인|101|A");

        // The barcode parameter is the URL-encoded scan text, a raw pipe and the pending value
        // R-42. It is followed by the fixed appID, an empty partner_id and the encoded app title.
        // startsWith stops at enc_Phone_Number, so that value is not compared.
        assertTrue(loaded(), loaded().startsWith(site + "m_v3.0/룸예약/룸_체크인.aspx?barcode="
                + URLEncoder.encode("장소_체크인|101|A", "utf-8") + "|R-42&appID=drabetia&partner_id=&app_title="
                + URLEncoder.encode("데모", "utf-8") + "&enc_Phone_Number="));
        // A completed check-in empties pendingBarcode.
        assertEquals("", activity.pendingBarcode);
    }

    @Test
    public void checkinRules() throws Exception {
        String code = URLEncoder.encode("장소_체크인|101|A", "utf-8");

        // A page on the dev host sends the check-in there.
        activity.pendingBarcode = "P";
        open("http://DEV.church-admin.example/m_v3.0/main/main.aspx");
        scanned("장소_체크인|101|A");
        assertTrue(loaded(), loaded().startsWith(activity.devBaseUrl + "m_v3.0/룸예약/룸_체크인.aspx?barcode=" + code + "|P&"));

        // Another first part, or a plain barcode, does nothing, and the pending value stays.
        activity.pendingBarcode = "P";
        String page = site + "m_v3.0/main/main.aspx";
        open(page);
        for (String text : new String[] {"기타|101|A", "8801234567890"}) {
            scanned(text);
            // The input text is the assertion message, so a failure names the text that moved the
            // page.
            assertEquals(text, page, loaded());
        }
        assertEquals("P", activity.pendingBarcode);

        // On the member menu a text with "|" checks in.
        open(site + "m_v3.0/main/menu_%ea%b5%90%ec%9d%b8%ec%9a%a9.aspx");
        scanned("장소_체크인|101|A");
        assertTrue(loaded(), loaded().startsWith(site + "m_v3.0/룸예약/룸_체크인.aspx?barcode=" + code + "|P&"));
        // A check-in from the member menu also clears the pending value.
        assertEquals("", activity.pendingBarcode);

        // The check-in tag alone, without its parts, still goes to the check-in page.
        open(page);
        scanned("장소_체크인");
        // pendingBarcode was emptied by the previous check-in, so the barcode parameter is the
        // encoded tag, a pipe, then nothing.
        assertTrue(loaded(), loaded().startsWith(site + "m_v3.0/룸예약/룸_체크인.aspx?barcode=" + URLEncoder.encode("장소_체크인", "utf-8") + "|&"));
    }

    @Test
    public void cancelledScansAndOtherResultsAreNotScans() {
        String page = site + "m_v3.0/main/main.aspx";
        open(page);
        activity.pendingBarcode = "P";
        bridge().Start_Barcode_Scanner_checkin("", "", "P");
        // A cancelled capture screen comes back with no data. The page must stay loaded and
        // pendingBarcode must keep P.
        shadowOf(activity).receiveResult(nextScan(), Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(page, loaded());
        assertEquals("P", activity.pendingBarcode);

        // A scan text under another request code is that code's result: 5135 reloads the page.
        activity.onActivityResult(5135, Activity.RESULT_OK, scanResult("장소_체크인|101|A"));
        idle();
        assertEquals(page, loaded());
        assertEquals("화면을 새로고침 합니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("P", activity.pendingBarcode);

        // The file chooser's answer still reaches its callback.
        Uri[][] chosen = new Uri[1][];
        // The lambda records the Uri array the activity hands over. After request code 1 delivers
        // it, mFilePathCallback must be null.
        activity.mFilePathCallback = value -> chosen[0] = (Uri[]) value;
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos/1")));
        assertEquals(Uri.parse("content://photos/1"), chosen[0][0]);
        assertNull(activity.mFilePathCallback);
    }

    private JsBridge bridge() {
        // Gets the object the WebView registered under "android", so the test calls the same
        // methods a page does.
        return (JsBridge) shadowOf(activity.webView).getJavascriptInterface("android");
    }

    /** Runs the posted bridge call and returns the capture screen it started for the scanner. */
    private Intent nextScan() {
        // The bridge methods post their work, so the main looper must run before the started
        // screen can be read.
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        // The request code ties the intent to BarcodeScanner rather than to another screen the
        // activity started.
        assertEquals(BarcodeScanner.REQUEST_CODE, started.requestCode);
        return started.intent;
    }

    /** The capture screen returns the scanned text, as the device does. */
    private void deliver(Intent captureScreen, String text) {
        shadowOf(activity).receiveResult(captureScreen, Activity.RESULT_OK, scanResult(text));
        idle();
    }

    /** A scan started from the page's bridge and answered with text. */
    private void scanned(String text) {
        // Always uses the back-camera lookup call, so between tests only the loaded page and
        // pendingBarcode vary.
        bridge().Start_Barcode_Scanner("", "", "후면카메라");
        deliver(nextScan(), text);
    }

    private static Intent scanResult(String text) {
        return new Intent().putExtra("SCAN_RESULT", text);
    }

    private void open(String url) {
        activity.webView.loadUrl(url);
    }

    private String loaded() {
        // ShadowWebView records the last URL given to loadUrl, javascript: URLs included, so a
        // page callback shows up here too.
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    private static void idle() {
        // Runs everything queued on the main looper, including posted bridge calls and result
        // handling.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
