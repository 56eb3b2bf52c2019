// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the service Firebase starts
// with a push (MESSAGING_EVENT) or a new token (NEW_TOKEN), each handled on a worker thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Firebase-Messaging-Intent-Handle");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The service stops itself once the last intent it was started with is handled.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        this.worker.execute(() -> {
            try {
                if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
                    // Every MESSAGING_EVENT goes to onMessageReceived here, where Firebase first
                    // checks the message type and sends deleted messages to onDeletedMessages.
                    onMessageReceived(new RemoteMessage(intent.getExtras()));
                } else if (intent != null && "com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
                    onNewToken(intent.getStringExtra("token"));
                }
            } finally {
                stopSelfResult(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        this.worker.shutdown();
        super.onDestroy();
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
