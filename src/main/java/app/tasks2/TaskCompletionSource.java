/*
 * Producer side of an FcmTask that it creates and owns. On each path it marks the task completed
 * under the task's lock and then, after leaving the lock, has the task's dispatcher notify
 * listeners. Once the task has completed, later setException or trySetResult calls return without
 * changing it, so the first outcome stays; setResult delegates to the task itself.
 */
package app.tasks2;

public final class TaskCompletionSource {
    public final FcmTask task = new FcmTask();

    public final void setResult(Object obj) {
        this.task.setResult(obj);
    }

    public final void setException(Exception exc) {
        FcmTask fcmTask = this.task;
        // A null exception is rejected before the lock is taken, so the task stays pending.
        if (exc == null) {
            throw new NullPointerException("Exception must not be null");
        }
        synchronized (fcmTask.lock) {
            if (fcmTask.completed) {
                return;
            }
            fcmTask.completed = true;
            fcmTask.exception = exc;
        }
        // Dispatch happens after the lock is released, so listeners run without it held.
        fcmTask.dispatcher.dispatch(fcmTask);
    }

    public final void trySetResult(Object obj) {
        FcmTask fcmTask = this.task;
        synchronized (fcmTask.lock) {
            if (fcmTask.completed) {
                return;
            }
            fcmTask.completed = true;
            fcmTask.result = obj;
        }
        fcmTask.dispatcher.dispatch(fcmTask);
    }
}
