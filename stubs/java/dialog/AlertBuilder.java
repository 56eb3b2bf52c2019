// Stand-in for appcompat's AlertDialog.Builder, handing on to android.app.AlertDialog.Builder.
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertBuilder {
    private final AlertDialog.Builder builder;

    public AlertBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public AlertBuilder setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public AlertBuilder setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public AlertBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    public AlertBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    /** setCancelable(false): back and outside touches do not close the dialog. */
    public AlertBuilder disableCancel() {
        builder.setCancelable(false);
        return this;
    }

    public AlertDialog build() {
        return builder.create();
    }
}
