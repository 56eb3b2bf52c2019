// Stand-in for Google Play services' GoogleApiClient: connect, disconnect and the index calls only record state.
package client;

import android.content.Context;
import android.os.Looper;

import apputil.AppUtils;

import builders.SignInClientBuilder;

import clientcore.ConnectionSettings;
import clientcore.ServiceClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

public final class ApiClientImpl {
    public final Context context;
    public final Lock lock;
    public final Looper looper;
    public final Map clients;
    public final int mode;
    public boolean connected;
    /** One "start <app uri>" or "end <app uri>" per index call, in order. */
    public final List<String> indexCalls = new ArrayList<String>();

    /**
     * Only context, lock, looper, clients and mode are kept; settings, callbacks, listeners,
     * client id and API callbacks are ignored.
     */
    public ApiClientImpl(Context context, Lock lock, Looper looper, ConnectionSettings settings,
                         AppUtils connectionCallbacks, SignInClientBuilder signInClientBuilder, Map apis,
                         List connectedListeners, List failedListeners, Map clients, int clientId, int mode,
                         ArrayList apiCallbacks) {
        this.context = context;
        this.lock = lock;
        this.looper = looper;
        this.clients = clients;
        this.mode = mode;
    }

    /**
     * No client signs in here, so there is one mode.
     */
    public static int selectMode(Collection clients, boolean signInAllowed) {
        return 3;
    }

    public final void connect() {
        // Takes effect at once, with no callbacks, where GoogleApiClient connects asynchronously.
        setConnected(true);
    }

    public final void disconnect() {
        setConnected(false);
    }

    private void setConnected(boolean value) {
        lock.lock();
        try {
            for (Object client : clients.values()) {
                ((ServiceClient) client).connected = value;
            }
            connected = value;
        } finally {
            lock.unlock();
        }
    }
}
