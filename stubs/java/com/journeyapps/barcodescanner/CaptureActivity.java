// Stand-in for the barcode scanner library's CaptureActivity. The camera is a device: this is a
// plain screen that returns no result by itself (a scan result is an Intent with "SCAN_RESULT").
package com.journeyapps.barcodescanner;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
