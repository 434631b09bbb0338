/*
 * Stand-in for the app's payment server ("/app/{command}"), which can't be had here. Billing is
 * not rebuilt: it reads the app's DataCodec-wrapped XML request and answers as the server of a
 * free user. An upgrade (command 9) offers one charge per kind that the app handles (SMS, SMS
 * register, WAP, web, Zong, in-app billing) on the multi-charge screen; a chosen charge (command
 * 10) is answered with that kind's operation type and fields. The WAP, web and Zong addresses
 * point at this server ("/app/pay/{kind}"), whose plain page charges nothing; in-app billing goes
 * to the market stand-in, which answers unpaid. Every other command, the charge-result check (15)
 * included, answers that the user is not a member: no charge makes the user one.
 */
package stubs.server;

import com.melrelix.easyfinder.codec.DataCodec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class PaymentHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            StubServer.send(exchange, 200, "<html><body>Payment stand-in: nothing is charged.</body></html>".getBytes("UTF-8"));
            return;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) {
            body.write(buffer, 0, read);
        }
        byte[] reply;
        try {
            Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(DataCodec.decode(body.toByteArray()).getBytes("UTF-8")));
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = exchange.getLocalAddress().getHostString() + ":" + exchange.getLocalAddress().getPort();
            }
            reply = DataCodec.encode(answer(StubServer.text(request, "Command"), StubServer.text(request, "SelectedCharges"),
                    "http://" + host + "/app/pay/"));
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }


    /** The offered kinds: the option's id and its label. */
    private static final String[][] KINDS = { { "SMS", "By SMS\n$1.99" }, { "REG", "SMS register\n$1.99" },
            { "WAP", "By WAP\n$1.99" }, { "WEB", "On the web\n$1.99" }, { "ZONG", "Through Zong\n$1.99" },
            { "INAPP", "In-app billing\n$1.99" } };

    static String answer(String command, String selectedCharge, String pages) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response>");
        if (command.equals("9")) {
            xml.append("<Command>21</Command>")
                    .append("<Prompt>Become a member to use every feature.</Prompt>")
                    .append("<NextStepCmd-YES>10</NextStepCmd-YES><NextStepCmd-NO>0</NextStepCmd-NO>");
            for (String[] kind : KINDS) {
                xml.append("<Option id=\"").append(kind[0]).append("\">").append(kind[1]).append("</Option>");
            }
            xml.append("<FreeTitle>Free</FreeTitle><MemTitle>Member</MemTitle>")
                    .append("<Feature name=\"Remote lock\" commonUser=\"Y\" member=\"Y\"/>")
                    .append("<Feature name=\"Wipe data\" commonUser=\"N\" member=\"Y\"/>");
        } else if (command.equals("10")) {
            xml.append("<Command>10</Command>").append(charge(StubServer.escape(selectedCharge), pages));
        } else {
            xml.append("<Command>").append(command).append("</Command>");
        }
        xml.append("<MemberInfo isMember=\"N\"/></Response>");
        return xml.toString();
    }

    /** The chosen kind's operation type and the fields its payment service reads. */
    private static String charge(String id, String pages) {
        if (id.equals("WAP")) {
            // the page never carries the success sign: the fetch reports the charge failed
            return "<OperationType>22</OperationType><WapCharge chargeId=\"WAP\">"
                    + "<Prompt>The membership will be paid through your carrier's page.</Prompt>"
                    + "<URL>" + pages + id + "</URL><Count>1</Count><Internal>30</Internal><SuccessSign>charged: OK</SuccessSign></WapCharge>";
        } else if (id.equals("WEB")) {
            return "<OperationType>51</OperationType><PaymentCentreUrl openType=\"1\">" + pages + id + "</PaymentCentreUrl>";
        } else if (id.equals("ZONG")) {
            return "<OperationType>81</OperationType><ZongWapCharge chargeId=\"ZONG\"><PaymentUrl>" + pages + id
                    + "</PaymentUrl><Currency>USD</Currency></ZongWapCharge>";
        } else if (id.equals("INAPP")) {
            return "<OperationType>90</OperationType><GoogleInApp chargeId=\"SUBS_month\"/>";
        }
        // SMS, or the SMS register (operation type 11), which asks before it sends
        return "<OperationType>" + (id.equals("REG") ? "11" : "21") + "</OperationType><SmsCharge chargeId=\"" + id + "\">"
                + "<Prompt>An SMS will be sent to pay for the membership.</Prompt>"
                + "<Number>12345</Number><Content>EF " + id + "</Content><Count>1</Count></SmsCharge>";
    }
}
