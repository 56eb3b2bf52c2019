// Stand-in for the App Indexing API's Action: the web URL and app URI of a viewed page.
package indexing;

import android.net.Uri;

public final class IndexAction {
    public final Uri webUrl;
    public final Uri appUri;

    private IndexAction(Uri webUrl, Uri appUri) {
        this.webUrl = webUrl;
        this.appUri = appUri;
    }

    public static IndexAction create(Uri webUrl, Uri appUri) {
        return new IndexAction(webUrl, appUri);
    }
}
