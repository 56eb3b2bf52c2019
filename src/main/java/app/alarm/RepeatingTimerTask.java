/*
 * Timer task that, on each run, counts the tick and posts an action to the main looper with no
 * delay. Kind 0 posts c_2 code 16 and any other kind posts code 18, each created with this task.
 */
package app.alarm;

import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

public final class RepeatingTimerTask extends TimerTask {
    // Selects which main-thread action each tick posts.
    public final int kind;
    public final ContextWrapper context;
    /**
     * Incremented on the Timer's thread before each post, so the first posted action sees 1.
     */
    public int ticks = 0;

    public RepeatingTimerTask(ContextWrapper wrapper, int i) {
        this.kind = i;
        this.context = wrapper;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.ticks++;
                // A new main-looper Handler is built on every tick; postDelayed with 0 queues the
                // action like a plain post.
                new Handler(Looper.getMainLooper()).postDelayed(new androidx.activity.c_2(16, this), 0L);
                return;
            default:
                this.ticks++;
                new Handler(Looper.getMainLooper()).postDelayed(new androidx.activity.c_2(18, this), 0L);
                return;
        }
    }
}
