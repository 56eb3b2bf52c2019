/*
 * Provides one lazily created, process-wide preference store built on PreferenceStore, plus a
 * getter and setter for the "Active_Activity_Mode" string.
 */
package app.alarm;

import android.content.Context;

public final class SettingsStore extends PreferenceStore {

    public static SettingsStore instance;

    private SettingsStore(Context context) {
        super(context);
    }

    /**
     * Synchronized so concurrent first calls build only one instance; Context arguments after the
     * first call are ignored.
     */
    public static synchronized SettingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsStore(context);
        }

        return instance;
    }

    public final String getActiveActivityMode() {
        return getString("Active_Activity_Mode");
    }

    public final void setActiveActivityMode(String s) {
        putString("Active_Activity_Mode", s);
    }

}
