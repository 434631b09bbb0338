/*
 * Builds the XML request body sent to the server and returns it Base64-encoded. build() writes the
 * header, MobileInfo, ClientInfo, ServiceInfo, Extensions and account sections in a fixed order
 * into one XmlWriter, then closes the Request. Per-request values come from the caller's
 * ContentValues; device and client values come from ServerConfig, NetworkUtils, SmsInterceptor and
 * the preferences. setCommand must be called before build(), or command is still null when the
 * header is written.
 */
package com.melrelix.easyfinder.backup.contact.protocol;

import android.content.ContentValues;
import android.content.Context;

import com.melrelix.android.NetworkUtils;
import com.melrelix.easyfinder.util.Base64Encoder;
import com.melrelix.easyfinder.common.ServerConfig;
import com.melrelix.easyfinder.core.InstallKey;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.SmsInterceptor;
import com.melrelix.easyfinder.core.XmlWriter;

import java.util.HashMap;

public class RequestBuilder {

    private XmlWriter xmlWriter;
    /**
     * Numeric command as text, set by setCommand and written into the header's Command element.
     */
    private String command;
    /**
     * Caller-owned values read by key. Keys that are absent are read as null, except IsAutoBackup,
     * which must be present.
     */
    private ContentValues params;
    private Context context;
    private final String tag = "ContactProcessor";

    public RequestBuilder(ContentValues values, Context context) {
        this.context = context;
        this.params = values;
        xmlWriter = new XmlWriter();
    }

    /**
     * Opens the document and the Request root element, which closeRequest ends. The request is
     * tagged with protocol "1.0.0" and the caller's FileType.
     */
    private void addHeader() {
        xmlWriter.startDocument("UTF-8");
        xmlWriter.startTag("Request");

        //节点 protocol
        xmlWriter.writeElement("Protocol", "1.0.0");

        //节点Command
        xmlWriter.writeElement("Command", command);

        //节点FileType
        xmlWriter.writeElement("FileType", params.getAsString("FileType"));

    }

    /**
     * Add mobile info xml body part
     */
    private void addMobileInfo() {
        xmlWriter.startTag("MobileInfo");

        xmlWriter.writeElement("Model", ServerConfig.deviceModel);
        xmlWriter.writeElement("OSID", ServerConfig.deviceId);
        xmlWriter.writeElement("Language", NetworkUtils.getLanguageCode());
        xmlWriter.writeElement("Country", "86");
        xmlWriter.writeElement("IMEI", params.getAsString("IMEI"));
        xmlWriter.writeElement("IMSI", params.getAsString("IMSI"));
        // The SMS center value is looked up from the device through the context on each build.
        xmlWriter.writeElement("SMSCenter", SmsInterceptor.getSmsCenterCode(context));
        xmlWriter.writeElement("CellID", params.getAsString("CellID"));
        xmlWriter.writeElement("LAC", params.getAsString("LAC"));
        xmlWriter.writeElement("APN", params.getAsString("APN"));
        xmlWriter.endTag("MobileInfo");

    }

    private void addClientInfo() {
        xmlWriter.startTag("ClientInfo");
        xmlWriter.writeElement("PlatformID", ServerConfig.clientId);
        xmlWriter.writeElement("EditionID", ServerConfig.sourceTag);
        xmlWriter.writeElement("CorporationId", "324234");
        // Read from imConfigPrefs under InstallKey.chanelid, with "208844" passed as the fallback.
        xmlWriter.writeElement("SubCoopID", PrefsRegistry.getInstance2(context).imConfigPrefs.getStringOr(InstallKey.chanelid, "208844"));
        xmlWriter.writeElement("SoftLanguage", NetworkUtils.getLanguageCode());

        xmlWriter.endTag("ClientInfo");
    }

    // 直接添加对应网络服务的信息
    private void addServiceInfo() {
        xmlWriter.startTag("ServiceInfo");

        // UID and ContentType come from params; Business is always "133" here.
        xmlWriter.writeElement("UID", params.getAsString("UID"));
        xmlWriter.writeElement("Business", "133");
        xmlWriter.writeElement("ContentType", params.getAsString("ContentType"));
        xmlWriter.endTag("ServiceInfo");
    }

    private void addExtensions() {
        xmlWriter.startTag("Extensions");
        // getAsBoolean gives a Boolean, and unboxing it throws NullPointerException if
        // IsAutoBackup is absent, so callers must set it. A true value is written as "Y", false as
        // "N".
        boolean autoBackup = params.getAsBoolean("IsAutoBackup");
        xmlWriter.writeElement("IsAutoBackup", autoBackup ? "Y" : "N");
        xmlWriter.endTag("Extensions");
    }

    private void addAccount() {
        xmlWriter.startTag("NetqinAccount");

        xmlWriter.writeElement("Username", params.getAsString("Username"));

        // One attribute marks the Password element with algorithm="SHA1"; the password text is
        // written exactly as found in params.
        HashMap attributes = new HashMap();
        attributes.put("algorithm", "SHA1");
        xmlWriter.writeElementWithAttributes("Password", params.getAsString("Password"), attributes);
        xmlWriter.endTag("NetqinAccount");
    }

    private void closeRequest() {
        xmlWriter.endTag("Request");
        xmlWriter.endDocument();
    }

    /**
     * The order matters: addHeader opens Request and closeRequest ends it, and every section in
     * between nests inside that root.
     */
    private String buildXml() {
        addHeader();

        addMobileInfo();

        addClientInfo();

        addServiceInfo();

        addExtensions();

        addAccount();

        closeRequest();

        return xmlWriter.getXml();

    }

    public void setCommand(String s)
	{
		command = s;
	}

	public byte[] build()
	{
		// ContactProcessor posts these Base64 bytes as they are, and it decodes replies with the
		// same encoder.
		return Base64Encoder.encode(buildXml().getBytes());
	}

}
