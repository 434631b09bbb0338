package com.melrelix.easyfinder.backup.contact.protocol;

import android.content.ContentValues;

import org.xml.sax.Attributes;
import org.xml.sax.ext.DefaultHandler2;

public class ErrorReplyParser extends DefaultHandler2
{

    private ContentValues values;
    private int messageCount;
    private StringBuffer text;

    public ErrorReplyParser(ContentValues contentvalues)
    {
        messageCount = 0;
        values = contentvalues;
        text = new StringBuffer();
    }

    public void characters(char ac[], int i, int j)
    {
        text.append(ac, i, j);
    }

    public void endDocument()
    {
        values.put("MessageCount", Integer.toString(messageCount));
    }

    public void endElement(String s, String s1, String s2)
    {
        if(s1.equals("Protocol"))
        {
            values.put("Protocol", text.toString().trim());
            text.setLength(0);
        } else
        if(s1.equals("Command"))
        {
            values.put("Command", text.toString().trim());
            text.setLength(0);
        } else
        if(s1.equals("ErrorCode"))
        {
            values.put("ErrorCode", text.toString().trim());
            text.setLength(0);
        } else
        if(s1.equals("ErrorMsg"))
        {
            messageCount = 1 + messageCount;
            values.put((new StringBuilder()).append("Message").append(messageCount).toString(), text.toString().trim());
            text.setLength(0);
        }
    }

    public void startDocument()
    {
    }

    public void startElement(String s, String s1, String s2, Attributes attributes)
    {
        if(s1.equals("Reply"))
            return;
        if(s1.equals("Protocol"))
            text.setLength(0);
        else
        if(s1.equals("Command"))
            text.setLength(0);
        else
        if(s1.equals("ErrorMsg"))
            text.setLength(0);
        else
        if(s1.equals("ErrorCode"))
            text.setLength(0);
    }
}
