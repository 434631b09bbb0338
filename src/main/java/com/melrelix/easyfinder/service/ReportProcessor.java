package com.melrelix.easyfinder.service;

import android.content.Context;
import android.text.TextUtils;

import com.melrelix.android.AccountHelper;
import com.melrelix.android.NetworkUtils;
import com.melrelix.android.net.TransferCallback;
import com.melrelix.android.net.TransferTask;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.common.ServerConfig;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.XmlWriter;
import com.melrelix.easyfinder.util.Base64Encoder;

import java.io.IOException;
import java.util.Map;

/**
 * Sends what the anti-lost run found to the report email (AccountHelper.getEmail) through the
 * report server (ServerConfig.reportUrl): one request a report, with the Log entry's "Latitude"
 * and "Longitude" or the picture at its "PicturePath". Without an email nothing is sent.
 */
class ReportProcessor implements TransferCallback {

    private final Context context;
    private final TransferTask transfer;

    ReportProcessor(Context context) {
        this.context = context;
        transfer = new TransferTask(context, this);
    }

    void send(Map<String, String> found) {
        String email = AccountHelper.getEmail(context);
        if (TextUtils.isEmpty(email)) {
            return;
        }
        try {
            transfer.startBytesPost(ServerConfig.reportUrl, buildXml(email, found).getBytes("utf-8"));
        } catch (Exception e) {
            LogUtil.error("ReportProcessor", "report: " + e.getMessage());
        }
    }

    private String buildXml(String email, Map<String, String> found) throws IOException {
        XmlWriter xml = new XmlWriter();
        xml.startDocument("UTF-8");
        xml.startTag("Request");
        xml.writeElement("Protocol", "AL/1.0");
        xml.writeElement("Command", "24");
        xml.startTag("MobileInfo");
        xml.writeElement("Model", ServerConfig.deviceModel);
        xml.writeElement("OSID", ServerConfig.deviceId);
        xml.writeElement("Language", NetworkUtils.getLanguageCode());
        xml.endTag("MobileInfo");
        xml.startTag("ServiceInfo");
        xml.writeElement("UID", AccountHelper.getUid(context));
        xml.writeElement("Business", "133");
        xml.writeElement("Email", email);
        if (found.containsKey("Latitude")) {
            xml.writeElement("Latitude", found.get("Latitude"));
            xml.writeElement("Longitude", found.get("Longitude"));
        }
        if (found.containsKey("PicturePath")) {
            xml.writeElement("Picture", new String(Base64Encoder.encode(CommonUtils.readFileBytes(found.get("PicturePath")))));
        }
        xml.endTag("ServiceInfo");
        xml.endTag("Request");
        xml.endDocument();
        return xml.getXml();
    }

    @Override
    public void notifyTransResult(int result, byte[] data) {
        LogUtil.info("ReportProcessor", "report sent, result " + result);
    }

    @Override
    public void notifyRecvProgress(int recvBytes) {
    }

    @Override
    public void notifySentProgress(int sentBytes) {
    }

    @Override
    public void notifyContentLength(int contentLength) {
    }
}
