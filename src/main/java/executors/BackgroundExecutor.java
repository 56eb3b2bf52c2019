/*
 * Executor backed by one worker thread, so queued runnables never overlap.
 */
package executors;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs every runnable off the main thread, one after another in the order they were queued.
 */
public final class BackgroundExecutor implements Executor {
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "BackgroundExecutor");
        // Daemon, so a worker still waiting for work does not keep the JVM from exiting.
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public final void execute(Runnable runnable) {
        this.worker.execute(runnable);
    }
}
