package com.melrelix.easyfinder.payment.net;

/**
 * One server message (a Message element of the payment reply), shown one per OK by
 * BaseActivity.showNextMessage().
 */
public class ServerMessage {
    public String text;
}
