/*
 * SAX handler that pulls only the Command element's text out of a server reply. ContactProcessor
 * runs it first to choose which reply-specific parser to use next. Text is buffered across
 * characters() calls and cleared at every Command or Protocol boundary.
 */
package com.melrelix.easyfinder.backup.contact.protocol;

import android.text.TextUtils;

import org.xml.sax.Attributes;
import org.xml.sax.ext.DefaultHandler2;

public class CommandParser extends DefaultHandler2 {

	private StringBuffer text = new StringBuffer();

	private String command;

	/**
	 * Returns the last Command text as an int. It returns 0 when no Command was seen, when the
	 * text was empty, or when it wasn't numeric; for example, "abc" prints the exception and
	 * yields 0.
	 */
	public int getCommand() {
		int commandValue = 0;
		try {
			if (!TextUtils.isEmpty(command)) {
				commandValue = Integer.valueOf(command);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return commandValue;
	}

	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	public void endDocument() {

	}

	public void endElement(String uri, String localName, String name) {
		if (localName.equals("Command")) {
			command = text.toString().trim();
			// The buffer is cleared after each capture so later text doesn't run into the next
			// element.
			text.setLength(0);
		} else if (localName.equals("Protocol")) {
			text.setLength(0);
		}
	}

	public void startDocument() {
	}

	public void startElement(String uri, String localName, String qName,
			Attributes atts) {
		if (localName.equals("Command")) {
			text.setLength(0);
		} else if (localName.equals("Protocol")) {
			text.setLength(0);
		}
	}

}
