// Stand-in for Google Play services' sign-in client builder (no sign-in service is rebuilt).
package builders;

import factories.SharedFactory;

public final class SignInClientBuilder extends SharedFactory {
}
