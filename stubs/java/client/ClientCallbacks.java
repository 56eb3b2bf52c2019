// Stand-in for Google Play services' per-API connection callbacks of an API client.
package client;

import api.ServiceApi;

public final class ClientCallbacks {
    public final ServiceApi api;
    public final boolean optional;

    public ClientCallbacks(ServiceApi api, boolean optional) {
        this.api = api;
        this.optional = optional;
    }
}
