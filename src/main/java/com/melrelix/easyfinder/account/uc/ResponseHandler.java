package com.melrelix.easyfinder.account.uc;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.melrelix.android.AccountHelper;

import org.xml.sax.Attributes;
import org.xml.sax.ext.DefaultHandler2;

public class ResponseHandler extends DefaultHandler2 {
    private Context context;
    private StringBuffer buffer;
    private ContentValues values;

    public ResponseHandler(Context context, ContentValues values) {
        super();
        this.context = context;
        this.values = values;
        buffer = new StringBuffer();
    }

    public void reset() {
        buffer = null;
    }

    @Override
    public void characters(char[] arg0, int arg1, int arg2) {
        buffer.append(arg0, arg1, arg2);
    }

    @Override
    public void endDocument() {

    }

    @Override
    public void endElement(String arg0, String arg1, String arg2) {
        if (TextUtils.isEmpty(buffer)) {
            return;
        }
        if (arg1.equalsIgnoreCase("Command")) {
            values.put("Command", buffer.toString().trim());
        } else if (arg1.equalsIgnoreCase("Result")) {
            values.put("Result", buffer.toString().trim());
        } else if (arg1.equalsIgnoreCase("Desc")) {
            values.put("Desc", buffer.toString().trim());
        } else if (arg1.equalsIgnoreCase("Username")) {
            values.put("Username", buffer.toString().trim());

        } else if (arg1.equalsIgnoreCase("Password")) {
            values.put("Password", buffer.toString().trim());
        } else if (arg1.equalsIgnoreCase("UID")) {
            AccountHelper.setUid(context, buffer.toString().trim());
        } else if (arg1.equalsIgnoreCase("BusinessData")) {
            values.put("BusinessData", buffer.toString().trim());
            AccountHelper.updateBusinessData(context, values);
        }

        buffer.setLength(0);
    }

    @Override
    public void startDocument() {

    }

    @Override
    public void startElement(String arg0, String arg1, String arg2, Attributes arg3) {

        buffer.setLength(0);
    }

}
