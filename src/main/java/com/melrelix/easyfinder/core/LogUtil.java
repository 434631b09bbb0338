package com.melrelix.easyfinder.core;

/*
 * Logging is switched off: every method ignores its arguments.
 */
public final class LogUtil
{
    /**
     * Callers still build their message strings, since arguments are evaluated before the call.
     */
    public static void info(String tag, String message)
    {
    }

    public static void debug(String tag, String message)
    {
    }

    public static void warn(String tag, String message)
    {
    }

    public static void error(String tag, String message)
    {
    }
}
