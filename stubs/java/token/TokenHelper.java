// Stand-in for Firebase's sender-id lookup (Metadata.getDefaultSenderId), the scope a token is made for.
package token;

import android.content.Context;

public final class TokenHelper {
    /**
     * There is no google-services sender id here, so the app's own package is the token's scope.
     */
    public static String getTokenKey(Context context) {
        return context.getPackageName();
    }
}
