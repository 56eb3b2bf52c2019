/*
 * Copies the token string that a finished task yields onto the activity of the WebViewAsyncTask
 * held in b, then logs the stored value.
 */
package androidx.fragment.app;

import android.util.Log;

import app.alarm.WebViewAsyncTask;
import app.tasks2.Task;
import app.tasks2.TaskListener;

/**
 * Holds its receiver in b. As a TaskListener the receiver is a WebViewAsyncTask, and the FCM token
 * the task yields becomes its activity's regId; CallStateCallback only reads b.
 */
public final class j_2 implements TaskListener {
    public final Object b;

    public j_2(Object b) {
        this.b = b;
    }

    /**
     * A failed or canceled token request is only logged, and regId keeps its value.
     */
    @Override
    public final void onComplete(Task task) {
        if (!task.isSuccessful()) {
            Log.w("getInstanceId", "getInstanceId failed", task.getException());
            return;
        }
        ((WebViewAsyncTask) this.b).activity.regId = (String) task.getResult();
        Log.v("getInstanceId", "_regId : " + ((WebViewAsyncTask) this.b).activity.regId);
    }
}
