/*
 * Builds the XML body of an app-update request and returns it as bytes. build runs buildXml, which
 * calls the section writers in a fixed order: header, client, user, service and version info, then
 * footer. All of them append to the one XmlWriter made in the constructor, so Request is opened
 * first and closed last. Per-request values (IMEI, IMSI, UpdateType, UID) come from the
 * ContentValues passed in. Model, language, time zone, partner channel and version tags come from
 * shared config, network helpers and stored preferences.
 */
package com.melrelix.easyfinder.appupdate.protocol;

import android.content.ContentValues;
import android.content.Context;

import com.melrelix.android.NetworkUtils;
import com.melrelix.easyfinder.common.ServerConfig;
import com.melrelix.easyfinder.core.InstallKey;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.XmlWriter;

import java.util.HashMap;

public class RequestBuilder {
    /**
     * Keys supplied by the caller; this builder only reads them.
     */
    private ContentValues values;
    private Context context;
    private XmlWriter xmlWriter;

    public RequestBuilder(ContentValues values, Context context) {
        this.values = values;
        this.context = context;
        xmlWriter = new XmlWriter();
    }

    /**
     * Opens the document and the Request root without closing them; writeFooter closes both, so
     * the two must stay paired around the other sections.
     */
    private void writeHeader() {
        xmlWriter.startDocument("UTF-8");
        xmlWriter.startTag("Request");
        xmlWriter.writeElement("Protocol", "2.2.1");
        xmlWriter.writeElement("Command", "6");
    }

    /**
     * Model carries a type attribute, and IMEI, IMSI and UpdateType are read from values as
     * strings.
     */
    private void writeClientInfo() {
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put("type", "5");
        xmlWriter.startTag("ClientInfo");
        xmlWriter
                .writeElementWithAttributes("Model", ServerConfig.deviceModel, attributes);
        xmlWriter.writeElement("Language", NetworkUtils.getLanguageCode());
        xmlWriter.writeElement("Country", "86");
        xmlWriter.writeElement("IMEI", values.getAsString("IMEI"));
        xmlWriter.writeElement("IMSI", values.getAsString("IMSI"));
        xmlWriter.writeElement("Timezone", NetworkUtils.getTimeZoneOffset());
        xmlWriter.writeElement("UpdateType", values.getAsString("UpdateType"));
        xmlWriter.endTag("ClientInfo");
    }

    private void writeUserInfo() {
        xmlWriter.startTag("UserInfo");
        xmlWriter.writeElement("UID", values.getAsString("UID"));
        xmlWriter.endTag("UserInfo");
    }

    private void writeServiceInfo() {
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put("status", "1");
        // Partner is the channel id kept in preferences, or the fixed default when none is stored.
        String channelID = PrefsRegistry.getInstance2(context).imConfigPrefs.getStringOr(InstallKey.chanelid, "208844");
        xmlWriter.startTag("ServiceInfo");
        xmlWriter.writeElement("Service", "133");
        xmlWriter.writeElement("Partner", channelID);
        // WapMurl is written with empty text and only the status attribute.
        xmlWriter.writeElementWithAttributes("WapMurl", "", attributes);
        xmlWriter.endTag("ServiceInfo");
    }

    /**
     * VersionInfo carries the client id and source tag as attributes and holds two Module children
     * with fixed id and version.
     */
    private void writeVersionInfo() {

        HashMap<String, String> attributes1 = new HashMap<String, String>();
        attributes1.put("os", ServerConfig.clientId);
        attributes1.put("version", ServerConfig.sourceTag);
        HashMap<String, String> attributes2 = new HashMap<String, String>();
        attributes2.put("id", "4");
        attributes2.put("version", "31");
        HashMap<String, String> attributes3 = new HashMap<String, String>();
        attributes3.put("id", "2");
        attributes3.put("version", "200216");
        xmlWriter.startTagWithAttributes("VersionInfo", attributes1);
        xmlWriter.writeElementWithAttributes("Module", "", attributes2);
        xmlWriter.writeElementWithAttributes("Module", "", attributes3);
        xmlWriter.endTag("VersionInfo");
    }

    private void writeFooter() {
        xmlWriter.endTag("Request");
        xmlWriter.endDocument();
    }

    private String buildXml() {
        writeHeader();
        writeClientInfo();
        writeUserInfo();
        writeServiceInfo();
        writeVersionInfo();
        writeFooter();
        // The finished XML is logged before it is returned.
        LogUtil.info("UpdateProcessor", xmlWriter.getXml());
        return xmlWriter.getXml();
    }

    public byte[] build() {
        return buildXml().getBytes();
    }
}
