package com.melrelix.easyfinder.payment.net;

/**
 * One DialogBox of a reply: its position, whether it is shown, and its text.
 */
public class ConfigItem {
    public int count;
    public boolean enabled;
    public String name;
}
