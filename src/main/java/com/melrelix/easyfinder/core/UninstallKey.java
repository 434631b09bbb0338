/*
 * Key names for the uninstall-protection flag and the logo-display flag.
 */
package com.melrelix.easyfinder.core;

public enum UninstallKey
{
    // 拦截卸载是否打开的标记
    isuninstallprotectstrengthenon,

    isshowlogo,;
}
