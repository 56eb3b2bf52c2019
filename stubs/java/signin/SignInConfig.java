// Stand-in for Google Play services' SignInOptions (no sign-in service is rebuilt).
package signin;

public final class SignInConfig {
    public static final SignInConfig DEFAULT = new SignInConfig();

    private SignInConfig() {
    }
}
