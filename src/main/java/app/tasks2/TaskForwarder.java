/*
 * Links a source task to a dependent FcmTask. When the source completes, onComplete schedules a
 * RunnableTask on the executor (code 19 for kind 0, 20 otherwise), created with this forwarder and
 * the finished task. The listener methods pass outcomes into the dependent task: onSuccess sets
 * its result, onFailure its exception, and onCancel cancels it. cancel() throws for both kinds, so
 * a forwarder cannot be unregistered.
 */
package app.tasks2;

import java.util.concurrent.Executor;

import common.RunnableTask;

public final class TaskForwarder implements TaskRegistrar, SuccessListener, FailureListener, CancelListener {
    // Selects which continuation runnable onComplete() schedules.
    public final int kind;
    public final Executor executor;
    public final IoFunction function;
    /**
     * The dependent task that receives the forwarded success, failure or cancellation.
     */
    public final FcmTask task;

    public TaskForwarder(Executor executor2, IoFunction taskContinuation, FcmTask taskImpl, int i) {
        this.kind = i;
        this.executor = executor2;
        this.function = taskContinuation;
        this.task = taskImpl;
    }

    @Override
    public final void onComplete(Task task2) {
        switch (this.kind) {
            case 0:
                this.executor.execute(new RunnableTask(19, this, task2));
                return;
            default:
                this.executor.execute(new RunnableTask(20, this, task2));
                return;
        }
    }

    @Override
    public final void cancel() {
        switch (this.kind) {
            case 0:
                // TaskStopCallback.onStop calling cancel() on a forwarder gets this exception,
                // whatever the kind.
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final void onCancel() {
        this.task.cancel();
    }

    @Override
    public final void onFailure(Exception exc) {
        this.task.setException(exc);
    }

    @Override
    public final void onSuccess(Object obj) {
        this.task.setResult(obj);
    }
}
