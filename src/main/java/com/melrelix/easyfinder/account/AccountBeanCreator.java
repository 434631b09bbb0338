/*
 * Rebuilds an AccountBean from a parcel by reading its eight strings in one fixed sequence, and
 * gives Parcelable the typed array it asks for.
 */
package com.melrelix.easyfinder.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads an AccountBean back in the order AccountBean.writeToParcel writes it.
 */
final class AccountBeanCreator implements Parcelable.Creator {

    public Object createFromParcel(Parcel in) {
        AccountBean bean = new AccountBean();
        // If this order drifts from the write order, every value lands in the wrong field without
        // raising any error.
        bean.userName = in.readString();
        bean.nickName = in.readString();
        bean.email = in.readString();
        bean.phone = in.readString();
        bean.accountId = in.readString();
        bean.avatarUrl = in.readString();
        bean.token = in.readString();
        bean.password = in.readString();
        return bean;
    }

    public Object[] newArray(int size) {
        return new AccountBean[size];
    }
}
