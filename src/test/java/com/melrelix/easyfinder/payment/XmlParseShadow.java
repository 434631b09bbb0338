/*
 * Robolectric shadow that hands the static Xml.parse(String, ContentHandler) to the JDK's SAX
 * parser. Each call builds a fresh factory and reader and reads the string through a StringReader.
 * Configuration and I/O failures are wrapped in SAXException, the only checked exception the
 * signature allows.
 */
package com.melrelix.easyfinder.payment;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The phone parses with its native expat, which the test JVM lacks: Xml.parse(String, handler)
 * runs on the JDK's namespace-aware SAX parser here.
 */
@Implements(Xml.class)
public class XmlParseShadow {

    @Implementation
    protected static void parse(String xml, ContentHandler handler) throws SAXException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness makes element callbacks carry namespace URIs and local names,
            // not only qualified names.
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            reader.parse(new InputSource(new StringReader(xml)));
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }
}
