/*
 * SAX handler that gathers the text of each element in a buffer and, on its end tag, copies
 * selected values into the caller's ContentValues. Command, Result, Desc, Username, Password and
 * BusinessData are stored under the same key names. UID goes to AccountHelper.setUid instead, and
 * BusinessData also triggers AccountHelper.updateBusinessData with the whole map. Element names
 * match by local name, ignoring case.
 */
package com.melrelix.easyfinder.account.uc;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.melrelix.android.AccountHelper;

import org.xml.sax.Attributes;
import org.xml.sax.ext.DefaultHandler2;

public class ResponseHandler extends DefaultHandler2 {
    private Context context;
    /**
     * Text of the element being read; it is cleared on every start and end tag, so only that
     * element's own text is matched.
     */
    private StringBuffer buffer;
    /**
     * Shared with the caller, which in UcProcessor is the request map, so response values
     * overwrite request values with the same key.
     */
    private ContentValues values;

    public ResponseHandler(Context context, ContentValues values) {
        super();
        this.context = context;
        this.values = values;
        buffer = new StringBuffer();
    }

    /**
     * Drops the buffer after parsing; the handler must not be used for another parse after this.
     */
    public void reset() {
        buffer = null;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        buffer.append(ch, start, length);
    }

    @Override
    public void endDocument() {

    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Elements with no text store nothing, and the buffer is left as it is.
        if (TextUtils.isEmpty(buffer)) {
            return;
        }
        if (localName.equalsIgnoreCase("Command")) {
            values.put("Command", buffer.toString().trim());
        } else if (localName.equalsIgnoreCase("Result")) {
            values.put("Result", buffer.toString().trim());
        } else if (localName.equalsIgnoreCase("Desc")) {
            values.put("Desc", buffer.toString().trim());
        } else if (localName.equalsIgnoreCase("Username")) {
            values.put("Username", buffer.toString().trim());

        } else if (localName.equalsIgnoreCase("Password")) {
            values.put("Password", buffer.toString().trim());
        } else if (localName.equalsIgnoreCase("UID")) {
            AccountHelper.setUid(context, buffer.toString().trim());
        } else if (localName.equalsIgnoreCase("BusinessData")) {
            // Stored first so that updateBusinessData finds BusinessData in values.
            values.put("BusinessData", buffer.toString().trim());
            AccountHelper.updateBusinessData(context, values);
        }

        buffer.setLength(0);
    }

    @Override
    public void startDocument() {

    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {

        // Clearing here discards whitespace left between tags, so endElement sees only this
        // element's text.
        buffer.setLength(0);
    }

}
