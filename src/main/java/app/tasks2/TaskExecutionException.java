/*
 * Unchecked wrapper that carries a checked Exception as its cause.
 */
package app.tasks2;

public final class TaskExecutionException extends RuntimeException {
    public TaskExecutionException(Exception exc) {
        super(exc);
    }
}
