// Stand-in for the App Indexing API's Api constant.
package indexing;

import api.ServiceApi;

import factories.SharedFactory;

public final class IndexApis {
    public static final ServiceApi api = new ServiceApi("AppIndex.API", new SharedFactory());

    private IndexApis() {
    }
}
