/*
 * Holds a single outcome and pushes it to queued listener registrations. setResult, setException
 * and cancel each mark the task completed under lock and then call the dispatcher outside it,
 * while the getters read the same fields under lock. addListener queues a main-thread registration
 * and tracks it weakly in the activity's TaskStopCallback. If the task has already completed,
 * addListener then dispatches itself.
 */
package app.tasks2;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;

import lifecycle.LifecycleHost;
import sync.LockObject;

/**
 * The one Task implementation. It completes once, with a result, an exception or a cancel, and
 * then hands itself to every registration its dispatcher holds; a registration added after that
 * is dispatched at once.
 */
public final class FcmTask extends Task {
    /**
     * Guards completed, canceled, result and exception; the dispatcher has its own monitor.
     */
    public final LockObject lock = new LockObject();
    public final Dispatcher dispatcher = new Dispatcher();
    public boolean completed;
    public boolean canceled;
    public Object result;
    public Exception exception;

    @Override
    public final Exception getException() {
        synchronized (this.lock) {
            return this.exception;
        }
    }

    /**
     * A failed task throws its exception wrapped in TaskExecutionException.
     */
    @Override
    public final Object getResult() {
        synchronized (this.lock) {
            if (this.exception != null) {
                throw new TaskExecutionException(this.exception);
            }
            // A canceled task has neither result nor exception, so it returns null here rather
            // than throwing.
            return this.result;
        }
    }

    @Override
    public final boolean isSuccessful() {
        synchronized (this.lock) {
            // Without completed, a pending task would count as successful, since exception is
            // still null before completion.
            return this.completed && !this.canceled && this.exception == null;
        }
    }

    /**
     * Completing a task twice throws TaskStateException naming the first outcome.
     */
    public final void setResult(Object obj) {
        synchronized (this.lock) {
            checkNotCompleted();
            this.completed = true;
            this.result = obj;
        }
        // Dispatch runs after the lock is released, so no registration runs while the task's lock
        // is held.
        this.dispatcher.dispatch(this);
    }

    public final void setException(Exception exc) {
        // Checked before taking the lock, so a null leaves the task untouched.
        if (exc == null) {
            throw new NullPointerException("Exception must not be null");
        }
        synchronized (this.lock) {
            checkNotCompleted();
            this.completed = true;
            this.exception = exc;
        }
        this.dispatcher.dispatch(this);
    }

    /**
     * Cancels a task still running; a finished task is left as it is.
     */
    public final void cancel() {
        synchronized (this.lock) {
            // Unlike setResult and setException, a second completion here is ignored rather than
            // thrown.
            if (this.completed) {
                return;
            }
            this.completed = true;
            this.canceled = true;
        }
        this.dispatcher.dispatch(this);
    }

    /**
     * The listener runs on the main thread once the task completes, unless the activity stops
     * first: its TaskStopCallback then cancels the registration.
     */
    public final void addListener(Activity activity, TaskListener taskListener) {
        ListenerRegistration registration = new ListenerRegistration(Tasks.mainExecutor, taskListener);
        // Queued before the completion check: if another thread completes the task in between, its
        // dispatch drains this registration; otherwise the check below does.
        this.dispatcher.add(registration);
        LifecycleHost host = LifecycleHost.get(activity);
        TaskStopCallback stopCallback;
        synchronized (host) {
            stopCallback = (TaskStopCallback) host.getCallback("TaskOnStopCallback");
            if (stopCallback == null) {
                stopCallback = new TaskStopCallback(host);
            }
        }
        synchronized (stopCallback.callbacks) {
            // Held weakly, so the stop callback does not keep the registration alive.
            stopCallback.callbacks.add(new WeakReference<>(registration));
        }
        synchronized (this.lock) {
            if (!this.completed) {
                return;
            }
        }
        this.dispatcher.dispatch(this);
    }

    private void checkNotCompleted() {
        if (this.completed) {
            // e.g. after setResult("a"), any further setResult or setException throws with the
            // message "Complete with: result a".
            String outcome = this.exception != null ? "failure"
                : this.canceled ? "cancellation" : "result " + this.result;
            throw new TaskStateException("Complete with: " + outcome, this.exception);
        }
    }

    /**
     * Queue of registrations. dispatch hands the task to each queued registration once, and a
     * dispatch already running on another thread drains what is added meanwhile.
     */
    public static final class Dispatcher {
        private final ArrayDeque<TaskRegistrar> queue = new ArrayDeque<>();
        private boolean dispatching;

        public final synchronized void add(TaskRegistrar registrar) {
            this.queue.add(registrar);
        }

        public final void dispatch(Task task) {
            synchronized (this) {
                // A dispatch already draining the queue returns at once; the running loop picks up
                // anything added meanwhile.
                if (this.dispatching) {
                    return;
                }
                this.dispatching = true;
            }
            while (true) {
                TaskRegistrar next;
                synchronized (this) {
                    // Polling and clearing the flag share one monitor with add, so a registration
                    // added after the last poll finds dispatching false and is handled by its
                    // adder's own dispatch call.
                    next = this.queue.poll();
                    if (next == null) {
                        this.dispatching = false;
                        return;
                    }
                }
                // Each registration is removed before it runs, so it gets the task at most once,
                // and it runs outside the monitor so add is never blocked by it.
                next.onComplete(task);
            }
        }
    }
}
