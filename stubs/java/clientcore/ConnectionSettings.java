// Stand-in for Google Play services' ClientSettings of an API client.
package clientcore;

import android.accounts.Account;

import java.util.Map;
import java.util.Set;

import signin.SignInConfig;

public final class ConnectionSettings {
    public final Account account;
    public final Set scopes;
    public final Map apiOptions;
    public final String packageName;
    public final String className;
    public final SignInConfig signInOptions;

    public ConnectionSettings(Account account, Set scopes, Map apiOptions, String packageName, String className,
                              SignInConfig signInOptions) {
        this.account = account;
        this.scopes = scopes;
        this.apiOptions = apiOptions;
        this.packageName = packageName;
        this.className = className;
        this.signInOptions = signInOptions;
    }
}
