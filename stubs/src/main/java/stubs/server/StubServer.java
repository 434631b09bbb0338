/*
 * Replacement for the app's servers, which can't be had here: one HTTP server on this machine's
 * loopback address, with a handler per service (each in its own class beside this one). Runs and
 * tests start it and point the app's one server setting (ServerConfig.pointAt) at its address.
 */
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class StubServer {

    private static HttpServer server;

    /** Starts the server on the port (0: one the system picks) and returns its base address. */
    public static synchronized String start(int port) throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        register(server);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** One line a service: its path and its handler. */
    private static void register(HttpServer server) {
        server.createContext("/ups", new UpdateHandler());
        server.createContext("/pb", new BackupHandler());
        server.createContext("/account/", new AccountHandler());
        server.createContext("/oauth/", new OAuthHandler());
        server.createContext("/app/", new PaymentHandler());
    }
}
