/*
 * Callback run once a task has finished in any way, given the finished Task; a kind-1
 * ListenerRegistration wraps one.
 */
package app.tasks2;

public interface TaskListener {
    void onComplete(Task task);
}
