/*
 * Replacement for the app's servers, which can't be had here: one HTTP server on this machine's
 * loopback address, with a handler per service (each in its own class beside this one). Runs and
 * tests start it and point the app's one server setting (ServerConfig.pointAt) at its address.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.OutputStream;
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
        server.createContext("/report", new ReportHandler());
        server.createContext("/geo", new GeoHandler());
    }

    static void send(HttpExchange ex, int status, byte[] data) throws IOException {
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    /** Answers a GET of the file, honouring a "bytes=first-last" Range; 404 without a file. */
    static void sendRange(HttpExchange ex, byte[] file) throws IOException {
        if (file == null) {
            send(ex, 404, new byte[0]);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.trim().startsWith("bytes=")) {
            send(ex, 200, file);
            return;
        }
        String[] r = range.trim().substring("bytes=".length()).split("-");
        int first = Math.min(Integer.parseInt(r[0].trim()), file.length);
        int last = r.length > 1 && !r[1].trim().isEmpty() ? Math.min(Integer.parseInt(r[1].trim()), file.length - 1)
                : file.length - 1;
        byte[] part = new byte[Math.max(0, last - first + 1)];
        System.arraycopy(file, first, part, 0, part.length);
        ex.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + file.length);
        send(ex, 206, part);
    }

    static String text(Document doc, String tag) {
        NodeList nodes = doc.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
