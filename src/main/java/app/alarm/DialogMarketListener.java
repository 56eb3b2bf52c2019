/*
 * Click handler for a dialog button whose reaction is fixed by the mode given at construction.
 * Mode 0 only lets the dialog close, mode 1 opens the store details page for this app's own
 * package, and any other mode asks the owning task's activity to check the overlay permission.
 */
package app.alarm;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import net.drabetia.MainActivity;

public final class DialogMarketListener implements DialogInterface.OnClickListener {
    public final int mode;

    public final WebViewAsyncTask owner;

    public DialogMarketListener(WebViewAsyncTask asyncTask, int mode) {
        this.mode = mode;
        this.owner = asyncTask;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The clicked button index is never read, so one instance reacts the same way to whichever
        // button it is attached to.
        switch (this.mode) {
            case 0:
                break;
            case 1:
                WebViewAsyncTask asyncTask = this.owner;
                MainActivity activity = asyncTask.activity;
                String packageName = activity.getPackageName();
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("market://details?id=" + packageName));
                activity.startActivity(intent);
                break;
            default:
                this.owner.activity.checkOverlayPermission();
                return;
        }
    }
}
