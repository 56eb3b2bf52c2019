/*
 * Click handler that closes the MainActivity_Window_Open reached through the owning
 * MultiModeWebViewClient's host, whichever button was pressed.
 */
package app.alarm;

import android.content.DialogInterface;

import net.drabetia.MainActivity_Window_Open;

/**
 * Both modes finish the host. owner.host must be a MainActivity_Window_Open, or the cast throws
 * ClassCastException.
 */
public final class WindowFinishOnClickListener implements
		android.content.DialogInterface.OnClickListener {
	public final int mode;
	public final MultiModeWebViewClient owner;
	
	/**
	 * The host is read only when a button is clicked, so it must be set by then; a null host
	 * throws NullPointerException at finish.
	 */
	public WindowFinishOnClickListener(MultiModeWebViewClient owner, int mode){
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch(mode){
		case 0:
			((MainActivity_Window_Open) owner.host).finish();
			break;
		default:
			((MainActivity_Window_Open) owner.host).finish();
			break;
		}
	}
}
