/*
 * Continuation that maps a finished Task to a new value and may throw IOException; TaskForwarder
 * holds one as its function.
 */
package app.tasks2;

import java.io.IOException;

public interface IoFunction {
    Object apply(Task task) throws IOException;
}
