package sources.main;

import java.net.URI;

import server.ApiServer;

/** Starts the stand-in API server once, on the port that the netlib.domain setting (pom) names. */
public final class TestServer {
    private static ApiServer server;

    private TestServer() {
    }

    /**
     * The method is synchronized so that only one server starts. A missing netlib.domain or a
     * failed start ends as IllegalStateException, and the next call tries again.
     */
    public static synchronized ApiServer get() {
        if (server == null) {
            try {
                server = ApiServer.start(URI.create(System.getProperty("netlib.domain")).getPort());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }
}
