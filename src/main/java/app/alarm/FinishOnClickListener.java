/*
 * Dialog click listener that finishes the MainActivity_Video_View held as host by the given
 * MultiModeWebViewClient. Both kinds do the same thing, and the host must be that activity type or
 * the cast throws.
 */
package app.alarm;

import android.content.DialogInterface;

import net.drabetia.MainActivity_Video_View;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MultiModeWebViewClient owner;

    public FinishOnClickListener(MultiModeWebViewClient client, int i) {
        this.kind = i;
        this.owner = client;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The clicked button index i is ignored; every button closes the activity.
        switch (this.kind) {
            case 0:
                ((MainActivity_Video_View) this.owner.host).finish();
                return;
            default:
                ((MainActivity_Video_View) this.owner.host).finish();
                return;
        }
    }
}
