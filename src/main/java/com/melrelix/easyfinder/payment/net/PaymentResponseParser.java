/*
 * Parses a payment server's XML reply with SAX into two caller-supplied sinks: flat key/value
 * pairs in the ContentValues, and structured lists on the PaymentRequest. The lists are charges,
 * messages, dialog boxes, news boxes, price points, features and reconfirm contents. startElement
 * clears the text buffer and reads attributes, characters collects element text, and endElement
 * routes the trimmed text by local name. The flags wapMode and inNewsBox are set by earlier start
 * tags and decide where later Type, Content and Title text goes, so element order in the reply
 * matters.
 */
package com.melrelix.easyfinder.payment.net;

import android.content.ContentValues;
import android.text.TextUtils;

import com.melrelix.easyfinder.payment.base.PricePoint;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ext.DefaultHandler2;

public class PaymentResponseParser extends DefaultHandler2 {

	/**
	 * Holds the current element's text; it is cleared at every start tag and after most recognised
	 * end tags.
	 */
	private StringBuffer textBuffer;
	private ContentValues values;
	private PaymentRequest response;

	/**
	 * Set by a WapCharge start tag, or by a RegInfo whose type is "wap" in any case. Nothing here
	 * clears it, so once set, every later Type text goes to response.serviceDesc.
	 */
	private boolean wapMode = false;
	/**
	 * Follows the isShow flag of the latest NewsBox and keeps that value until the next NewsBox
	 * start tag. Content and Title after a closed shown NewsBox therefore still fill that box.
	 */
	private boolean inNewsBox = false;
	/**
	 * When true, Type text is dropped and Prompt text goes to response.promptText instead of
	 * values.
	 */
	private boolean inPromptBox = false;
	private boolean balanceMode = false;

	/**
	 * Both arguments are filled in place during parsing; the caller reads them after the parse.
	 */
	public PaymentResponseParser(ContentValues values, PaymentRequest response) {
		this.values = values;
		this.response = response;
		this.textBuffer = new StringBuffer();
	}

	/**
	 * Copies the named attribute into values under the same key. It skips an absent or empty
	 * attribute, so an earlier value for that key survives.
	 */
	private void putAttribute(String key, Attributes attributes) {
		String value = attributes.getValue(key);
		if (!TextUtils.isEmpty(value)) {
			values.put(key, value);
		}
	}
	
	/**
	 * Elements whose trimmed text is stored in values under their own local name. The match is
	 * exact and case-sensitive, which is why "Url" and "URL" are both listed.
	 */
	private boolean isKnownField(String fieldName) {
		return fieldName.equals("Command") || fieldName.equals("SessionInfo") || fieldName.equals("UID") || fieldName.equals("UserType") ||
			fieldName.equals("LevelName") || fieldName.equals("IsRegistered") || fieldName.equals("expriedTime") || fieldName.equals("IsATSEnable") ||
			fieldName.equals("IsDeductEnable") || fieldName.equals("IsCallingEnable") || fieldName.equals("NextPayTime") || fieldName.equals("NextConnectTime") || 
			fieldName.equals("NextConnectInterval") || fieldName.equals("IsUninstallConnect") || fieldName.equals("IsSoftWareExpired") || fieldName.equals("Alias") || 
			fieldName.equals("Desc") || fieldName.equals("WapUrl") || fieldName.equals("OperationType") || fieldName.equals("ReConfirmPrompt") || 
			fieldName.equals("PaymentCentreUrl") || fieldName.equals("NextStepCmd-YES") ||
			fieldName.equals("NextStepCmd-NO") || fieldName.equals("IsSendVisible") || fieldName.equals("Number") || fieldName.equals("IsNeedReConfirm") || 
			fieldName.equals("IsReceiveReconfirmVisible") || fieldName.equals("IsSendReconfirmVisible") || fieldName.equals("ReconfirmWaitTime") || fieldName.equals("ReconfirmNumber") || 
			fieldName.equals("ReconfirmMatch") || fieldName.equals("IsClickVisible") || fieldName.equals("Internal") || fieldName.equals("Rule") || fieldName.equals("PostData") || 
			fieldName.equals("IsMsgVisible") || fieldName.equals("PageIndex") || fieldName.equals("ConfirmMatch") || fieldName.equals("SuccessSign") || fieldName.equals("CheckTime") ||
			fieldName.equals("AppName") || fieldName.equals("CustomerKey") || fieldName.equals("Country") || fieldName.equals("Currency") || fieldName.equals("TransactionRef") ||
			fieldName.equals("SelectedCharge") || fieldName.equals("PaymentResult") || fieldName.equals("Description") || fieldName.equals("ErrorCode") || fieldName.equals("IsDataIgnore") || fieldName.equals("FreeTimeConnectExpired") || 
			fieldName.equals("IsNeedSecurityDownload") || fieldName.equals("BackupInfo") || fieldName.equals("IsRegistSuccess") || fieldName.equals("Count") || fieldName.equals("Url") || fieldName.equals("PaymentUrl")
			|| fieldName.equals("PurchaseKey") || fieldName.equals("ExactPrice") || fieldName.equals("Quantity") || fieldName.equals("ItemDesc") || fieldName.equals("Label")
			|| fieldName.equals("URL") || fieldName.equals("AppKey") || fieldName.equals("ProductPrice")  || fieldName.equals("ProductId") || fieldName.equals("ProductName") || fieldName.equals("ProductDesc") 
			|| fieldName.equals("OrderId") || fieldName.equals("MainTitle") || fieldName.equals("SubTitle") || fieldName.equals("Notification") || fieldName.equals("IsGoogleInAppChargeSuccess")
			;
	}

