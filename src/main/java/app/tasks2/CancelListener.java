/*
 * Callback with no arguments, run when a task is canceled; ListenerRegistration and TaskForwarder
 * implement it to pass the cancellation on to an FcmTask.
 */
package app.tasks2;

public interface CancelListener {
    void onCancel();
}
