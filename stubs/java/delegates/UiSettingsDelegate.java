// Stand-in for the Google Maps Android API's UI-settings delegate proxy (IUiSettingsDelegate).
package delegates;

import android.os.IBinder;

import binder.BaseProxy;

public final class UiSettingsDelegate extends BaseProxy {

    public UiSettingsDelegate(IBinder remote) {
        super(remote, "com.google.android.gms.maps.internal.IUiSettingsDelegate");
    }
}
