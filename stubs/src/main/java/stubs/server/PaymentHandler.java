/*
 * Replacement for the app's payment server ("/app/{command}"), which can't be had here. Billing is
 * not rebuilt: it reads the app's DataCodec-wrapped XML request and answers as the server of a
 * free user. An upgrade (command 9) offers two SMS charges on the multi-charge screen, a chosen
 * charge (command 10) is sent as an SMS charge, and every other command, the charge-result check
 * (15) included, answers that the user is not a member.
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
            reply = DataCodec.encode(answer(StubServer.text(request, "Command"), StubServer.text(request, "SelectedCharges")));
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


    static String answer(String command, String selectedCharge) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response>");
        if (command.equals("9")) {
            xml.append("<Command>21</Command>")
                    .append("<Prompt>Become a member to use every feature.</Prompt>")
                    .append("<NextStepCmd-YES>10</NextStepCmd-YES><NextStepCmd-NO>0</NextStepCmd-NO>")
                    .append("<Option id=\"M1\">1 month\n$1.99</Option>")
                    .append("<Option id=\"M12\">12 months\n$14.99</Option>")
                    .append("<FreeTitle>Free</FreeTitle><MemTitle>Member</MemTitle>")
                    .append("<Feature name=\"Remote lock\" commonUser=\"Y\" member=\"Y\"/>")
                    .append("<Feature name=\"Wipe data\" commonUser=\"N\" member=\"Y\"/>");
        } else if (command.equals("10")) {
            xml.append("<Command>10</Command><OperationType>21</OperationType>")
                    .append("<SmsCharge chargeId=\"").append(selectedCharge).append("\">")
                    .append("<Prompt>An SMS will be sent to pay for the membership.</Prompt>")
                    .append("<Number>12345</Number><Content>EF ").append(selectedCharge).append("</Content>")
                    .append("<Count>1</Count></SmsCharge>");
        } else {
            xml.append("<Command>").append(command).append("</Command>");
        }
        xml.append("<MemberInfo isMember=\"N\"/></Response>");
        return xml.toString();
    }
}