	/**
	 * Unlike putAttribute, this stores the value even when it is missing, so a MemberInfo without
	 * expriedTime writes a null entry for that key.
	 */
	private void putRawAttribute(String key, Attributes attributes) {
		String value = attributes.getValue(key);
		values.put(key, value);
	}

	public void reset() {
		textBuffer = null;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may deliver one element's text over several calls, so text is appended rather than
		// replaced.
		textBuffer.append(ch, start, length);
	}

	@Override
	public void endDocument() {
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// An element that ends with no buffered text is ignored entirely, including the list
		// handling below; a PricePoint, whose children emptied the buffer, is not.
		if (TextUtils.isEmpty(textBuffer) && !localName.equals("PricePoint")) {
			return;
		}
		// Known fields keep only non-empty trimmed text, so an all-whitespace element leaves any
		// earlier value for that key in place.
		if (isKnownField(localName)) {
			String value = textBuffer.toString().trim();
			if (!TextUtils.isEmpty(value.toString().trim())) {
				values.put(localName, textBuffer.toString().trim());
			}
			textBuffer.setLength(0);
		} else if (localName.equals("Type")) {
			// Type text goes to serviceDesc in WAP mode, is dropped inside a prompt box, and
			// otherwise goes to values.
			if (wapMode) {
				response.serviceDesc = textBuffer.toString().trim();
			} else if (!inPromptBox) {
				values.put("Type", textBuffer.toString().trim());
			}
			textBuffer.setLength(0);
		} else if (localName.equals("Balance")) {
			if (balanceMode) {
				values.put("Balance", textBuffer.toString().trim());
			} else {
				values.put(localName, textBuffer.toString().trim());
			}
			textBuffer.setLength(0);
		} else if (localName.equalsIgnoreCase("Option")) {
			// Option text fills the value of the last charge in the list. <Option id="2">
			// </Option> adds charge 2 at the start tag, then removes it here because its trimmed
			// text is empty. A fully empty Option returns early above and keeps its charge. An
			// Option without an id added no charge, so its text lands on the previous charge.
			if (response.charges == null) {
				response.charges = new ArrayList<ProductInfo>();
			}
			int size = response.charges.size();
			if (size > 0) {
				ProductInfo pInfo = response.charges.get(size - 1);
				pInfo.value = textBuffer.toString().trim();
				if (pInfo.value.length() == 0) {
					response.charges.remove(size - 1);
				}
			}			
			textBuffer.setLength(0);
		} else if (localName.equals("Message")) {
			// Each Message that reaches here appends one ServerMessage, in document order.
			if (response.responseMessages == null) {
				response.responseMessages = new ArrayList<ServerMessage>();
			}
			ServerMessage message = new ServerMessage();
			message.text = textBuffer.toString().trim();
			response.responseMessages.add(message);
			textBuffer.setLength(0);
		} else if (localName.equals("DialogBox")) {
			// The text goes to the dialog box most recently added by startElement; the buffer is
			// not cleared in this branch.
			int size = response.dialogBoxes.size();
			if (size > 0) {
				DialogBox dialogBox = response.dialogBoxes.get(size - 1);
				dialogBox.text = textBuffer.toString().trim();
			}
		} else if (localName.equals("PricePoint")) {
			// A price point is built only when all five keys are present in values and
			// PurchaseKey, ItemDesc and Label are non-empty. Because values is flat, a later
			// PricePoint that lacks a child reuses the earlier PricePoint's value for that key.
			if (response.pricePoints == null) {
				response.pricePoints = new ArrayList<PricePoint>();
			}
			if (values.containsKey("PurchaseKey") && values.containsKey("ExactPrice") && values.containsKey("Quantity") && values.containsKey("ItemDesc")&&
					values.containsKey("Label") && !TextUtils.isEmpty(values.getAsString("PurchaseKey")) && !TextUtils.isEmpty(values.getAsString("ItemDesc"))
					&& !TextUtils.isEmpty(values.getAsString("Label"))) {
				PricePoint pricePoint = new PricePoint(values.getAsString("PurchaseKey"), values.getAsFloat("ExactPrice"), values.getAsInteger("Quantity"), values.getAsString("ItemDesc"), values.getAsString("Label"));
				response.pricePoints.add(pricePoint);
			}
		} else if (localName.equals("Content")) {
			// Inside a shown NewsBox, Content and Title fill content and title of the last
			// entry.
			if (inNewsBox) {
				// newsBoxes is non-null here, because inNewsBox is only set by a NewsBox start
				// tag, which also creates the list.
				int size = response.newsBoxes.size();
				NewsBox lastNewsBox = response.newsBoxes.get(size - 1);
				lastNewsBox.content = textBuffer.toString().trim();
			} else {
				values.put(localName, textBuffer.toString().trim());
			}
			textBuffer.setLength(0);
		} else if (localName.equals("Title")) {
			if (inNewsBox) {
				int size = response.newsBoxes.size();
				NewsBox lastNewsBox = response.newsBoxes.get(size - 1);
				lastNewsBox.title = textBuffer.toString().trim();
			} else {
				values.put(localName, textBuffer.toString().trim());
			}
			textBuffer.setLength(0);
		} else if (localName.equalsIgnoreCase("Prompt")) {
			if (inPromptBox) {
				response.promptText = textBuffer.toString().trim();
			} else {
				values.put(localName, textBuffer.toString().trim());
			}
			textBuffer.setLength(0);
		} else if (localName.equals("FreeTitle")) {
			response.freeFunc = textBuffer.toString().trim();
			textBuffer.setLength(0);
		} else if (localName.equals("MemTitle")) {
			response.memberFunc = textBuffer.toString().trim();
			textBuffer.setLength(0);
		} else if(localName.equals("ReconfirmContent")) {
		    // Every ReconfirmContent appends one string, so repeated elements are all kept, in
		    // order.
		    if (response.reconfirmContents == null) {
		        response.reconfirmContents = new ArrayList<String>();
		    }

		    response.reconfirmContents.add(textBuffer.toString().trim());
			textBuffer.setLength(0);
		}
	}

