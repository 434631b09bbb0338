// Replacement for the app's report server ("/report"), which no machine here reaches: it mails
// what Smart Finder's anti-lost run sends (ReportProcessor's command-24 XML) to the Email it
// names. Each report becomes one mail file in the folder named by the system property
// "easyfinder.mails" (default "mails"): to the email, with the position in its text and the
// picture, when there is one, attached as a JPEG. A request without an email gets 400.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

public class ReportHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()));
        } catch (Exception e) {
            StubServer.send(ex, 400, new byte[0]);
            return;
        }
        String email = StubServer.text(doc, "Email");
        if (!"24".equals(StubServer.text(doc, "Command")) || email.isEmpty()) {
            StubServer.send(ex, 400, new byte[0]);
            return;
        }
        StringBuilder mail = new StringBuilder("To: " + email + "\r\nSubject: EasyFinder report from "
                + StubServer.text(doc, "Model") + "\r\nMIME-Version: 1.0\r\n"
                + "Content-Type: multipart/mixed; boundary=\"report\"\r\n\r\n--report\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
        if (!StubServer.text(doc, "Latitude").isEmpty()) {
            mail.append("Position: " + StubServer.text(doc, "Latitude") + "," + StubServer.text(doc, "Longitude") + "\r\n");
        }
        if (doc.getElementsByTagName("Picture").getLength() > 0) {
            mail.append("Snapshot attached.\r\n--report\r\nContent-Type: image/jpeg\r\n"
                    + "Content-Transfer-Encoding: base64\r\nContent-Disposition: attachment; filename=\"snapshot.jpg\"\r\n\r\n"
                    + StubServer.text(doc, "Picture") + "\r\n");
        }
        mail.append("--report--\r\n");
        File dir = new File(System.getProperty("easyfinder.mails", "mails"));
        dir.mkdirs();
        Files.write(File.createTempFile("report", ".eml", dir).toPath(), mail.toString().getBytes(StandardCharsets.UTF_8));
        StubServer.send(ex, 200, new byte[0]);
    }
}
