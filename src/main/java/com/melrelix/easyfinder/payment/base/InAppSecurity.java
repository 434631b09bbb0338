package com.melrelix.easyfinder.payment.base;

import android.content.Context;
import android.text.TextUtils;

import com.melrelix.easyfinder.core.PaymentKey;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.util.Base64Encoder;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppSecurity {
	
    private static final SecureRandom random = new SecureRandom();
    private static HashSet knownNonces = new HashSet();
    private static String publicKeyBase64;
    
    static {
    	int type = 0;
    	switch(type) {
    	case 0:
    		publicKeyBase64 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA2dxrF+a/C0nsW1bMyDWmqN6u5eAkD9FrpxoLHSLpLJMnRP4y2rtcp0CtbLWUqJejFuqoQKzZrk2XMyX+luybZCTdW+ytvw327E9zdzZ3DN8sBTyQ/P+0ORXDpBhSu8r7J+S7y7Kn3+VeEFa9q03gsu1BI9RsWCQAU5qH8ToT+JPr2MOmUweDWMJ3AvGVyitg9AI4R4TRaxCaSw0al2apGSPHlKC9Jpgc4l/A34UggQwYEHylqlZscETA7pmWfiZfBv8UdQEDwUMNehZjDpeOkYGlzEP/6xeYwzzF91duoAa0GdzbbeC/AqGYpt1W2ppkdUsp3SEbTIOBtD02XXmx1QIDAQAB";
    		break;
    	case 1:
    		publicKeyBase64 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAumKdY+pqbntTI3pQr2LVH6gLhSSi1XFgfOGq2S9kqiXLC4ti/kzcPXRi4/fnbs9Sr3FS/QGalbxDP2mJftKpSnm61BFb72G72sranynm/foCRNatv/1vPw+1XFvDVYEembMEzAHq2WPoLPIzgXD6i2YBRLKrw8JMjjIL9PosYaEvaIkPOKR7J3gqaBDIzXdM2w9FSBompWrecuC8llDgoPrPrZicIVvuVKx+14Fl2aIw+WEeDi/WoKcFm7JovoDTFBkNcfmxPgZV2Kifrccq3J8pMRsDZhZ1m+PS0ACkR8dI4NF37vTO7sv17GvrXC/utE+PES0oZVfmt3g3ZzMqcQIDAQAB";
    		break;
    	case 2:
    		publicKeyBase64 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAumKdY+pqbntTI3pQr2LVH6gLhSSi1XFgfOGq2S9kqiXLC4ti/kzcPXRi4/fnbs9Sr3FS/QGalbxDP2mJftKpSnm61BFb72G72sranynm/foCRNatv/1vPw+1XFvDVYEembMEzAHq2WPoLPIzgXD6i2YBRLKrw8JMjjIL9PosYaEvaIkPOKR7J3gqaBDIzXdM2w9FSBompWrecuC8llDgoPrPrZicIVvuVKx+14Fl2aIw+WEeDi/WoKcFm7JovoDTFBkNcfmxPgZV2Kifrccq3J8pMRsDZhZ1m+PS0ACkR8dI4NF37vTO7sv17GvrXC/utE+PES0oZVfmt3g3ZzMqcQIDAQAB";
    		break;
    	case 3:
    	default:
    		publicKeyBase64 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA2dxrF+a/C0nsW1bMyDWmqN6u5eAkD9FrpxoLHSLpLJMnRP4y2rtcp0CtbLWUqJejFuqoQKzZrk2XMyX+luybZCTdW+ytvw327E9zdzZ3DN8sBTyQ/P+0ORXDpBhSu8r7J+S7y7Kn3+VeEFa9q03gsu1BI9RsWCQAU5qH8ToT+JPr2MOmUweDWMJ3AvGVyitg9AI4R4TRaxCaSw0al2apGSPHlKC9Jpgc4l/A34UggQwYEHylqlZscETA7pmWfiZfBv8UdQEDwUMNehZjDpeOkYGlzEP/6xeYwzzF91duoAa0GdzbbeC/AqGYpt1W2ppkdUsp3SEbTIOBtD02XXmx1QIDAQAB";
    		break;	
    	}//end switch
    	
    }//end static
    
	public InAppSecurity() {
		super();
	}//end
        
    public static long generateNonce() {
        long l = random.nextLong();
        knownNonces.add(Long.valueOf(l));
        return l;
    }
    
	 public static PublicKey generatePublicKey(String encodedPublicKey) {
		  try {
		   byte[] decodedKey = Base64Encoder.decode(encodedPublicKey.getBytes());
		   KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		   return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
		  } catch (NoSuchAlgorithmException e) {
			  LogUtil.info("Payment","NoSuchAlgorithmException generatePublicKeye= "+e);
		   throw new RuntimeException(e);
		  } catch (InvalidKeySpecException e) {
			  LogUtil.info("Payment","InvalidKeySpecException generatePublicKeye= "+e);
		   throw new IllegalArgumentException(e);
		  }
	}//end generatePublicKey		
		
	//通过校验购买返回的信息，来判定正确性
	public static ArrayList verifyPurchase(String signedData, String signature, Context context) {
		LogUtil.info("Payment","signedData = " + signedData);
		if (signedData == null)	return null;
		LogUtil.info("Payment","!TextUtils.isEmpty(signature) = " + !TextUtils.isEmpty(signature));
		boolean verified = false;
		if (!TextUtils.isEmpty(signature)) {
			//构建IabSecurity的公钥
			PublicKey key = generatePublicKey(publicKeyBase64);//用公钥匙非对称验证购买的合法性
			//a.用公钥匙key非对称验证signedData和从服务器端返回的Signature
			verified = verifySignature(key, signedData, signature);
			LogUtil.info("Payment","verified = "+ verified);
			if (!verified) {
				return null;
			}//end if(!verified)
		}//end if
		long nonce;
	    JSONArray orders;
	    int numTransactions;
	    //b.验证nonce的合法性
	    try {
	    	JSONObject json = new JSONObject(signedData);
	    	nonce = json.optLong("nonce");
	    	orders = json.optJSONArray("orders");
	    	numTransactions = 0;
	    	if (orders != null) {
	    		numTransactions = orders.length();
	    	}
	    } catch (JSONException e) {
			LogUtil.info("Payment","JSONException e = " + e);
	    	return null;
	    }
	    if(!InAppSecurity.isNonceKnown(nonce)) {
	    	LogUtil.info("Payment","!InAppSecurity.isNonceKnown(nonce) = " + !InAppSecurity.isNonceKnown(nonce));
	    	return null;
	    }
	    	
	    //c.已验证了消息是合法的，现在解析交易记录		
	    ArrayList PurchaseList = new ArrayList();
	    PrefsRegistry registry = PrefsRegistry.getInstance2(context);
		PrefStore prefStore = registry.payPrefs;
	    try {
	    	LogUtil.info("Payment","numTransactions =" + numTransactions);
	    	for(int i=0; i < numTransactions; i++){
	    		JSONObject jsonOrder = orders.getJSONObject(i);
	    		int state = jsonOrder.getInt("purchaseState");
		        String productId = jsonOrder.getString("productId");
		        long time = jsonOrder.getLong("purchaseTime");
		        String orderId = jsonOrder.optString("orderId", "");
		        String notifyId = null;
		        String developerPayload = null;
		        if(jsonOrder.has("notificationId"))
		        {
		        	notifyId = jsonOrder.getString("notificationId");
		        }
		        developerPayload = jsonOrder.optString("developerPayload", null);
		         //购买记录未通过签名验证时跳过
		        if(state == PurchaseState.PURCHASED.ordinal()
		        		&& verified == false){
		            continue;
		        }//end if
		        PurchaseRecord purchaseRecord = new PurchaseRecord(PurchaseState.fromIndex(state),notifyId, productId,orderId,time,developerPayload);
		        PurchaseList.add(purchaseRecord);
	    	}//end for
	    } catch (JSONException we) {
			LogUtil.info("Payment","JSONException we =" + we);
	    	return null;
	    } 
	   
	    prefStore.setBoolean(PaymentKey.isrequestpurchase, false);
	    removeNonce(nonce);
        return PurchaseList;
	}//end verifyPurchase

	public static void removeNonce(long nonce){
		knownNonces.remove(nonce);
	}
	
	//a.非对称验证 signedData和服务器端返回的signature的合法性
	public static boolean verifySignature(PublicKey key, String signedData,String signature) {
		boolean verify = false;
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);//公钥匙
			sig.update(signedData.getBytes()); //signedData
			if (!sig.verify(Base64Encoder.decode(signature.getBytes()))) {
				LogUtil.info("Payment","verify = " + verify);
				return verify;
			}//end if
			return true;
		} catch (NoSuchAlgorithmException e) {
			LogUtil.info("Payment","NoSuchAlgorithmException e= " + e);
		} catch (InvalidKeyException e) {
			LogUtil.info("Payment","InvalidKeyException e= " + e);
		} catch (SignatureException e) {
			LogUtil.info("Payment","SignatureException e= " + e);
		}//end try
		LogUtil.info("Payment","verify end = " + verify);
		return verify;
	}//end verifySignature

	public static boolean isNonceKnown(long nonce){
		return knownNonces.contains(nonce);
	}
	
}//end
