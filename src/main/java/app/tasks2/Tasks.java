/*
 * Holds the two shared executors, one posting to the main thread and one for background work, both
 * created once when the class is loaded.
 */
package app.tasks2;

import executors.BackgroundExecutor;

public abstract class Tasks {
    public static final MainThreadExecutor mainExecutor = new MainThreadExecutor();
    public static final BackgroundExecutor backgroundExecutor = new BackgroundExecutor();
}
