/*
 * Launches MainActivity against the per-test server and checks that the main web view ends either
 * on the login page with appID=drabetia or on the initialising page under /m_v3.0/main/.
 */
package net.drabetia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void launchLoadsLoginOrInitPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One idle, with no wait for background work, so either page may be the last one loaded.
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(activity.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.server.url() + "/m_v3.0/main/login.aspx?appID=drabetia")
                || url.equals(server.server.url() + "/m_v3.0/main/앱초기화중.aspx"));
    }
}
