/*
 * Covers five registration kinds, each chosen by its constructor: a cancel, complete, failure or
 * success listener to call, or an FcmTask to forward into (kind 4). When a task finishes,
 * onComplete checks the condition for that kind, reads the listener under the lock, and if it is
 * still set passes the call to the executor as a RunnableTask or c_2 action. cancel() sets the
 * listener to null under the same lock, so completions after that are dropped. Kind 4 forwards
 * every completion, cannot be cancelled, and is the only kind whose onCancel, onFailure and
 * onSuccess casts fit.
 */
package app.tasks2;

import java.util.concurrent.Executor;

import common.RunnableTask;
import executors.BackgroundExecutor;
import sync.LockObject;

public final class ListenerRegistration implements TaskRegistrar, SuccessListener, FailureListener, CancelListener {
    // 0: cancel listener, 1: complete listener, 2: failure listener, 3: success listener, 4: forwarding to a task.
    public final int kind;
    public final Executor executor;
    /**
     * Guards every read and write of listener. Kind 4 uses the caller's LockObject; every other
     * constructor makes its own fresh Object.
     */
    public final Object lock;
    /**
     * Not final because cancel() clears it; null means no further notifications are scheduled.
     */
    public Object listener;

    public ListenerRegistration(Executor executor2, LockObject lockObject, FcmTask taskImpl) {
        this.kind = 4;
        this.executor = executor2;
        this.lock = lockObject;
        this.listener = taskImpl;
    }

    private final void clearCompleteListener() {
        synchronized (this.lock) {
            this.listener = null;
        }
    }

    private final void clearFailureListener() {
        synchronized (this.lock) {
            this.listener = null;
        }
    }

    private final void clearSuccessListener() {
        synchronized (this.lock) {
            this.listener = null;
        }
    }

    /**
     * The lock is held only for the null check and released before execute(), so the executor is
     * never entered while the lock is held.
     */
    private final void notifyComplete(Task task) {
        synchronized (this.lock) {
            if (((TaskListener) this.listener) == null) {
                return;
            }
        }
        this.executor.execute(new RunnableTask(21, this, task));
    }

    private final void notifyFailure(Task task) {
        // Failure here means not successful and not canceled, so a canceled task reaches neither
        // this path nor the success path. The task must be an FcmTask for the cast.
        if (!task.isSuccessful() && !((FcmTask) task).canceled) {
            synchronized (this.lock) {
                if (((FailureListener) this.listener) == null) {
                    return;
                }
            }
            this.executor.execute(new RunnableTask(22, this, task));
        }
    }

    private final void notifySuccess(Task task) {
        if (task.isSuccessful()) {
            synchronized (this.lock) {
                if (((SuccessListener) this.listener) == null) {
                    return;
                }
            }
            this.executor.execute(new RunnableTask(23, this, task));
        }
    }

    @Override
    public final void onComplete(Task task) {
        switch (this.kind) {
            case 0:
                // Only canceled tasks notify a cancel listener; other completions are ignored.
                if (((FcmTask) task).canceled) {
                    synchronized (this.lock) {
                        if (((CancelListener) this.listener) == null) {
                            return;
                        }
                    }
                    this.executor.execute(new androidx.activity.c_2(11, this));
                }
                return;
            case 1:
                notifyComplete(task);
                return;
            case 2:
                notifyFailure(task);
                return;
            case 3:
                notifySuccess(task);
                return;
            default:
                // Kind 4 schedules forwarding for every completion, with no condition and no null
                // check under the lock.
                this.executor.execute(new RunnableTask(24, this, task));
                return;
        }
    }

    @Override
    public final void cancel() {
        switch (this.kind) {
            case 0:
                synchronized (this.lock) {
                    this.listener = null;
                }
                return;
            case 1:
                clearCompleteListener();
                return;
            case 2:
                clearFailureListener();
                return;
            case 3:
                clearSuccessListener();
                return;
            default:
                // A kind-4 registration cannot be removed, so a caller such as
                // TaskStopCallback.onStop gets this exception from it.
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final void onCancel() {
        ((FcmTask) this.listener).cancel();
    }

    @Override
    public final void onFailure(Exception exc) {
        ((FcmTask) this.listener).setException(exc);
    }

    @Override
    public final void onSuccess(Object obj) {
        ((FcmTask) this.listener).setResult(obj);
    }

    /**
     * Kinds 0 to 3 each build a private lock, so cancel() and the notify paths of one registration
     * synchronize only with each other.
     */
    public ListenerRegistration(Executor executor2, TaskListener taskListener) {
        this.kind = 1;
        this.lock = new Object();
        this.executor = executor2;
        this.listener = taskListener;
    }

    public ListenerRegistration(Executor executor2, SuccessListener successListener) {
        this.kind = 3;
        this.lock = new Object();
        this.executor = executor2;
        this.listener = successListener;
    }

    public ListenerRegistration(BackgroundExecutor backgroundExecutor, CancelListener cancelListener) {
        this.kind = 0;
        this.lock = new Object();
        this.executor = backgroundExecutor;
        this.listener = cancelListener;
    }

    public ListenerRegistration(BackgroundExecutor backgroundExecutor, FailureListener failureListener) {
        this.kind = 2;
        this.lock = new Object();
        this.executor = backgroundExecutor;
        this.listener = failureListener;
    }
}
