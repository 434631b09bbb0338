/*
 * SAX handler that copies an upload reply into the shared ContentValues under the element names:
 * Protocol, Command, UID, Username, Prompt, UploadUrl and MaxPacketSize. Text is buffered from
 * each known start tag to its end tag and trimmed. At endDocument it stores MessageCount, which
 * nothing here increments, so the value is "0". ContactProcessor then checks UploadUrl together
 * with an UploadFileName that this parser never writes.
 */
package com.melrelix.easyfinder.backup.contact.protocol;

import android.content.ContentValues;

import org.xml.sax.Attributes;
import org.xml.sax.ext.DefaultHandler2;

public class UploadReplyParser extends DefaultHandler2 {

	private ContentValues values;
	private int         messageCount = 0;
	
	private StringBuffer text;	
	
	public UploadReplyParser(ContentValues values) {
		super();
		this.values = values;
		this.text = new StringBuffer();
	}
	
	
	@Override
	public void characters(char[] ch, int start, int length) {
        // One element's text can arrive in several chunks, so chunks are appended until the
        // element ends.
        text.append(ch,start,length);		
	}

	@Override
	public void endDocument() {
		values.put("MessageCount", Integer.toString(messageCount));
	}

	@Override
	public void endElement(String uri, String localName, String name) {
		if (localName.equals("Protocol")) {
			values.put("Protocol", text.toString().trim());
			text.setLength(0);
		} else if (localName.equals("Command")) {
			values.put("Command", text.toString().trim());
			text.setLength(0);
		} else if (localName.equals("UID")) {
			values.put("UID", text.toString().trim());
			text.setLength(0);
		} else if (localName.equals("Username")) {
			values.put("Username", text.toString().trim());
			text.setLength(0);
		} else if (localName.equals("Prompt")) {
			values.put("Prompt", text.toString().trim());
			text.setLength(0);
		} else if (localName.equals("UploadUrl")) {
			// Any earlier UploadUrl in the shared values is overwritten by the reply's value.
			values.put("UploadUrl", text.toString().trim());
			text.setLength(0);
		} else if (localName.equals("MaxPacketSize")) {
			values.put("MaxPacketSize", text.toString().trim());
			text.setLength(0);
		}
	}

	@Override
	public void startDocument() {
		
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) {
		if (localName.equals("Protocol")) {
			text.setLength(0);			
		} else if (localName.equals("Command")) {
			text.setLength(0);			
		} else if (localName.equals("UID")) {
			text.setLength(0);			
		} else if (localName.equals("Username")) {
			text.setLength(0);			
		}else if(localName.equals("Prompt")){
			text.setLength(0);			
		}else if(localName.equals("UploadUrl")){
			text.setLength(0);			
		}else if(localName.equals("MaxPacketSize")){
			text.setLength(0);			
		}
	}

}
