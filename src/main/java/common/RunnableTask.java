/*
 * Runs one deferred step of the task machinery or the boot-time alarm setup, chosen by kind. Kinds
 * 19 and 20 run a TaskForwarder's function on the finished task and feed the outcome into the
 * forwarder's own task, directly or through a second task. Kinds 21 to 23 call the listener still
 * held by a ListenerRegistration, and 24 passes an outcome to a registration's own listener
 * methods. Because owner and argument are plain Objects, each branch casts them, and a kind paired
 * with the wrong types throws ClassCastException.
 */
package common;

import android.content.Context;

import app.tasks2.CancelListener;
import app.tasks2.FailureListener;
import app.tasks2.FcmTask;
import app.tasks2.ListenerRegistration;
import app.tasks2.SuccessListener;
import app.tasks2.Task;
import app.tasks2.TaskExecutionException;
import app.tasks2.TaskForwarder;
import app.tasks2.TaskListener;
import app.tasks2.Tasks;

import net.drabetia.AlarmHATT;

/**
 * The kind fixes what owner and argument are: 19–24 take a TaskForwarder or ListenerRegistration
 * and the finished task, 28 the boot receiver and its Context.
 */
public final class RunnableTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object argument;

    public RunnableTask(int kind, Object owner, Object argument) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 19:
                applyContinuation();
                return;
            case 20:
                chainContinuation();
                return;
            case 21:
                notifyComplete();
                return;
            case 22:
                notifyFailure();
                return;
            case 23:
                notifySuccess();
                return;
            case 24:
                forwardOutcome();
                return;
            case 28:
                // Alarms do not survive a reboot, so the boot broadcast sets them again.
                new AlarmHATT((Context) this.argument).scheduleAlarms("");
                return;
            // Unknown kinds do nothing.
            default:
                return;
        }
    }

    /**
     * The function's value becomes the result of the forwarder's task; a canceled task cancels it
     * and a thrown exception fails it.
     */
    private void applyContinuation() {
        TaskForwarder forwarder = (TaskForwarder) this.owner;
        FcmTask task = (FcmTask) this.argument;
        // A canceled source skips the function entirely.
        if (task.canceled) {
            forwarder.task.cancel();
            return;
        }
        Object value;
        try {
            value = forwarder.function.apply(task);
        } catch (TaskExecutionException e) {
            // Unwraps a failure that getResult raised inside the function, e.g. a source that
            // failed with IOException fails the forwarder's task with that IOException rather than
            // the wrapper; a cause that is not an Exception keeps the wrapper.
            forwarder.task.setException(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
            return;
        } catch (Exception e) {
            forwarder.task.setException(e);
            return;
        }
        // setResult throws TaskStateException if the forwarder's task was already completed.
        forwarder.task.setResult(value);
    }

    /**
     * The function returns another task, whose outcome the forwarder copies onto its own task.
     */
    private void chainContinuation() {
        TaskForwarder forwarder = (TaskForwarder) this.owner;
        Object next;
        try {
            // A canceled source is not special-cased here; the function receives it as is.
            next = forwarder.function.apply((Task) this.argument);
        } catch (TaskExecutionException e) {
            forwarder.onFailure(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
            return;
        } catch (Exception e) {
            forwarder.onFailure(e);
            return;
        }
        if (next == null) {
            // A null continuation fails the forwarder rather than throwing on this thread.
            forwarder.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }
        FcmTask nextTask = (FcmTask) next;
        // The forwarder is queued three times on the background executor, once as each listener
        // type.
        nextTask.dispatcher.add(new ListenerRegistration(Tasks.backgroundExecutor, (SuccessListener) forwarder));
        nextTask.dispatcher.add(new ListenerRegistration(Tasks.backgroundExecutor, (FailureListener) forwarder));
        nextTask.dispatcher.add(new ListenerRegistration(Tasks.backgroundExecutor, (CancelListener) forwarder));
        // Same order as FcmTask.addListener: queue first, then dispatch only if already completed,
        // so the outcome is not missed whichever thread completes the task.
        synchronized (nextTask.lock) {
            if (!nextTask.completed) {
                return;
            }
        }
        nextTask.dispatcher.dispatch(nextTask);
    }

    /**
     * The listener is read again under the lock, so a registration cancelled since it was queued
     * calls nothing.
     */
    private void notifyComplete() {
        ListenerRegistration registration = (ListenerRegistration) this.owner;
        synchronized (registration.lock) {
            TaskListener listener = (TaskListener) registration.listener;
            if (listener != null) {
                listener.onComplete((Task) this.argument);
            }
        }
    }

    private void notifyFailure() {
        ListenerRegistration registration = (ListenerRegistration) this.owner;
        Task task = (Task) this.argument;
        synchronized (registration.lock) {
            FailureListener listener = (FailureListener) registration.listener;
            if (listener != null) {
                listener.onFailure(task.getException());
            }
        }
    }

    private void notifySuccess() {
        ListenerRegistration registration = (ListenerRegistration) this.owner;
        Task task = (Task) this.argument;
        synchronized (registration.lock) {
            SuccessListener listener = (SuccessListener) registration.listener;
            if (listener != null) {
                // getResult throws TaskExecutionException for a failed task, so this kind is meant
                // for a task that succeeded.
                listener.onSuccess(task.getResult());
            }
        }
    }

    /**
     * Kind 24 copies the outcome onto its target task through its own listener methods.
     */
    private void forwardOutcome() {
        ListenerRegistration registration = (ListenerRegistration) this.owner;
        FcmTask task = (FcmTask) this.argument;
        // Cancellation is checked first: a canceled task has no exception and is not successful,
        // so it would otherwise reach onFailure with null.
        if (task.canceled) {
            registration.onCancel();
        } else if (task.isSuccessful()) {
            registration.onSuccess(task.getResult());
        } else {
            registration.onFailure(task.getException());
        }
    }
}
