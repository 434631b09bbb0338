package com.melrelix.easyfinder.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One account to sign in with: the app's own ("NQ", user name and password) or a platform's
 * (FACEBOOK, TWITTER, GMAIL: id, token and profile). The sign-in screen and the OAuth helpers set
 * it, UcProcessor reads it under the protocol's names. The parcel holds the fields in the order
 * PlatformAccountCreator reads them.
 */
public class PlatformAccount implements Parcelable {
    String id;
    String displayName;
    String email;
    String token;
    String platform;
    String tokenSecret;
    String nickName;
    String extraInfo;
    String userName;
    String password;
    String confirmPassword;

    public static final Parcelable.Creator CREATOR = new PlatformAccountCreator();

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountId() {
        return id;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAuthToken() {
        return token;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getAccountType() {
        return platform;
    }

    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUsername() {
        return userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    public String getNewPassword() {
        return confirmPassword;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(displayName);
        dest.writeString(email);
        dest.writeString(token);
        dest.writeString(platform);
        dest.writeString(tokenSecret);
        dest.writeString(nickName);
        dest.writeString(extraInfo);
    }
}
