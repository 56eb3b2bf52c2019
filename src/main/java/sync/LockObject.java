package sync;

/**
 * Monitor a task and its forwarding registrations synchronize on; it has no state of its own.
 */
public final class LockObject {
}
