// Stand-in for the App Indexing API's view start/end calls: they are only recorded on the client.
package com.google.android.gms.internal.icing;

import client.ApiClientImpl;

import indexing.IndexAction;

public final class g_2 {

    private g_2() {
    }

    /**
     * kind 1 starts the view of the page, 2 ends it.
     */
    public static void b(ApiClientImpl client, IndexAction action, int kind) {
        client.indexCalls.add((kind == 1 ? "start " : "end ") + action.appUri);
    }
}
