/*
 * Builds the XML body of one payment-protocol request from the caller's parameter map, stored
 * preferences and the current PaymentRequest. build() runs the section writers in a fixed order on
 * one XmlWriter: header, MobileInfo, ClientInfo, ServiceInfo, ChargesInfo and SpecificInfo, then
 * it closes Request. Each section opens and closes its own tag, so this order sets the element
 * order in the output. The command code picks extra fields: 19 adds device identifiers, an SMS
 * center refresh and install details; 18 adds the account name and a log; 15, 16, 19 and 37 add
 * background flags. The writer is created once in the constructor and is never reset here.
 */
package com.melrelix.easyfinder.payment.net;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.melrelix.android.AccountHelper;
import com.melrelix.android.NetworkUtils;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.common.ServerConfig;
import com.melrelix.easyfinder.core.InstallKey;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.GuideKey;
import com.melrelix.easyfinder.core.NqLogger;
import com.melrelix.easyfinder.core.PaymentKey;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.ProductKey;
import com.melrelix.easyfinder.core.SmsInterceptor;
import com.melrelix.easyfinder.core.UserInfoKey;
import com.melrelix.easyfinder.core.XmlWriter;

import java.util.HashMap;

/**
 * 构造与短信协议相关的请求消息
 */

public class RequestBuilder
{
	/**
	 * Caller-supplied values read by key, such as IMEI, IMSI, LAC, UID, ClientScene and
	 * IsBackground. ContentValues.getAsString returns null for a key that is absent.
	 */
	private ContentValues params;
	private Context context;
	private XmlWriter xmlWriter;
	private PaymentRequest paymentInfo;
	/**
	 * Protocol command number. It is written as Command and also chooses which optional fields
	 * each section adds.
	 */
	private int commandCode;
	
	public RequestBuilder(ContentValues params, Context context, PaymentRequest paymentInfo, int commandCode)
	{
		this.params = params;
		this.context = context;
		this.paymentInfo = paymentInfo;
		this.commandCode = commandCode;
		xmlWriter = new XmlWriter();
	}

	private String buildPayload()
	{
		addProtocolHeader();
		addMobileInfo();
		addClientInfo();
		addServiceInfo();
		addChargesInfo();
		addSpecificInfo();
		endRequest();
		
		LogUtil.info("Payment", "---------------------------- \n" + xmlWriter.getXml());
		return xmlWriter.getXml();
	}

	private void addProtocolHeader()
	{
		xmlWriter.startDocument("UTF-8");
		xmlWriter.startTag("Request");
		xmlWriter.writeElement("Protocol", "AL/1.0");
		xmlWriter.writeElement("Command", String.valueOf(commandCode));
		
		PrefStore payPrefs = PrefsRegistry.getInstance(context).payPrefs;
		// IsMandatory falls back to N when the pay preferences hold no value.
		xmlWriter.writeElement("IsMandatory", payPrefs.getStringOr(PaymentKey.isMandatory, "N"));
		
		// When the request has no session, SessionInfo is left out entirely rather than written
		// empty.
		if (!TextUtils.isEmpty(paymentInfo.sessionInfo))
		{
			xmlWriter.writeElement("SessionInfo", paymentInfo.sessionInfo);
		}
	}

	private void endRequest()
	{
		xmlWriter.endTag("Request");
		xmlWriter.endDocument();
	}

	private void addMobileInfo()
	{
		xmlWriter.startTag("MobileInfo");
		xmlWriter.writeElement("Model", ServerConfig.deviceModel);
		xmlWriter.writeElement("OSID", ServerConfig.deviceId);
		xmlWriter.writeElement("Language", NetworkUtils.getLanguageCode());
		xmlWriter.writeElement("Country", "86");
		xmlWriter.writeElement("IMEI", params.getAsString("IMEI"));
		xmlWriter.writeElement("IMSI", params.getAsString("IMSI"));
		xmlWriter.writeElement("WIFIMAC", params.getAsString("WIFIMAC"));
		
		// This stays empty unless NetworkUtils.isLocaleEmpty() is true, so the SMSCenter element
		// is always written, possibly with no content.
		String smsCenter = "";
		if(NetworkUtils.isLocaleEmpty())
		{
			//注册命令时更新短信中心号码，其他命令读取已保存的号码
			if(commandCode == 19)
			{
				smsCenter = SmsInterceptor.updateSmsCenterCode(context);
			}
			else
			{
				smsCenter = SmsInterceptor.getSmsCenterCode(context);
			}
		}
		
		xmlWriter.writeElement("SMSCenter", smsCenter);
		xmlWriter.writeElement("LAC", params.getAsString("LAC"));
		xmlWriter.writeElement("CellID", params.getAsString("CellID"));
		xmlWriter.writeElement("APN", params.getAsString("APN"));
		xmlWriter.writeElement("Timezone", ServerConfig.subscriberId);
		
		// The registration command also sends the Android ID and writes the deviceToken value
		// under the IP tag.
		if(commandCode == 19)
		{
			xmlWriter.writeElement("AndroidID", CommonUtils.getAndroidId(context));
			xmlWriter.writeElement("IP", ServerConfig.deviceToken);
		}
		
		xmlWriter.endTag("MobileInfo");
	}

