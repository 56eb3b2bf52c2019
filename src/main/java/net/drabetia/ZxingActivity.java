package net.drabetia;

import barcode.CaptureActivity;

/** The app's barcode capture screen. */
public class ZxingActivity extends CaptureActivity {
}
