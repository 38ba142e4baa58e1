/*
 * Keeps one ComicsServer on port 80 for the JVM. start returns the running server if there is one,
 * and stop shuts it down and clears it so that a later start makes a new one. Both are
 * synchronized on the class.
 */
package com.peltario.comicsisland.tv.support;

import java.io.IOException;

import stubserver.ComicsServer;

/** The comics server stand-in on port 80, where stubs/hosts sends the app's hosts. */
public final class StubServer {

    private static ComicsServer server;

    public static synchronized ComicsServer start() throws IOException {
        if (server == null) {
            server = ComicsServer.start(80);
        }
        return server;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
