/*
 * Holds the fixed list of permission names requested for Facebook login.
 */
package com.melrelix.easyfinder.account;

public class FacebookPermissions {

    public static final String[] permissions = {
            "publish_stream", "read_stream", "offline_access", "email"
    };
}
