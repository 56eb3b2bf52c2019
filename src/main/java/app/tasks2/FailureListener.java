/*
 * Callback that receives the exception a task failed with; the forwarding classes implement it to
 * fail their own FcmTask with it.
 */
package app.tasks2;

public interface FailureListener {
    void onFailure(Exception exc);
}
