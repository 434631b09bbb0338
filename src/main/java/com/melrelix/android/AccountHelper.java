/*
 * Keeps the signed-in user's profile in the user preference store and reads account fields from
 * the account store, both reached through PrefsRegistry.getInstance(context). updateUserInfo is
 * the main entry: it copies server-supplied ContentValues into preferences and records whether the
 * user type changed. It then compares the member flag before and after the write, and either turns
 * member settings on or posts a notice and resets them. canUseFullFeatures combines the member
 * flag with the user type. Every method is static and reads preferences again on each call, so
 * results always reflect the latest writes.
 */
package com.melrelix.android;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.core.AccountKey;
import com.melrelix.easyfinder.core.ContactsKey;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.UserInfoKey;
import com.melrelix.easyfinder.smart.SmartSettings;
import com.melrelix.easyfinder.ui.MainActivity;

//用户账号帮助类
public class AccountHelper {
	
	// 会员账户—— 1
	public static int TYPE_TRIAL = 16;
	/**
	 * User type codes are stored as decimal strings under UserInfoKey.usertype. TYPE_FREE is also
	 * the fallback when nothing is stored or the stored value does not parse.
	 */
	public static int TYPE_MEMBER = 1;
	public static int TYPE_FREE = 32;
	
	/**
	 * These are the flag values written under UserInfoKey.ismember. isMember compares the stored
	 * string with MEMBER_TRUE ignoring case, and getMemberFlag falls back to MEMBER_FALSE when
	 * nothing is stored.
	 */
	private static String MEMBER_TRUE = "";
	private static String MEMBER_FALSE = "";
	
	public static int getUserType(Context context){
		// A stored value that Integer.parseInt rejects, such as "abc", also yields TYPE_FREE (32),
		// because the exception is swallowed and the default stays in place.
		String umode = PrefsRegistry.getInstance(context).userPrefs.getStringOr(UserInfoKey.usertype, String.valueOf(TYPE_FREE));
		int type = TYPE_FREE;
		try{
			type = Integer.parseInt(umode);
		}
		catch(Exception e)
		{
			
		}
		return type;
	}
	
	public static void setUserType(Context context,int type){
		PrefsRegistry.getInstance(context).userPrefs.setString(UserInfoKey.usertype, String.valueOf(type));
	}
 
	public static void updateUserInfo(Context context, ContentValues values) {
		// 1. save the user info
		PrefStore store = PrefsRegistry.getInstance(context).userPrefs;
		// A missing or blank incoming field leaves the previously stored value as it was.
		putStringValue("UID", UserInfoKey.uid, values, store);
		putStringValue("LevelName", UserInfoKey.levelname, values, store);
		putStringValue("IsRegistered", UserInfoKey.isregistered, values, store);
		putStringValue("Balance", UserInfoKey.balance, values, store);
		// Because this uses putValue, a present expriedTime key overwrites the stored expiry even
		// when its value is empty.
		putValue("expriedTime", UserInfoKey.expiredtime, values, store);
		
		// Reading the type before and after the write detects a change. A stored 32 and an
		// incoming "1" set isUserTypeChanged to true. An absent or empty UserType leaves the type
		// alone and sets the flag to false. The flag is rewritten on every call.
		int type = getUserType(context);		
		putStringValue("UserType", UserInfoKey.usertype, values, store);
		int newType = getUserType(context);
		if(newType != type){
			PrefsRegistry.getInstance(context).userPrefs.setBoolean(UserInfoKey.isUserTypeChanged, Boolean.valueOf(true));
		}else{
			PrefsRegistry.getInstance(context).userPrefs.setBoolean(UserInfoKey.isUserTypeChanged, Boolean.valueOf(false));
		}
		// The member flag gets the same before-and-after comparison. Becoming a member enables
		// member settings. Losing membership shows the expiry notification and then resets the
		// settings. No transition does neither.
		boolean oldMember = isMember(context);
		putStringValue("isMember", UserInfoKey.ismember, values, store);
		boolean newMember = isMember(context);

		if(!oldMember && newMember){
			updateMemberState(context);
		}else if(oldMember && !newMember){
			//会员过期
			notifyMemberExpired(context);
			clearMemberState(context);
		}
	}
	
	/**
	 * Posts an auto-cancelling notification that opens MainActivity. It uses 3 as both
	 * notification id and request code, so a later post with 3 replaces it. It then stores
	 * isShouldGuideMember as true.
	 */
	private static void notifyMemberExpired(Context context){
		Intent intent = new Intent();
		intent.setClass(context, MainActivity.class);
		NotificationHelper.showIntentNotification(context, intent, context.getString(R.string.app_name), 
				context.getString(R.string.member_expired_guide_notification), R.drawable.icon_notification_normal, 3);
		PrefsRegistry.getInstance(context).userPrefs.setBoolean(UserInfoKey.isShouldGuideMember, Boolean.valueOf(true));
	}
	
	public static void setLevelName(Context context,String levelname){
		PrefsRegistry.getInstance(context).userPrefs.setString(UserInfoKey.levelname, levelname);
	}
	public static void setMemberFlag(Context context,boolean isMember){
		String memberString = MEMBER_FALSE;
		if(isMember){
			memberString = MEMBER_TRUE;
		}
		PrefsRegistry.getInstance(context).userPrefs.setString(UserInfoKey.ismember, memberString);
	}
	
