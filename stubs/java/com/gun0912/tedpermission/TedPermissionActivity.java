// Stand-in for TedPermission's TedPermissionActivity: asks for the "permissions" extra and tells
// the listener pushed for this request what was granted.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class TedPermissionActivity extends Activity {
    public static final int REQUEST_CODE = 10;

    /** Listeners of the requests started, the latest first. */
    public static Deque<PermissionListener> A;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks at once, with none of the rationale or denied-message dialogs the library can show.
        requestPermissions(getIntent().getStringArrayExtra("permissions"), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        PermissionListener listener = A.pop();
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied(denied);
        }
        finish();
    }
}
