/*
 * Executor that queues each submitted Runnable to run later on the main thread by posting it to a
 * handler bound to the main looper; Tasks keeps one shared instance.
 */
package app.tasks2;

import android.os.Looper;

import java.util.concurrent.Executor;

import handlers.MainThreadHandler;

public final class MainThreadExecutor implements Executor {
    public final MainThreadHandler handler = new MainThreadHandler(Looper.getMainLooper());

    @Override
    public final void execute(Runnable runnable) {
        this.handler.post(runnable);
    }
}
