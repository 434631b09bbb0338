/*
 * Key names for install data: license agreement, channel id and referrer.
 */
package com.melrelix.easyfinder.core;

public enum InstallKey
{

    AgreeLicense,
    chanelid,

    referrerSource,
    installReferrrer,
    ;
}
