package com.melrelix.easyfinder.payment.net;

/**
 * One NewsBox of a reply: its position, whether it is shown, and its content and title.
 */
public class AccountInfo {
    public int accountType;
    public boolean isVerified;
    public String accountId;
    public String accountName;
}
