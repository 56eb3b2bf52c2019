/*
 * Runs the app's start twice in one Robolectric process so the second pass sees what the first
 * stored. Each pass builds MainActivity through its lifecycle and settles its background work. It
 * then runs the messaging services that start queued, settles again and prints the last URL the
 * main WebView loaded.
 */
package net.drabetia;

import static org.robolectric.Shadows.shadowOf;

import com.gun0912.tedpermission.provider.TedPermissionProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): Robolectric hosts it against the church web service stand-in. The first
 * start registers the push token; the next start opens the login page with it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void start() {
        // Set up once before the loop, so both starts find the permission library's provider under
        // its authority.
        Robolectric.setupContentProvider(TedPermissionProvider.class, "net.drabetia.mobile.tedpermission.provider");
        for (int run = 1; run <= 2; run++) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Host.settle(1500);
            Host.runStartedMessagingServices();
            Host.settle(500);
            System.out.println("start " + run + ": " + shadowOf(activity.webView).getLastLoadedUrl());
        }
    }
}
