/*
 * Base class for tests that use the test server. One ComicsServer runs for the whole class. Before
 * each test, TestKeys.install resets app state and the request count is taken, so requests(part)
 * sees only this test's requests. A subclass's @Before methods run after startAfresh.
 */
package com.peltario.comicsisland.tv.support;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import stubserver.ComicsServer;

/**
 * A test class against the server stand-in: the server runs for the whole class, and each test
 * starts afresh (TestKeys.install) and counts the server's requests from its own start.
 */
public abstract class ServerTest {

    protected static ComicsServer server;

    /** The number of requests the server had had when the test began. */
    protected int before;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void startAfresh() throws Exception {
        TestKeys.install();
        // The server's request list only grows during the class, so an index into it marks where
        // this test starts.
        before = server.requests().size();
    }

    /** This test's requests whose line contains part. */
    protected List<String> requests(String part) {
        List<String> all = server.requests();
        // With 40 requests at the start and 43 now, subList keeps the last 3 and the filter keeps
        // those containing part.
        return all.subList(before, all.size()).stream().filter(r -> r.contains(part)).collect(Collectors.toList());
    }
}
