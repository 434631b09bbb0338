// Stands for the contacts backup server ("/pb"), which no machine here reaches: it speaks the
// protocol of backup.contact.protocol (Base64 XML requests, command 901 upload, 902 download, 909
// error replies), keeps each account's uploaded file and hands it back on restore.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

public class BackupHandler implements HttpHandler {
    /** Error code of a wrong password, on which the app asks to sign in again. */
    static final int WRONG_PASSWORD = 102;
    static final int NO_BACKUP = 104;
    static final int BAD_REQUEST = 101;

    /** An account's password is the one of its first request. */
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** Transfer addresses handed out: token to account. */
    private final Map<String, String> tokens = new HashMap<String, String>();

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/pb/file/")) {
            String user = tokens.get(path.substring("/pb/file/".length()));
            if (user == null) {
                send(ex, 404, new byte[0]);
            } else if ("POST".equals(ex.getRequestMethod())) {
                files.put(user, body);
                send(ex, 200, new byte[0]);
            } else {
                sendRange(ex, files.get(user));
            }
            return;
        }
        String reply;
        try {
            reply = command(ex, body);
        } catch (Exception e) {
            reply = error(BAD_REQUEST, String.valueOf(e.getMessage()));
        }
        send(ex, 200, Base64.getEncoder().encode(reply.getBytes(StandardCharsets.UTF_8)));
    }

    private String command(HttpExchange ex, byte[] body) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(Base64.getMimeDecoder().decode(body)));
        String command = text(doc, "Command");
        String user = text(doc, "Username");
        String password = text(doc, "Password");
        if (user.isEmpty()) {
            return error(BAD_REQUEST, "No account");
        }
        if (!passwords.containsKey(user)) {
            passwords.put(user, password);
        } else if (!passwords.get(user).equals(password)) {
            return error(WRONG_PASSWORD, "Wrong password");
        }
        String token = UUID.randomUUID().toString();
        String url = "http://" + ex.getRequestHeaders().getFirst("Host") + "/pb/file/" + token;
        if ("901".equals(command)) {
            tokens.put(token, user);
            return "<Reply><Protocol>1.0.0</Protocol><Command>901</Command><Username>" + escape(user)
                    + "</Username><UploadUrl>" + url + "</UploadUrl></Reply>";
        } else if ("902".equals(command)) {
            byte[] file = files.get(user);
            if (file == null) {
                return error(NO_BACKUP, "No backup for this account");
            }
            tokens.put(token, user);
            return "<Reply><Protocol>1.0.0</Protocol><Command>902</Command><DownloadUrl fileLength=\"" + file.length
                    + "\">" + url + "</DownloadUrl></Reply>";
        }
        return error(BAD_REQUEST, "Unknown command " + command);
    }

    private static String error(int code, String message) {
        return "<Reply><Protocol>1.0.0</Protocol><Command>909</Command><ErrorCode>" + code + "</ErrorCode><ErrorMsg>"
                + escape(message) + "</ErrorMsg></Reply>";
    }

    /** Answers a GET, honouring a "bytes=first-last" Range. */
    private static void sendRange(HttpExchange ex, byte[] file) throws IOException {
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
        int first = Integer.parseInt(r[0].trim());
        int last = r.length > 1 && !r[1].trim().isEmpty() ? Math.min(Integer.parseInt(r[1].trim()), file.length - 1)
                : file.length - 1;
        byte[] part = new byte[Math.max(0, last - first + 1)];
        System.arraycopy(file, first, part, 0, part.length);
        ex.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + file.length);
        send(ex, 206, part);
    }

    private static void send(HttpExchange ex, int status, byte[] data) throws IOException {
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    private static String text(Document doc, String tag) {
        NodeList nodes = doc.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
