package net.drabetia;

import com.journeyapps.barcodescanner.CaptureActivity;

/** The app's barcode capture screen. */
public class ZxingActivity extends CaptureActivity {
}
