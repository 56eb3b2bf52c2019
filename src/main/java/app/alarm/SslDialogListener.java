/*
 * Dialog click handler that settles a WebView SSL error through the handler it was built with.
 * Mode 0 lets the page load continue, and any other mode cancels it.
 */
package app.alarm;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public final class SslDialogListener implements DialogInterface.OnClickListener {
    public final int mode;

    public final SslErrorHandler handler;

    public SslDialogListener(SslErrorHandler errorHandler, int mode) {
        this.mode = mode;
        this.handler = errorHandler;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                this.handler.proceed();
                return;
            default:
                this.handler.cancel();
                return;
        }
    }
}
