// Stands for the app's account server ("/account/": add, verify, change), which no machine here
// reaches. It speaks UcProcessor's protocol: the request is the Base64 marker "newversion", the
// Base64 key and the XML encrypted under it (CryptoUtils); the reply is a fresh Base64 key and
// the XML encrypted under that. It holds the accounts it was given: 101 adds one (Result 3 when
// the name is taken), 103 checks a name and password (3 no such account, 4 wrong password) or
// signs in a platform account (AccountType and AccountId, added on first sight), 102 changes a
// password. Passwords arrive and are kept in PasswordDigest form.
package stubs.server;

import com.melrelix.easyfinder.crypto.CryptoUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class AccountHandler implements HttpHandler {

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Integer> uids = new HashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Document doc;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            byte[] key = Base64.getDecoder().decode(Arrays.copyOfRange(body, 16, 32));
            byte[] xml = CryptoUtils.decrypt(Arrays.copyOfRange(body, 32, body.length), key);
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        } catch (Exception e) {
            StubServer.send(ex, 400, new byte[0]);
            return;
        }
        String command = text(doc, "Command");
        String username = text(doc, "Username");
        String password = text(doc, "Password");
        int result;
        synchronized (this) {
            if (username == null && text(doc, "AccountId") != null) {
                username = text(doc, "AccountType") + ":" + text(doc, "AccountId");
                password = "";
                if (!passwords.containsKey(username)) {
                    add(username, password);
                }
                result = "103".equals(command) ? 0 : 3;
            } else if ("101".equals(command)) {
                result = passwords.containsKey(username) ? 3 : add(username, password);
            } else if (!passwords.containsKey(username)) {
                result = 3;
            } else if (!passwords.get(username).equals(password)) {
                result = 4;
            } else if ("102".equals(command)) {
                password = text(doc, "NewPassword");
                result = add(username, password);
            } else {
                result = "103".equals(command) ? 0 : 3;
            }
        }
        StringBuilder reply = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Response>\n<Protocol>AL/1.0</Protocol>\n");
        reply.append("<Command>").append(command).append("</Command>\n<Result>").append(result).append("</Result>\n");
        if (result == 0) {
            reply.append("<UID>").append(uids.get(username)).append("</UID>\n<Username>").append(StubServer.escape(username))
                    .append("</Username>\n<Password>").append(password).append("</Password>\n");
        }
        reply.append("</Response>\n");
        try {
            byte[] key = CryptoUtils.generateKey();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(Base64.getEncoder().encode(key));
            out.write(CryptoUtils.encrypt(reply.toString().getBytes(StandardCharsets.UTF_8), key));
            StubServer.send(ex, 200, out.toByteArray());
        } catch (Exception e) {
            StubServer.send(ex, 500, new byte[0]);
        }
    }

    private int add(String username, String password) {
        passwords.put(username, password);
        if (!uids.containsKey(username)) {
            uids.put(username, 1000 + uids.size());
        }
        return 0;
    }

    private static String text(Document doc, String tag) {
        NodeList nodes = doc.getElementsByTagName(tag);
        String value = nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
        return value.length() == 0 ? null : value;
    }
}
