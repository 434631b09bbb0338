/*
 * Rebuilds PlatformAccount objects from parcels for the Parcelable machinery, with the untyped
 * Creator methods delegating to typed helpers.
 */
package com.melrelix.easyfinder.account;

import android.os.Parcel;
import android.os.Parcelable;

final class PlatformAccountCreator implements Parcelable.Creator {
    public PlatformAccount readAccount(Parcel parcel) {
        PlatformAccount platformAccount = new PlatformAccount();
        try {
            // Eight strings are read in this fixed order, so whatever writes the parcel must write
            // the same fields in the same order.
            platformAccount.id = parcel.readString();
            platformAccount.displayName = parcel.readString();
            platformAccount.email = parcel.readString();
            platformAccount.token = parcel.readString();
            platformAccount.platform = parcel.readString();
            platformAccount.tokenSecret = parcel.readString();
            platformAccount.nickName = parcel.readString();
            platformAccount.extraInfo = parcel.readString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return platformAccount;
    }

    public PlatformAccount[] createAccountArray(int size) {
        return new PlatformAccount[size];
    }

    public Object createFromParcel(Parcel in) {
        return readAccount(in);
    }

    public Object[] newArray(int size) {
        return createAccountArray(size);
    }

}
