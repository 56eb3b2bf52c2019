// Stand-in for Firebase Cloud Messaging's RemoteMessage: a push as the messaging service receives
// it, read from the delivering intent's extras.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final String from;
    private final Map<String, String> data = new HashMap<>();

    /**
     * "from" is the sender; the other string extras, save Firebase's own "google." and "gcm."
     * keys, are the data payload.
     */
    public RemoteMessage(Bundle extras) {
        this.from = extras == null ? null : extras.getString("from");
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // Unlike Firebase, "message_type" and "collapse_key" stay in the data map here.
                if (value instanceof String && !key.equals("from") && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                    this.data.put(key, (String) value);
                }
            }
        }
    }

    public final String getFrom() {
        return this.from;
    }

    public final Map<String, String> getData() {
        return this.data;
    }
}
