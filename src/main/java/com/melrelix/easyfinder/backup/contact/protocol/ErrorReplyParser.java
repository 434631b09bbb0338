/*
 * SAX handler for error replies. It writes Protocol, Command and ErrorCode text into the shared
 * ContentValues and numbers each ErrorMsg as Message1, Message2, and so on. ContactProcessor then
 * reads ErrorCode and Message1. At endDocument the number of ErrorMsg elements seen is stored as
 * MessageCount.
 */
package com.melrelix.easyfinder.backup.contact.protocol;

import android.content.ContentValues;

import org.xml.sax.Attributes;
import org.xml.sax.ext.DefaultHandler2;

public class ErrorReplyParser extends DefaultHandler2
{

    private ContentValues values;
    private int messageCount;
    private StringBuffer text;

    public ErrorReplyParser(ContentValues values)
    {
        messageCount = 0;
        this.values = values;
        text = new StringBuffer();
    }

    public void characters(char[] ch, int start, int length)
    {
        text.append(ch, start, length);
    }

    public void endDocument()
    {
        values.put("MessageCount", Integer.toString(messageCount));
    }

    public void endElement(String uri, String localName, String name)
    {
        if(localName.equals("Protocol"))
        {
            values.put("Protocol", text.toString().trim());
            text.setLength(0);
        } else
        if(localName.equals("Command"))
        {
            values.put("Command", text.toString().trim());
            text.setLength(0);
        } else
        if(localName.equals("ErrorCode"))
        {
            values.put("ErrorCode", text.toString().trim());
            text.setLength(0);
        } else
        if(localName.equals("ErrorMsg"))
        {
            // The counter is incremented before use, so numbering starts at 1. Two ErrorMsg
            // elements give Message1, Message2 and MessageCount "2"; none gives MessageCount "0"
            // and no Message1.
            messageCount = 1 + messageCount;
            values.put("Message" + messageCount, text.toString().trim());
            text.setLength(0);
        }
    }

    public void startDocument()
    {
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        // The Reply root carries no text of its own, so it is skipped without clearing the buffer.
        if(localName.equals("Reply"))
            return;
        if(localName.equals("Protocol"))
            text.setLength(0);
        else
        if(localName.equals("Command"))
            text.setLength(0);
        else
        if(localName.equals("ErrorMsg"))
            text.setLength(0);
        else
        if(localName.equals("ErrorCode"))
            text.setLength(0);
    }
}
