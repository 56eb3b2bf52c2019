// Stand-in for Google Play services' sign-in API constants (no sign-in service is rebuilt).
package signin;

import api.ServiceApi;

import builders.SignInClientBuilder;

public final class SignInApis {
    public static final SignInClientBuilder clientBuilder = new SignInClientBuilder();
    public static final ServiceApi api = new ServiceApi("SignIn.API", clientBuilder);

    private SignInApis() {
    }
}
