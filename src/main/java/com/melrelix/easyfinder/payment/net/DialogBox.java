package com.melrelix.easyfinder.payment.net;

/**
 * One DialogBox of a reply: its position, whether it is shown, and its text.
 */
public class DialogBox {
    public int position;
    public boolean shown;
    public String text;
}
