/*
 * Callback that receives a task's result object on success; the forwarding classes implement it to
 * complete their own FcmTask with the same value.
 */
package app.tasks2;

public interface SuccessListener {
    void onSuccess(Object obj);
}
