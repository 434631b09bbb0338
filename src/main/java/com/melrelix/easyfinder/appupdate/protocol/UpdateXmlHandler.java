/*
 * SAX handler that fills the given ContentValues from an update reply. Start tags store
 * attributes: version from Module, necessary from UpdateInfo, display from SystemMessages, and
 * type, length, name, src, dst and action from File. End tags store the trimmed text of the listed
 * elements under the tag name, and the first Message becomes Prompt. The buffer is cleared at each
 * start tag, so only text since the latest start tag is kept. UpdateProcessor reads type, length,
 * name, src and Prompt from the result.
 */
package com.melrelix.easyfinder.appupdate.protocol;

import android.content.ContentValues;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

public class UpdateXmlHandler extends DefaultHandler2 {
	private StringBuffer buffer;
	private ContentValues values;

	public UpdateXmlHandler(ContentValues values) {
		this.values = values;
		buffer = new StringBuffer();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		buffer.setLength(0);
		if(localName.equals("Module")){
			// Each Module overwrites version, so the last one in the document wins.
			values.put("version", attributes.getValue("version"));
		} else if(localName.equals("UpdateInfo")){
			values.put("necessary", attributes.getValue("necessary"));
		} else if(localName.equals("File")){
			// An absent attribute stores null under its key.
			values.put("type", attributes.getValue("type"));
			values.put("length", attributes.getValue("length"));
			values.put("name", attributes.getValue("name"));
			values.put("src", attributes.getValue("src"));
			values.put("dst", attributes.getValue("dst"));
			values.put("action", attributes.getValue("action"));
		} else if(localName.equals("SystemMessages")){
			values.put("display", attributes.getValue("display"));
		} else if(localName.equals("Message")){
		}
	}
	@Override
	public void startDocument() throws SAXException {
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
			values.put("Protocol", buffer.toString().trim());
		} else if(localName.equals("Command")){
			values.put("Command", buffer.toString().trim());
		} else if(localName.equals("Blance")){
			values.put("Blance", buffer.toString().trim());
		} else if(localName.equals("UID")){
			values.put("UID", buffer.toString().trim());
		} else if(localName.equals("Service")){
			values.put("Service", buffer.toString().trim());
		} else if(localName.equals("NextConnectTime")){
			values.put("NextConnectTime", buffer.toString().trim());
		} else if(localName.equals("Level")){
			values.put("Level", buffer.toString().trim());
		} else if(localName.equals("Message")){
			// Only the first Message becomes Prompt, and none does if values already held a Prompt
			// before parsing.
			if(!values.containsKey("Prompt")){
				values.put("Prompt", buffer.toString().trim());
			}
		} else if (localName.equals("mt")) {
			values.put("mt", buffer.toString().trim());
		} else if (localName.equals("st")) {
			values.put("st", buffer.toString().trim());
		} else if (localName.equals("content")) {
			values.put("content", buffer.toString().trim());
		}
		
	}

	@Override
	public void endDocument() throws SAXException {
	}

}
