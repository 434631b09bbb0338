package com.melrelix.easyfinder.util;

import java.util.Base64;

/**
 * Base64 for the app's protocols and files: encode gives the standard alphabet with padding,
 * decode also accepts line breaks.
 */
public class Base64Encoder
{
    public static byte[] encode(byte[] data)
    {
        return Base64.getEncoder().encode(data);
    }

    public static byte[] decode(byte[] data)
    {
        return Base64.getMimeDecoder().decode(data);
    }
}
