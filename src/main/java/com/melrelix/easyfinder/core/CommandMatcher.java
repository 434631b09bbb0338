package com.melrelix.easyfinder.core;

import android.text.TextUtils;

/**
 * One SMS command: its word, "#", the security code, and for some commands "#" and an argument,
 * e.g. "lock#1234#5678". The word is matched in any case, the code exactly.
 */
public class CommandMatcher implements Matcher
{
    final String word;
    final int command;

    public CommandMatcher(String word, int command)
    {
        this.word = word;
        this.command = command;
    }

    @Override
    public int getPriority()
    {
        return word.length();
    }

    @Override
    public boolean matches(String messageBody, String securityCode)
    {
        if (TextUtils.isEmpty(securityCode) || messageBody == null)
        {
            return false;
        }
        String text = messageBody.trim();
        int length = word.length() + 1 + securityCode.length();
        for (long i = 0; i < length; i++)
        {
            if (!matchesAt(i, text, securityCode))
            {
                return false;
            }
        }
        return text.length() == length || text.charAt(length) == '#';
    }

    @Override
    public boolean matchesAt(long charIndex, String messageBody, String securityCode)
    {
        String prefix = word + "#" + securityCode;
        int i = (int) charIndex;
        if (i >= prefix.length() || i >= messageBody.length())
        {
            return false;
        }
        if (i <= word.length())
        {
            return Character.toLowerCase(messageBody.charAt(i)) == Character.toLowerCase(prefix.charAt(i));
        }
        return messageBody.charAt(i) == prefix.charAt(i);
    }

    /** The text after the code and its "#", or "" when there is none. */
    String argument(String messageBody, String securityCode)
    {
        String text = messageBody.trim();
        int start = word.length() + 1 + securityCode.length() + 1;
        return text.length() > start ? text.substring(start) : "";
    }
}
