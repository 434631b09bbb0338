// Stands for the contacts backup server ("/pb"), which no machine here reaches: it speaks the
// protocol of backup.contact.protocol (Base64 XML requests, command 901 upload, 902 download, 909
// error replies), keeps each account's uploaded file and hands it back on restore.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.io.IOException;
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
                StubServer.send(ex, 404, new byte[0]);
            } else if ("POST".equals(ex.getRequestMethod())) {
                files.put(user, body);
                StubServer.send(ex, 200, new byte[0]);
            } else {
                StubServer.sendRange(ex, files.get(user));
            }
            return;
        }
        String reply;
        try {
            reply = command(ex, body);
        } catch (Exception e) {
            reply = error(BAD_REQUEST, String.valueOf(e.getMessage()));
        }
        StubServer.send(ex, 200, Base64.getEncoder().encode(reply.getBytes(StandardCharsets.UTF_8)));
    }

    private String command(HttpExchange ex, byte[] body) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(Base64.getMimeDecoder().decode(body)));
        String command = StubServer.text(doc, "Command");
        String user = StubServer.text(doc, "Username");
        String password = StubServer.text(doc, "Password");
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
            return "<Reply><Protocol>1.0.0</Protocol><Command>901</Command><Username>" + StubServer.escape(user)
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
                + StubServer.escape(message) + "</ErrorMsg></Reply>";
    }

}
