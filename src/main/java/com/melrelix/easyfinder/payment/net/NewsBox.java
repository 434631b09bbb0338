package com.melrelix.easyfinder.payment.net;

/**
 * One NewsBox of a reply: its position, whether it is shown, and its content and title.
 */
public class NewsBox {
    public int position;
    public boolean shown;
    public String content;
    public String title;
}
