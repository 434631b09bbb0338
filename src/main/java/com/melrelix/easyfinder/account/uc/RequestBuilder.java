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
import com.melrelix.easyfinder.crypto.PasswordEncoder;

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
    private XmlWriter xml;
    private ContentValues params;
    private Context context;
    private int command;

    public RequestBuilder(ContentValues params, Context context, int command) {
        super();
        this.params = params;
        this.context = context;
        this.command = command;
        xml = new XmlWriter();
    }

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
        xml.addElement("Model", ServerConfig.deviceModel);
        xml.addElement("OSID", ServerConfig.deviceId);
        xml.addElement("Language", NetworkUtils.getLanguageCode());
        xml.addElement("Country", "86");
        xml.addElement("IMEI", params.getAsString("IMEI"));
        xml.addElement("IMSI", params.getAsString("IMSI"));
        xml.addElement("LAC", params.getAsString("LAC"));
        xml.addElement("CellID", params.getAsString("CellID"));
        xml.addElement("WIFIMAC", CommonUtils.getWifiMacAddress(context));
        xml.endTag("MobileInfo");
    }

    private void writeServiceInfo() {
        xml.startTag("ServiceInfo");
        xml.addElement("UID", params.getAsString("UID"));
        xml.addElement("Business", "" + 133);
        // 是否第三方登录
        if (!params.getAsBoolean("third_account")) {
            // 非第三方登录
            xml.addElement("Username",
                    params.getAsString("Username"));
            xml.addElement("Password",
                    PasswordEncoder.encode(params.getAsString("Password")));
            if (command == 102) {
                xml.addElement("NewPassword",
                        PasswordEncoder.encode(params.getAsString("NewPassword")));
            }
        } else {
            xml.addElement("AuthToken",
                    params.getAsString("AuthToken"));
            xml.addElement("AccountType",
                    params.getAsString("AccountType"));
            xml.addElement("Email",
                    params.getAsString("Email"));
            xml.addElement("AccountId",
                    params.getAsString("AccountId"));
            xml.addElement("NickName",
                    params.getAsString("NickName"));
        }
        xml.endTag("ServiceInfo");
    }

    private void writeClientInfo() {
        xml.startTag("ClientInfo");
        xml.addElement("SoftLanguage", NetworkUtils.getLanguageCode());
        xml.addElement("PlatformID", ServerConfig.clientId);
        xml.addElement("EditionID", ServerConfig.sourceTag);
        String subCoopId = PrefsRegistry.getInstance(context).imConfigPrefs
                .getString(InstallKey.chanelid);
        if (subCoopId.equals("")) {
            subCoopId = "208844";
        }
        xml.addElement("SubCoopID", subCoopId);
        xml.endTag("ClientInfo");
    }

    private void writeFooter() {
        xml.endTag("Request");
        xml.endDocument();
    }

    private void writeHeader() {
        xml.startDocument("UTF-8");
        xml.startTag("Request");
        xml.addElement("Protocol", "AL/1.0");
        xml.addElement("Command", "" + command);
        xml.addElement("SessionInfo", "");
    }

    public String build() {
        return buildXml();
    }

}