	private void addClientInfo()
	{
		xmlWriter.startTag("ClientInfo");
		xmlWriter.writeElement("SoftLanguage", NetworkUtils.getLanguageCode());
		xmlWriter.writeElement("PlatformID", ServerConfig.clientId);
		xmlWriter.writeElement("EditionID", ServerConfig.sourceTag);
		// SubCoopID uses a fixed channel id when none was saved at install time.
		xmlWriter.writeElement("SubCoopID", PrefsRegistry.getInstance(context).imConfigPrefs.getStringOr(InstallKey.chanelid, "208844"));
		
		//InstallReferrer
		if(commandCode == 19)
		{
			String referrer = PrefsRegistry.getInstance(context).imConfigPrefs.getString(InstallKey.installReferrrer);
			if(!TextUtils.isEmpty(referrer))
			{
				// The referrer is passed through encodeValue before it is written, and it is
				// skipped when empty.
				xmlWriter.writeElement("InstallReferrer", xmlWriter.encodeValue(referrer));
			}
			
			boolean isCoverInstall = PrefsRegistry.getInstance(context).netqinPrefs.getBooleanOr(UserInfoKey.isCoverInstall, false);
			xmlWriter.writeElement("IsCoverInstall", isCoverInstall ? "Y" : "N");//是否是覆盖安装
			
			String toCheckOutNQProduct = PrefsRegistry.getInstance(context).netqinPrefs.getString(UserInfoKey.installedNQProduct);	
			xmlWriter.writeElement("OtherNQProduct", toCheckOutNQProduct);
		}
		
		PrefStore payPrefs = PrefsRegistry.getInstance(context).payPrefs;
		// A stored version of 1, which is also the default, becomes the attribute value v1. Any
		// other number becomes v2; for example, a stored 3 gives version="v2".
		int version = payPrefs.getIntOr(PaymentKey.isSupportInAppPaymentVersion, 1);
		String value = payPrefs.getBooleanOr(PaymentKey.isSupportInAppPayment, false) ? "Y":"N";
		HashMap<String, String> attributes = new HashMap<String, String>();
		attributes.put("version", version == 1 ? "v1" : "v2");
		xmlWriter.writeElementWithAttributes("IsSupportInAppPayment", value, attributes);
        
		xmlWriter.endTag("ClientInfo");
	}

	private void addServiceInfo()
	{
		xmlWriter.startTag("ServiceInfo");
		xmlWriter.writeElement("UID", params.getAsString("UID"));
		
		// 获取账号，该命令需要把账号上传到服务器
		if(commandCode == 18)
		{
			xmlWriter.writeElement("Account", AccountHelper.getUsername(context.getApplicationContext()));
		}
		
		xmlWriter.writeElement("Business", "133");
		xmlWriter.writeElement("ClientScene", params.getAsString("ClientScene"));
		final PrefStore guidePrefs = PrefsRegistry.getInstance(context).guidePrefs;
		// The send time is read with no default, and the one-day window below compares it with the
		// current clock.
		long sendSmsTime = guidePrefs.getLong(GuideKey.sms_register_sms_send_time);
		Boolean isSent = guidePrefs.getBooleanOr(GuideKey.sms_register_is_send, false);
		// 短信发送后一天之内才算已发送
		String isSmsSent = (isSent && System.currentTimeMillis() - sendSmsTime < 86400000L) ? "Y"
				: "N";
		// Example: a flag set 25 hours ago gives 90,000,000 ms, which is not below 86,400,000, so
		// N is sent. The stored flag is then also cleared, so the expiry persists rather than
		// being worked out again next time.
		if (isSmsSent.equals("N"))
			guidePrefs.setBoolean(GuideKey.sms_register_is_send, false);
		xmlWriter.writeElement("ISmsSent", isSmsSent);
		xmlWriter.endTag("ServiceInfo");
	}

