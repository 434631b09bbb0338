/*
 * Builds an XML document as text in one StringBuilder, appending a declaration, tags and text
 * elements in the order callers make the calls, then returns it from getXml. Nothing checks
 * nesting, so the caller must close each startTag with an endTag of the same name, innermost
 * first. Element text and attribute values pass through escape, but tag and attribute names are
 * written as given.
 */
package com.melrelix.easyfinder.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds the XML text of a protocol request: a declaration, nested tags and text elements whose
 * values are escaped.
 */
public class XmlWriter
{
    private final StringBuilder xml = new StringBuilder();

    /**
     * The encoding name only goes into the declaration, and the builder holds plain Java
     * characters.
     */
    public void startDocument(String encoding)
    {
        xml.append("<?xml version=\"1.0\" encoding=\"").append(encoding).append("\"?>");
    }

    /**
     * Appends nothing; getXml returns whatever has been appended so far.
     */
    public void endDocument()
    {
    }

    public void startTag(String name)
    {
        xml.append('<').append(name).append('>');
    }

    public void startTagWithAttributes(String name, Map<String, String> attributes)
    {
        xml.append('<').append(name);
        appendAttributes(attributes);
        xml.append('>');
    }

    public void endTag(String name)
    {
        xml.append("</").append(name).append('>');
    }

    /**
     * A null value gives an empty element, e.g. writeElement("a", null) appends "<a></a>".
     */
    public void writeElement(String name, String value)
    {
        startTag(name);
        xml.append(escape(value));
        endTag(name);
    }

    public void writeElementWithAttributes(String name, String value, Map<String, String> attributes)
    {
        startTagWithAttributes(name, attributes);
        xml.append(escape(value));
        endTag(name);
    }

    /** URL-encodes a free-form value (a referrer, signed data, a log) before it is written. */
    public String encodeValue(String value)
    {
        try
        {
            // Spaces become "+" and reserved characters become percent escapes, e.g. "a b&c"
            // becomes "a+b%26c".
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is a charset every Java platform must support, so this branch returns the raw
            // value.
            return value;
        }
    }

    public String getXml()
    {
        return xml.toString();
    }

    private void appendAttributes(Map<String, String> attributes)
    {
        if (attributes == null)
        {
            return;
        }
        for (Map.Entry<String, String> entry : attributes.entrySet())
        {
            // Attributes appear in the map's iteration order, each value inside double quotes.
            xml.append(' ').append(entry.getKey()).append("=\"").append(escape(entry.getValue())).append('"');
        }
    }

    private static String escape(String value)
    {
        if (value == null)
        {
            return "";
        }
        // "&" is replaced first so the ampersands of the entities added next are not escaped
        // again, e.g. "a<b" becomes "a&lt;b", not "a&amp;lt;b".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
