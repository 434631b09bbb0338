/*
 * Turns a ContentValues of account parameters and a command number into a request XML string: a
 * header with protocol and command, then MobileInfo, ClientInfo and ServiceInfo sections, then the
 * closing Request tag. Every section goes into the one XmlWriter held by the instance, so the
 * write methods must run in the order buildXml calls them, and the Request tag opened in
 * writeHeader is closed only in writeFooter. Device values come partly from params and partly from
 * ServerConfig, NetworkUtils, CommonUtils and stored preferences.
 */
package com.melrelix.easyfinder.account.uc;

import android.content.ContentValues;
import android.content.Context;

import com.melrelix.android.NetworkUtils;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.common.ServerConfig;
import com.melrelix.easyfinder.core.InstallKey;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.XmlWriter;
import com.melrelix.easyfinder.crypto.PasswordDigest;

/**
 * Build request xml content.
 * 
 * <pre>
 * Request xml format:
 * 		&lt;xml ...&gt;
 * 			&lt;Request ...&gt;
 * 				&lt;MobileInfo ...&gt;
 * 					写入与设备有关的信息，例如LAC、CID等
 * 
 * 				&lt;/MobileInfo&gt;
 * 
 * 				&lt;ClientInfo ...&gt;
 * 					写入与客户端有关的信息，例如软件语言，PlatformID等
 * 
 * 				&lt;/ClientInfo&gt;
 * 
 * 				&lt;ServiceInfo ...&gt;
 * 					写入与业务相关的信息
 * 
 * 				&lt;/ServiceInfo&gt;
 * 
 * 			&lt;/Request&gt;
 * 		&lt;/xml&gt;
 * </pre>
 */
public class RequestBuilder {
    /**
     * Holds the whole document and is never cleared, so each build call appends to earlier output;
     * UcProcessor creates a new builder for every transaction.
     */
    private XmlWriter xml;
    /**
     * Read by key name: IMEI, IMSI, LAC, CellID, UID, third_account and the credential keys of the
     * chosen branch; ContentValues.getAsString gives null for an absent key.
     */
    private ContentValues params;
    private Context context;
    /**
     * Written into the Command element; the value 102 also adds NewPassword to ServiceInfo.
     */
    private int command;

    public RequestBuilder(ContentValues params, Context context, int command) {
        super();
        this.params = params;
        this.context = context;
        this.command = command;
        xml = new XmlWriter();
    }

    /**
     * Header, then the three info sections, then the footer, all into one XmlWriter; the footer
     * must come last because it closes Request and ends the document.
     */
    private String buildXml() {
        writeHeader();
        writeMobileInfo();
        writeClientInfo();
        writeServiceInfo();
        writeFooter();
        LogUtil.info("UcProcessor", "request built for command " + command);
        return xml.getXml();
    }

    private void writeMobileInfo() {
        xml.startTag("MobileInfo");
        xml.writeElement("Model", ServerConfig.deviceModel);
        xml.writeElement("OSID", ServerConfig.deviceId);
        xml.writeElement("Language", NetworkUtils.getLanguageCode());
        xml.writeElement("Country", "86");
        xml.writeElement("IMEI", params.getAsString("IMEI"));
        xml.writeElement("IMSI", params.getAsString("IMSI"));
        xml.writeElement("LAC", params.getAsString("LAC"));
        xml.writeElement("CellID", params.getAsString("CellID"));
        xml.writeElement("WIFIMAC", CommonUtils.getMacAddress2(context));
        xml.endTag("MobileInfo");
    }

    private void writeServiceInfo() {
        xml.startTag("ServiceInfo");
        // The third_account flag is unboxed below, so params must hold it; UcProcessor.start
        // always sets it.
        xml.writeElement("UID", params.getAsString("UID"));
        xml.writeElement("Business", "" + 133);
        // 是否第三方登录
        if (!params.getAsBoolean("third_account")) {
            // 非第三方登录
            xml.writeElement("Username",
                    params.getAsString("Username"));
            // Password is sent only as its PasswordDigest encoding, never the raw param, and the
            // same holds for NewPassword.
            xml.writeElement("Password",
                    PasswordDigest.encode(params.getAsString("Password")));
            if (command == 102) {
                xml.writeElement("NewPassword",
                        PasswordDigest.encode(params.getAsString("NewPassword")));
            }
        } else {
            // Third-party branch: the token and profile fields are sent as given, with no digest,
            // and no Username or Password element is written.
            xml.writeElement("AuthToken",
                    params.getAsString("AuthToken"));
            xml.writeElement("AccountType",
                    params.getAsString("AccountType"));
            xml.writeElement("Email",
                    params.getAsString("Email"));
            xml.writeElement("AccountId",
                    params.getAsString("AccountId"));
            xml.writeElement("NickName",
                    params.getAsString("NickName"));
        }
        xml.endTag("ServiceInfo");
    }

    private void writeClientInfo() {
        xml.startTag("ClientInfo");
        xml.writeElement("SoftLanguage", NetworkUtils.getLanguageCode());
        xml.writeElement("PlatformID", ServerConfig.clientId);
        xml.writeElement("EditionID", ServerConfig.sourceTag);
        String subCoopId = PrefsRegistry.getInstance(context).imConfigPrefs
                .getString(InstallKey.chanelid);
        // An empty stored channel id falls back to the fixed SubCoopID value below.
        if (subCoopId.equals("")) {
            subCoopId = "208844";
        }
        xml.writeElement("SubCoopID", subCoopId);
        xml.endTag("ClientInfo");
    }

    private void writeFooter() {
        xml.endTag("Request");
        xml.endDocument();
    }

    private void writeHeader() {
        // Opens the document and the Request element that writeFooter closes; SessionInfo is
        // always written empty.
        xml.startDocument("UTF-8");
        xml.startTag("Request");
        xml.writeElement("Protocol", "AL/1.0");
        xml.writeElement("Command", "" + command);
        xml.writeElement("SessionInfo", "");
    }

    public String build() {
        return buildXml();
    }

}
