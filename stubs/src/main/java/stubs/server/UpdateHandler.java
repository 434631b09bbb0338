// Stands for the app update server ("/ups"), which no machine here reaches. It serves what its
// folder holds (system property "easyfinder.updates"): a file "version" with a build number, one
// ".apk" file and, for a forced update, a file "forced". A command-6 request whose module 2 (the
// app's own build) is older gets the file's size and address (type 9), or, when the folder holds a
// file "link", the address written in it to open in the browser (type 10), with a notification
// title (the served build) and text (the address); else the reply says it is up to date.
// GET "/ups/<name>" hands out the file, honouring a Range.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

public class UpdateHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange ex) throws IOException {
        File dir = new File(System.getProperty("easyfinder.updates", "updates"));
        File apk = null;
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().endsWith(".apk")) {
                apk = files[i];
            }
        }
        String path = ex.getRequestURI().getPath();
        if ("GET".equals(ex.getRequestMethod())) {
            if (apk == null || !path.equals("/ups/" + apk.getName())) {
                StubServer.send(ex, 404, new byte[0]);
            } else {
                StubServer.sendRange(ex, Files.readAllBytes(apk.toPath()));
            }
            return;
        }
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()));
            if (!"6".equals(StubServer.text(doc, "Command"))) {
                StubServer.send(ex, 400, new byte[0]);
                return;
            }
            long have = -1;
            NodeList modules = doc.getElementsByTagName("Module");
            for (int i = 0; i < modules.getLength(); i++) {
                Element m = (Element) modules.item(i);
                if ("2".equals(m.getAttribute("id"))) {
                    have = Long.parseLong(m.getAttribute("version"));
                }
            }
            File versionFile = new File(dir, "version");
            long served = versionFile.exists()
                    ? Long.parseLong(new String(Files.readAllBytes(versionFile.toPath()), StandardCharsets.UTF_8).trim()) : -1;
            String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Response>\n<Protocol>"
                    + StubServer.text(doc, "Protocol") + "</Protocol>\n";
            String reply;
            if (apk != null && served > have) {
                File link = new File(dir, "link");
                String src = link.exists() ? new String(Files.readAllBytes(link.toPath()), StandardCharsets.UTF_8).trim()
                        : "http://" + ex.getRequestHeaders().getFirst("Host") + "/ups/" + apk.getName();
                // An empty Message lets the app word the prompt itself, with the size.
                reply = head + "<Command>6</Command>\n<UpdateInfo necessary=\""
                        + (new File(dir, "forced").exists() ? 11 : 12) + "\">\n<Module id=\"2\" version=\"" + served
                        + "\"/>\n<Message>\n</Message>\n<File type=\"" + (link.exists() ? 10 : 9) + "\" length=\""
                        + apk.length() + "\" name=\"" + apk.getName() + "\" src=\"" + src + "\"/>\n"
                        + (link.exists() ? "<mt>Build " + served + " is out</mt>\n<st>" + src + "</st>\n" : "")
                        + "</UpdateInfo>\n</Response>\n";
            } else {
                reply = head + "<Command>1</Command>\n<Message>Build " + have + " is the latest.</Message>\n</Response>\n";
            }
            StubServer.send(ex, 200, reply.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            StubServer.send(ex, 400, new byte[0]);
        }
    }

}
