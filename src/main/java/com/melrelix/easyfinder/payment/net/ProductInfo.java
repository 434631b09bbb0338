package com.melrelix.easyfinder.payment.net;

/**
 * One charge option of a reply: key is the Option id (the charge id), value its display name.
 */
public class ProductInfo {
    public String key;
    public String value;
}
