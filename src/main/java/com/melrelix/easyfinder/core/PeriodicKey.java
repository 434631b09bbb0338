/*
 * Single key name recording whether the periodic connection succeeded.
 */
package com.melrelix.easyfinder.core;

public enum PeriodicKey
{
    is_periodicalConnect_succeed,;
}
