/*
 * Constant names for account fields, from account type to password.
 */
package com.melrelix.easyfinder.core;

public enum AccountKey
{
    ACCOUNT_TYPE,
    ACCOUNT_ID,
    ACCOUNT_NAME,
    NICK_NAME,
    OAUTH_TOKEN,
    EMAIL,
    USERNAME,
    PASSWORD;
}