	@Override
	public void startDocument() {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// Because of this clear, a parent element's text is only what follows the last start tag
		// or cleared end tag inside it.
		textBuffer.setLength(0);
		if (localName.equals("MemberInfo")) {
			putAttribute("isMember", attributes);
			putAttribute("score", attributes);
			putAttribute("increaseSpeed", attributes);
			putRawAttribute("expriedTime", attributes);
		} else if (localName.equals("PaymentCentreUrl") ||
				localName.equals("PaymentUrl")) {
			putAttribute("openType", attributes);
		} else if (localName.equals("NextStepCmd-YES")) {
			putAttribute("times", attributes);
		} else if (localName.equals("SmsCharge") ||
				localName.equals("WapCharge") ||
				localName.equals("ZongWapCharge") ||
				localName.equals("ZongSDKCharge") || 
				localName.equals("GetJarPayment")) {
			// Only WapCharge switches wapMode on; the other charge elements just record chargeId.
			if (localName.equals("WapCharge")) {
				wapMode = true;
			}
			putAttribute("chargeId", attributes);
		} else if (localName.equals("Notification")) {
			putAttribute("id", attributes);
			putAttribute("button", attributes);
			putAttribute("event", attributes);
			putAttribute("Url", attributes);
		} else if (localName.equals("RegInfo")) {
			String type = attributes.getValue("type");
			if (!TextUtils.isEmpty(type)) {
				if (type.equalsIgnoreCase("wap")) {
					wapMode = true;
				}
				values.put("type", type);
			}
		} else if (localName.equalsIgnoreCase("Option")) {
			// Adds a charge keyed by the id attribute, and endElement later fills its value.
			// autoRetry is set to false whenever an Option with an id has no IsGoogleInApp
			// attribute; nothing here sets it back to true.
			String index = attributes.getValue("id");
			if (!TextUtils.isEmpty(index)) {
				ProductInfo pInfo = new ProductInfo();
				pInfo.key = index;
				if (response.charges == null) {
					response.charges = new ArrayList<ProductInfo>();
				}
				response.charges.add(pInfo);
				if (TextUtils.isEmpty(attributes.getValue("IsGoogleInApp"))) {
					response.autoRetry = false;
				}
			}
		} else if (localName.equals("DialogBox")) {
			if (response.dialogBoxes == null) {
				response.dialogBoxes = new ArrayList<DialogBox>();
			}
			DialogBox dialogBox = new DialogBox();
			// A non-numeric "postion" gives 0. An absent one leaves position at its default.
			String tmpPostion = attributes.getValue("postion");
			if (!TextUtils.isEmpty(tmpPostion)) {
				try {
					dialogBox.position = Integer.valueOf(tmpPostion);
				} catch (NumberFormatException e) {
					dialogBox.position = 0;
				}
			}
			// Any isShow other than Y or y, including a missing one, leaves the box hidden.
			String tmpVisible = attributes.getValue("isShow");
			if (!TextUtils.isEmpty(tmpVisible) && tmpVisible.equalsIgnoreCase("Y")) {
				dialogBox.shown = true;
			} else {
				dialogBox.shown = false;
			}
			response.dialogBoxes.add(dialogBox);
		} else if (localName.equals("NewsBox")) {
			if (response.newsBoxes == null) {
				response.newsBoxes = new ArrayList<NewsBox>();
			}
			NewsBox newsBox = new NewsBox();
			String position = attributes.getValue("postion");
			if (!TextUtils.isEmpty(position)) {
				try {
					newsBox.position = Integer.valueOf(position);
				} catch (NumberFormatException e) {
					newsBox.position = 0;
				}
			}
			// This also sets inNewsBox, which decides where the following Content and Title text
			// is stored.
			String shown = attributes.getValue("isShow");
			if (!TextUtils.isEmpty(shown) && shown.equalsIgnoreCase("Y")) {
				newsBox.shown = true;
				inNewsBox = true;
			} else {
				newsBox.shown = false;
				inNewsBox = false;
			}
			response.newsBoxes.add(newsBox);
		} else if (localName.equals("PricePoint")) {
			// Creating the list at the start tag gives any reply that contains a PricePoint a
			// non-null list, even when no entry passes the checks in endElement.
			if (response.pricePoints == null) {
				response.pricePoints = new ArrayList<PricePoint>();
			}
		} else if (localName.equals("Feature")) {
			if (response.features == null) {
				response.features = new ArrayList<FeatureEntry>();
			}
			// The entry is added before its attributes are read, so a Feature with no attributes
			// still yields an empty entry.
			FeatureEntry e = new FeatureEntry();
			response.features.add(e);
			String commonUser = attributes.getValue("commonUser");
			if (!TextUtils.isEmpty(commonUser)) {
				e.featureUser = commonUser;
			}
			String member = attributes.getValue("member");
			if (!TextUtils.isEmpty(member)) {
				e.featureMember = member;
			}
			String name = attributes.getValue("name");
			if(!TextUtils.isEmpty(name)) {
				e.featureName = name;
			}
		} else if(localName.equals("GoogleInApp")) {
			// GoogleInApp writes the same chargeId key as the charge elements, so the last
			// non-empty one seen wins.
			putAttribute("chargeId", attributes);
		} else if (localName.equals("DownloadData")) {
			// do nothing
		}
	}

}
