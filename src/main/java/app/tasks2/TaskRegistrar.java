/*
 * Contract shared by registered listeners: receive the finished task in onComplete, and drop the
 * registration in cancel, which TaskStopCallback calls on stop.
 */
package app.tasks2;

public interface TaskRegistrar {
    void onComplete(Task task);

    void cancel();
}
