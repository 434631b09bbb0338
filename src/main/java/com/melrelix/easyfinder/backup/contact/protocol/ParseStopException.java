/*
 * SAXException subtype that ContactProcessor.handleResponse treats as a normal end of parsing
 * rather than an error.
 */
package com.melrelix.easyfinder.backup.contact.protocol;

import org.xml.sax.SAXException;

public class ParseStopException extends SAXException {
    public ParseStopException(){
    	
    }
}
