/*
 * Read-only view of an asynchronous outcome, giving its exception, its result and whether it
 * succeeded; listeners receive it once it finishes.
 */
package app.tasks2;

public abstract class Task {
    public abstract Exception getException();

    public abstract Object getResult();

    public abstract boolean isSuccessful();
}
