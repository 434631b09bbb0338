package com.melrelix.easyfinder.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Account holder that travels between components as a Parcelable. Its fields are package-private
 * and are set only through the setters.
 */
public class AccountBean implements Parcelable {
	String userName;
	String nickName;
	String email;
	String phone;
	String accountId;
	String avatarUrl;
	String token;
	String password;
	
	/**
	 * Raw-typed creator. Whatever reads the parcel must read the eight strings in the same order
	 * writeToParcel writes them.
	 */
	public static final Parcelable.Creator CREATOR = new AccountBeanCreator();

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

	/**
	 * The write order is the parcel layout: userName, nickName, email, phone, accountId,
	 * avatarUrl, token, password. Reordering or inserting a field here without changing the reader
	 * shifts every later value.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userName);
		dest.writeString(nickName);
		dest.writeString(email);
		dest.writeString(phone);
		dest.writeString(accountId);
		dest.writeString(avatarUrl);
		dest.writeString(token);
		dest.writeString(password);
	}
}
