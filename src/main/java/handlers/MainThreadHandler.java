/*
 * Handler with no added behaviour; posted work runs on the thread of the given looper.
 */
package handlers;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler bound to the looper it is given; MainThreadExecutor passes the main looper.
 */
public final class MainThreadHandler extends Handler {
    public MainThreadHandler(Looper looper) {
        super(looper);
    }
}
