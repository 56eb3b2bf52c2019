/*
 * Appends to the caller's builder, then debug-logs everything accumulated so far, so repeated
 * calls log growing text.
 */
package androidx.activity;

import android.util.Log;

public final class b_2 {

    /** Appends text to the message and logs it under tag. */
    public static void h(StringBuilder message, String text, String tag) {
        message.append(text);
        Log.d(tag, message.toString());
    }
}
