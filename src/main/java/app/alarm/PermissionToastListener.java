/*
 * Shows a short toast on the given activity with the outcome of a permission request, listing the
 * denied permissions when access is refused.
 */
package app.alarm;

import android.widget.Toast;
import com.gun0912.tedpermission.PermissionListener;
import java.util.List;
import net.drabetia.MainActivity;

public final class PermissionToastListener implements PermissionListener {
    public final MainActivity activity;
    public PermissionToastListener(MainActivity activity) {
        this.activity = activity;
    }
    public void onPermissionGranted() {
        Toast.makeText(activity, "권한이 허용되었습니다.", Toast.LENGTH_SHORT).show();
    }
    public void onPermissionDenied(List<String> deniedPermissions) {
        // The list is printed through List.toString after a line break, e.g.
        // "[android.permission.CAMERA]".
        Toast.makeText(activity, "권한이 거부되었습니다.\n" + deniedPermissions, Toast.LENGTH_SHORT).show();
    }
}
