// Stand-in for Firebase Cloud Messaging's FirebaseMessaging entry point.
package com.google.firebase.messaging;

import app.tasks2.FcmTask;

import com.google.firebase.iid.FirebaseInstanceId;

import token.TokenHelper;

public final class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Asks for the install's token (made on first use), as FirebaseInstanceId.c does.
     */
    public final FcmTask getToken() {
        FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
        return firebaseInstanceId.c(TokenHelper.getTokenKey(firebaseInstanceId.b));
    }
}