	/**
	 * Writes to store only when values contains key and its string form is non-empty; in every
	 * other case the store is left untouched.
	 */
	public static void putStringValue(String key, UserInfoKey localKey, ContentValues values, PrefStore store)
	{
		if ( values.containsKey(key) ) {
			String value = values.getAsString(key);
			if (!TextUtils.isEmpty(value)) {
				store.setString(localKey, value);
			}
    	} 
	}	
	
	// 保存用户的备份后的信息（联系人）。
	public static void updateBusinessData(Context context, ContentValues values) {
		// BusinessData is split on '#'. The second field is taken as the backup time and the third
		// is stored under contacts_network_num; any field that is missing or empty is skipped. A
		// non-empty value always clears contactChanged. An empty value blanks both stored fields.
		// An absent key changes nothing.
		if ( values.containsKey("BusinessData") ) {
			String value = values.getAsString("BusinessData");
			PrefStore store = PrefsRegistry.getInstance(context).contactPrefs;
			if (!TextUtils.isEmpty(value)) {
				String[] data = value.split("#");
				String time = "";
				String number = "";

				if (data.length > 1) {
					time = data[1];
				}
				if (data.length > 2) {
					number = data[2];
				}
				if (!TextUtils.isEmpty(number)) {
					store.setString(ContactsKey.contacts_network_num, number);
				}
				if (!TextUtils.isEmpty(time)) {
					store.setString(ContactsKey.contacts_backup_time, time.split("")[0]);
				}
				store.setBoolean(ContactsKey.contactChanged, Boolean.valueOf(false));
			} else {
				store.setString(ContactsKey.contacts_network_num, "");
				store.setString(ContactsKey.contacts_backup_time, "");
			}
		}
	}
	
	public static void setUid(Context context,String uid){
		PrefsRegistry.getInstance(context).userPrefs.setString(UserInfoKey.uid, uid);
	}
	
	/**
	 * Unlike putStringValue, this writes whenever the key is present, including an empty or null
	 * value.
	 */
	public static void putValue(String key, UserInfoKey localKey, ContentValues values, PrefStore store)
	{
		if ( values.containsKey(key) ) {
			String value = values.getAsString(key);
			store.setString(localKey, value);
    	} 
	}	
	
	public static boolean isMember(Context context){
		String loginFlag = getMemberFlag(context);
		return loginFlag.equalsIgnoreCase(MEMBER_TRUE);
	}
	public static String getMemberFlag(Context context){
		String loginFlag = PrefsRegistry.getInstance(context).userPrefs.getStringOr(UserInfoKey.ismember, MEMBER_FALSE);
		return loginFlag;
	}
	
	public static void setEmail(Context context,String email){
		PrefsRegistry.getInstance(context).accountPrefs.setString(AccountKey.EMAIL, email);
	}
	
	//余额
	public static String getBalance(Context context){
		// Balance, level name and uid each read as "0" when nothing has been stored.
		String balance = PrefsRegistry.getInstance(context).userPrefs.getStringOr(UserInfoKey.balance, "0");
		return balance;
	}
	
	public static String getLevelName(Context context){
		return PrefsRegistry.getInstance(context).userPrefs.getStringOr(UserInfoKey.levelname, "0");
	}
	
	
	//获取用户ID
	public static String getUid(Context context){
		return PrefsRegistry.getInstance(context).userPrefs.getStringOr(UserInfoKey.uid, "0");
	}
	
	//更新会员相关设置
	public static void updateMemberState(Context context){
		// Enables tracking and disables wipe only when a username is stored. With no account it
		// changes nothing.
		if(!isAccountEmpty(context)){
			SmartSettings.setTrackingEnabled(context, true);
			SmartSettings.setWipeEnabled(context, false);	
		}
	}
	//清除会员相关设置
	public static void clearMemberState(Context context){
		// Unlike updateMemberState, this resets both settings whether or not an account exists.
		SmartSettings.setTrackingEnabled(context, false);
		SmartSettings.setWipeEnabled(context, false);	
	}
	
	public static String getAccountName(Context context){
		return PrefsRegistry.getInstance(context).accountPrefs.getString(AccountKey.ACCOUNT_NAME);
	}
	
	public static String getUsername(Context context){
		return PrefsRegistry.getInstance(context).accountPrefs.getString(AccountKey.USERNAME);
	}
	
	public static String getEmail(Context context){
		return PrefsRegistry.getInstance(context).accountPrefs.getString(AccountKey.EMAIL);
	}	
	/**
	 * Only the username is checked. A null or zero-length username counts as empty, regardless of
	 * the stored account name or email.
	 */
	public static boolean isAccountEmpty(Context context){
		if(AccountHelper.getUsername(context) == null ||
				AccountHelper.getUsername(context).length() <= 0){
			return true;
		}else{
			return false;
		}
	}	
	public static String getExpiredTime(Context context){
		return PrefsRegistry.getInstance(context).userPrefs.getStringOr(UserInfoKey.expiredtime, "");
	}
	
	/**
	 * Returns true for two combinations only: not a member with TYPE_FREE, or a member with
	 * TYPE_MEMBER. Any other pairing returns false, such as a member with TYPE_TRIAL (16) or a
	 * non-member with TYPE_MEMBER.
	 */
	public static boolean canUseFullFeatures(Context context){
		if((!isMember(context) && getUserType(context) == AccountHelper.TYPE_FREE)
				|| (isMember(context)&& getUserType(context) == AccountHelper.TYPE_MEMBER)){
			return true;
		}else{
			return false;
		}
	}
}
