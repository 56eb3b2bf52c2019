/*
 * Unchecked IllegalStateException built from a message and a causing exception.
 */
package app.tasks2;

public final class TaskStateException extends IllegalStateException {
    public static final int DEFAULT_CODE = 0;

    public TaskStateException(String str, Exception exc) {
        super(str, exc);
    }
}
