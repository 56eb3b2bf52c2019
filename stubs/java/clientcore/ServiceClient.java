// Stand-in for Google Play services' client of one API: connecting only records the state.
package clientcore;

import android.content.Context;
import android.os.Looper;

public final class ServiceClient {
    public final Context context;
    public final Looper looper;
    public final ConnectionSettings settings;
    public boolean connected;

    public ServiceClient(Context context, Looper looper, ConnectionSettings settings) {
        this.context = context;
        this.looper = looper;
        this.settings = settings;
    }
}
