// Stand-in for the barcode scanner library's IntentIntegrator: starts the capture screen and reads
// back what it returned.
package barcode;

import android.app.Activity;
import android.content.Intent;

import com.journeyapps.barcodescanner.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

import scan.ScanResult;

public class BarcodeScanner {
    public static final int REQUEST_CODE = 0x0000c0de;

    public final Activity activity;
    /** Extras handed to the capture screen, such as BEEP_ENABLED or SCAN_CAMERA_ID. */
    public final Map<String, Object> extras = new HashMap<>();
    public Class<?> captureActivity = CaptureActivity.class;

    public BarcodeScanner(Activity activity) {
        this.activity = activity;
    }

    public final void initiateScan() {
        Intent intent = new Intent(activity, captureActivity);
        intent.setAction("com.google.zxing.client.android.SCAN");
        for (Map.Entry<String, Object> entry : extras.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer) {
                intent.putExtra(entry.getKey(), (Integer) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(entry.getKey(), (Boolean) value);
            } else {
                // Any other type, Long or Double included, goes in as a string here; the library's
                // integrator keeps those extras typed.
                intent.putExtra(entry.getKey(), String.valueOf(value));
            }
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * The scan result for this scanner's request code, with null contents when nothing was
     * scanned; null for any other request code.
     */
    public static ScanResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        if (resultCode == Activity.RESULT_OK && intent != null) {
            // Only the contents are read here, while the library's result also carries the format,
            // raw bytes and orientation.
            return new ScanResult(intent.getStringExtra("SCAN_RESULT"));
        }
        return new ScanResult(null);
    }
}
