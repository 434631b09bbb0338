// Stands for the sign-in services of Twitter (OAuth 1.0a through twitter4j, whose addresses the
// run points here) and Google (the profile of an access token), which no machine here reaches.
// GET /oauth/authorize?user=NAME is the user signing in as NAME: with an oauth_token it answers
// the PIN that /oauth/access_token takes for NAME; without one it answers an access token for
// NAME, which /oauth/userinfo turns into NAME's profile. Signatures are not checked.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class OAuthHandler implements HttpHandler {

    private final Map<String, String> users = new HashMap<>();
    private final Map<String, Integer> ids = new HashMap<>();

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = parse(ex.getRequestURI().getRawQuery(), "&");
        params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "&"));
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null) {
            params.putAll(parse(auth.replaceFirst("^OAuth ", "").replace("\"", ""), ",\\s*"));
        }
        String user = params.get("user");
        String reply = null;
        if (path.endsWith("/request_token")) {
            reply = "oauth_token=" + UUID.randomUUID() + "&oauth_token_secret=" + UUID.randomUUID()
                    + "&oauth_callback_confirmed=true";
        } else if (path.endsWith("/authorize") && user != null) {
            reply = params.containsKey("oauth_token") ? String.valueOf(100000 + id(user)) : UUID.randomUUID().toString();
            users.put(reply, user);
        } else if (path.endsWith("/access_token") && users.containsKey(params.get("oauth_verifier"))) {
            user = users.remove(params.get("oauth_verifier"));
            reply = "oauth_token=" + id(user) + "-" + UUID.randomUUID() + "&oauth_token_secret=" + UUID.randomUUID()
                    + "&user_id=" + id(user) + "&screen_name=" + user;
        } else if (path.endsWith("/userinfo") && users.containsKey(params.get("access_token"))) {
            user = users.get(params.get("access_token"));
            reply = "{\"id\":\"" + id(user) + "\",\"name\":\"" + user.split("@")[0] + "\",\"email\":\"" + user + "\"}";
        }
        byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(reply == null ? 401 : 200, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private int id(String user) {
        if (!ids.containsKey(user)) {
            ids.put(user, 2000 + ids.size());
        }
        return ids.get(user);
    }

    private static Map<String, String> parse(String query, String separator) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split(separator)) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
