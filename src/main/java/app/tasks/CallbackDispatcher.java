package app.tasks;

import com.google.android.gms.internal.measurement.k3_2;

import java.util.ArrayList;

import m.j_2;

import app.tasks.e_2;
import app.tasks.f_2;

/**
 * Id 0 passes the result to the k3_2 in extra. Any other id treats extra as a key and delivers to
 * every dispatcher waiting under it.
 */
public final class CallbackDispatcher implements x.a_2 {
    public final Object extra;
    public final int taskId;

    public CallbackDispatcher(int taskId, Object extra) {
        this.taskId = taskId;
        this.extra = extra;
    }

    public final void a(Object result) {
        switch (this.taskId) {
            case 0:
                deliver((e_2) result);
                return;
            default:
                deliver((e_2) result);
                return;
        }
    }

    public final void deliver(e_2 result) {
        switch (this.taskId) {
            case 0:
                ((k3_2) this.extra).m(result);
                return;
            default:
                ArrayList pending;
                // The waiting list is taken out of f_2.d while f_2.c is held, so this path reaches
                // each waiter once. A key with no list does nothing.
                synchronized (f_2.c) {
                    j_2 replies = f_2.d;
                    pending = (ArrayList) replies.getOrDefault((String) this.extra, null);
                    if (pending == null) {
                        return;
                    }
                    replies.remove((String) this.extra);
                }
                // Callbacks run outside the lock.
                for (int i = 0; i < pending.size(); i++) {
                    ((CallbackDispatcher) pending.get(i)).a(result);
                }
                return;
        }
    }
}
