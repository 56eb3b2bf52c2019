/*
 * Opens the SettingsStore preferences file once per instance and reads and writes string values
 * through it, with missing keys read as empty.
 */
package app.alarm;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings (SettingsStore's base): strings kept in one SharedPreferences file. */
public class PreferenceStore {
    public static final String PREFS_NAME = "SettingsStore";

    public final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored value, or "" when there is none. */
    public final String getString(String key) {
        return prefs.getString(key, "");
    }

    public final void putString(String key, String value) {
        // apply returns before the write reaches disk, but later reads through any instance in
        // this process already see the new value.
        prefs.edit().putString(key, value).apply();
    }
}
