/*
 * Button handler that closes the activity it was built with.
 */
package dialog;

import android.app.Activity;
import android.content.DialogInterface;

/** A dialog's 확인 button: every kind finishes the activity. */
public final class ConfirmButtonListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Activity activity;

    public ConfirmButtonListener(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Neither kind nor which is read, so any button it is attached to closes the activity.
        activity.finish();
    }
}
