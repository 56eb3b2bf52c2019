/*
 * Starts a ChurchServer before the code it wraps and stops it afterwards. Before that code runs,
 * it sets both church URL system properties to the server's address plus a slash. Any exception
 * thrown while stopping is swallowed.
 */
package net.drabetia;

import org.junit.rules.ExternalResource;

import server.ChurchServer;

/** Runs the church web service stand-in for a test class and points the app's base URLs at it. */
public final class ServerRule extends ExternalResource {
    public ChurchServer server;

    @Override
    protected void before() throws Throwable {
        server = ChurchServer.start();
        System.setProperty("church.server.url", server.url() + "/");
        System.setProperty("church.places.url", server.url() + "/");
    }

    @Override
    protected void after() {
        try {
            server.stop();
        } catch (Exception ignored) {
        }
    }
}
