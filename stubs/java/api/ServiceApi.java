// Stand-in for Google Play services' Api: a named API with its client builder and client key.
package api;

import factories.SharedFactory;

public final class ServiceApi {
    public final String name;
    public final SharedFactory clientBuilder;
    public final Object clientKey = new Object();

    public ServiceApi(String name, SharedFactory clientBuilder) {
        this.name = name;
        this.clientBuilder = clientBuilder;
    }
}
