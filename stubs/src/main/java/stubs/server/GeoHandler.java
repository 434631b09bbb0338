// Replacement for the geolocation server ("/geo?cell=", ServerConfig.geolocationUrl), which no
// machine here reaches. It takes LocationUtils' form: "cell" is "radio,mcc,mnc,lac,cid" with
// ",lat,lng" when a position is reported, and "ck" the app's CommonUtils.md5ToDigits of it (a
// wrong ck gets 400). A reported position is kept under its cell; the cell-only form is answered
// with {"location":{"lat":…,"lng":…}} from what it keeps, or 404 for a cell it doesn't know.
package stubs.server;

import com.melrelix.easyfinder.common.CommonUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class GeoHandler implements HttpHandler {

    private final Map<String, String[]> positions = new HashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String cell = query.getOrDefault("cell", "");
        String[] f = cell.split(",");
        if ((f.length != 5 && f.length != 7) || !CommonUtils.md5ToDigits(cell).equals(query.get("ck"))) {
            StubServer.send(ex, 400, new byte[0]);
            return;
        }
        String key = String.join(",", f[0], f[1], f[2], f[3], f[4]);
        String[] at;
        synchronized (positions) {
            if (f.length == 7) {
                positions.put(key, new String[] { f[5], f[6] });
            }
            at = positions.get(key);
        }
        if (at == null) {
            StubServer.send(ex, 404, new byte[0]);
            return;
        }
        StubServer.send(ex, 200, ("{\"location\":{\"lat\":" + Double.parseDouble(at[0]) + ",\"lng\":"
                + Double.parseDouble(at[1]) + "}}").getBytes(StandardCharsets.UTF_8));
    }
}
