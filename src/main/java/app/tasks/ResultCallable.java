package app.tasks;

import android.content.Context;

import j.r_2;

import java.util.concurrent.Callable;

import app.tasks.e_2;
import app.tasks.f_2;

/**
 * Every call goes to f_2.a with the stored name, context, params and count. The kind passed in is
 * kept as taskId, but both branches do the same.
 */
public final class ResultCallable implements Callable {
    public final int taskId;
    public final String name;
    public final Context context;
    public final r_2 params;
    public final int count;

    public ResultCallable(String name, Context context, r_2 params, int count, int kind) {
        this.taskId = kind;
        this.name = name;
        this.context = context;
        this.params = params;
        this.count = count;
    }

    public final e_2 load() {
        switch (this.taskId) {
            case 0:
                return f_2.a(this.name, this.context, this.params, this.count);
            default:
                return f_2.a(this.name, this.context, this.params, this.count);
        }
    }

    @Override
    public final Object call() {
        switch (this.taskId) {
            case 0:
                return load();
            default:
                return load();
        }
    }
}
