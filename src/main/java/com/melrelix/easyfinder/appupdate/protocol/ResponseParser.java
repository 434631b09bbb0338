/*
 * SAX handler that copies selected element text from a response into the ContentValues it was
 * given. Each start tag clears the buffer and characters append to it. Each recognised end tag
 * stores the trimmed text under a key named after the tag. Repeated Message elements are numbered
 * Message1, Message2 and so on, and endDocument records their total as MessageCount, which
 * UpdateProcessor.collectMessages uses to read them back.
 */
package com.melrelix.easyfinder.appupdate.protocol;

import android.content.ContentValues;

import com.melrelix.easyfinder.core.LogUtil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

public class ResponseParser extends DefaultHandler2 {
	private StringBuffer buffer;
	private ContentValues content;
	/**
	 * Starts at zero for each parser, so numbering begins at Message1 for each new instance.
	 */
	private int msgCount = 0;

	public ResponseParser(ContentValues content) {
		this.content = content;
		buffer = new StringBuffer();
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String tag,
			Attributes attributes) throws SAXException {
		buffer.setLength(0);
	}

	@Override
	public void characters(char[] characters, int start, int size)
			throws SAXException {
		buffer.append(characters, start, size);
	}

	@Override
	public void endElement(String uri, String localName, String tag)
			throws SAXException {
		if(localName.equals("Protocol")){
			content.put("Protocol", buffer.toString().trim());
		} else if(localName.equals("Command")){
			content.put("Command", buffer.toString().trim());
		} else if(localName.equals("Reason")){
			content.put("Reason", buffer.toString().trim());
		} else if(localName.equals("Balance")){
			content.put("Balance", buffer.toString().trim());
		} else if(localName.equals("UID")){
			content.put("UID", buffer.toString().trim());
		} else if(localName.equals("Service")){
			content.put("Service", buffer.toString().trim());
		} else if(localName.equals("Level")){
			content.put("Level", buffer.toString().trim());
		} else if(localName.equals("Message")){
			// Incremented before use, so the first message is stored as Message1 and the count
			// equals the highest index.
			msgCount++;
			content.put("Message" + msgCount, buffer.toString().trim());
		}
	}

	@Override
	public void endDocument() throws SAXException {
		content.put("MessageCount", Integer.toString(msgCount));
		LogUtil.warn("response", "content:" + content);
	}

}
