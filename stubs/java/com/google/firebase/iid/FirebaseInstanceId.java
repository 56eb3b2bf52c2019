// Stand-in for Firebase Instance ID's FirebaseInstanceId: hands out the install's FCM token. The
// Firebase server is not reachable, so the token is made locally, once per install and scope, and
// kept in SharedPreferences.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import app.tasks2.FcmTask;
import app.tasks2.Tasks;

import java.util.List;
import java.util.UUID;

public final class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    // The application context, as Firebase finds it at process start.
    public final Context b;

    private FirebaseInstanceId(Context context) {
        this.b = context;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            // Built from the current application, where Firebase needs an initialized FirebaseApp
            // and throws without one.
            instance = new FirebaseInstanceId(ActivityThread.currentApplication());
        }
        return instance;
    }

    /**
     * The token for the scope key, as the result (a String) of a task completed on the background
     * executor.
     */
    public final FcmTask c(String key) {
        FcmTask task = new FcmTask();
        Tasks.backgroundExecutor.execute(() -> {
            try {
                task.setResult(token(key));
            } catch (RuntimeException e) {
                task.setException(e);
            }
        });
        return task;
    }

    /**
     * A token made here is also handed to the app's messaging service as NEW_TOKEN, as Firebase
     * does when it issues one.
     */
    private synchronized String token(String key) {
        SharedPreferences prefs = this.b.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        // Keyed by scope, so a second call with the same key returns the stored token and sends no
        // NEW_TOKEN.
        String token = prefs.getString("token|" + key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token|" + key, token).commit();
            Intent query = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(this.b.getPackageName());
            List<ResolveInfo> services = this.b.getPackageManager().queryIntentServices(query, 0);
            if (!services.isEmpty()) {
                Intent newToken = new Intent("com.google.firebase.messaging.NEW_TOKEN")
                    .setClassName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name)
                    .putExtra("token", token);
                this.b.startService(newToken);
            }
        }
        return token;
    }
}
