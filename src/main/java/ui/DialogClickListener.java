/*
 * Answers a page's JavaScript alert when the dialog button is pressed. Calling confirm on the
 * JsResult lets the page's script continue past its alert call, and every kind does the same.
 */
package ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

import app.alarm.WebChromeHandler;

/** The OK button of a page's alert dialog: every kind confirms the alert to the page. */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final WebChromeHandler handler;
    public final JsResult result;

    public DialogClickListener(int kind, WebChromeHandler handler, JsResult result) {
        this.kind = kind;
        this.handler = handler;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