	private void addChargesInfo()
	{
		xmlWriter.startTag("ChargesInfo");
		PrefStore payPrefs = PrefsRegistry.getInstance(context).payPrefs;
		xmlWriter.writeElement("SelectedCharges", payPrefs.getStringOr(PaymentKey.selectedChargeId, ""));
		// Only a positive result code is sent; zero or a negative code gives an empty
		// PaymentResult.
		String paymentResult = paymentInfo.resultCode > 0 ? String.valueOf(paymentInfo.resultCode) : "";
		xmlWriter.writeElement("PaymentResult", paymentResult);
		// A non-empty charge id from the reply takes priority over the stored one.
		String chargeId = TextUtils.isEmpty(paymentInfo.chargeId) ? PrefsRegistry.getInstance(context).getJarPrefs.getStringOr(ProductKey.chargeId, "") : paymentInfo.chargeId;
		xmlWriter.writeElement("chargeId", chargeId);
		
		// Any exception here is printed and swallowed, so ChargesInfo is still closed and the
		// request still built, possibly with only some of the purchase fields.
		try
		{
			
			PrefsRegistry registry = PrefsRegistry.getInstance();
			
			String marketJson = registry.payPrefs.getString(PaymentKey.androidMarketJson);
			// Each stored value is a '*'-separated list, and only its last entry is sent. For
			// example, "a*b*c" yields c, and "a*b*" yields b, because split drops trailing empty
			// parts.
			String[] marketJsons = marketJson.split("\\*");
			// split never returns null. If the last part is empty, as it is for an empty stored
			// string, the block is skipped, and Signature, TransactionRef and PackageName are left
			// out as well.
			if(marketJsons != null && marketJsons.length > 0 && !TextUtils.isEmpty(marketJsons[marketJsons.length -1]))
			{
				marketJson = marketJsons[marketJsons.length -1];
				xmlWriter.writeElement("SignedData", xmlWriter.encodeValue(marketJson));
				
				marketJson = registry.payPrefs.getString(PaymentKey.signature);
				marketJsons = marketJson.split("\\*");
				if(marketJsons != null && marketJsons.length > 0)
				{
					xmlWriter.writeElement("Signature", marketJsons[marketJsons.length -1]);
				}
				
				marketJson = registry.payPrefs.getString(PaymentKey.transactionList);
				marketJsons = marketJson.split("\\*");
				if(marketJsons != null && marketJsons.length > 0)
				{
					xmlWriter.writeElement("TransactionRef", marketJsons[marketJsons.length -1]);
				}
				xmlWriter.writeElement("PackageName", context.getPackageName());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		xmlWriter.endTag("ChargesInfo");
	}

	private void addSpecificInfo()
	{
		xmlWriter.startTag("SpecificInfo");
		
		// A command with no case here still gets an empty SpecificInfo element.
		switch (commandCode)
		{
		case 15:
		case 19:
		case 37:
			addBackgroundInfo();
			break;
		case 16:
			addBackgroundLog();
			break;
		case 18:
			addRetryLog();
			break;
		default:
			break;
		}

		xmlWriter.endTag("SpecificInfo");
	}

	private void addBackgroundInfo()
	{
		xmlWriter.writeElement("IsBackground", isBackground() ? "Y" : "N");
	}

	private void addBackgroundLog()
	{
		xmlWriter.writeElement("IsBackground", "Y");
		// The payload from NqLogger is turned into a String and passed through encodeValue,
		// because log text can contain characters unsafe in XML.
		xmlWriter.writeElement("LogInfo", xmlWriter.encodeValue(new String(NqLogger.buildLogPayload(context))));
	}
	
	private void addRetryLog()
	{
		xmlWriter.writeElement("IsBackground", "Y");
		// Same content as addBackgroundLog; only the command that selects it differs.
		xmlWriter.writeElement("LogInfo", xmlWriter.encodeValue(new String(NqLogger.buildLogPayload(context))));
	}

	private boolean isBackground()
	{
		// The containsKey check means a missing key counts as not background, instead of unboxing
		// a null.
		return params.containsKey("IsBackground") && params.getAsBoolean("IsBackground");
	}

	/**
	 * Public entry point. It delegates to buildPayload, which writes into the writer created in
	 * the constructor.
	 */
	public String build()
	{
		return buildPayload();
	}
}
