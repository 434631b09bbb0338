/*
 * Applies an RC4 keystream XOR to strings and pairs it with Base64 for storage. rc4Crypt derives
 * the keystream from the key alone, so running it twice with the same key restores the text.
 * encryptEncode XORs the text and then Base64-encodes its default-charset bytes; decodeDecrypt
 * undoes those steps in reverse order.
 */
package com.melrelix.easyfinder.core;

import com.melrelix.easyfinder.util.Base64Encoder;

public class Rc4Util
{
    public static String decodeDecrypt(String keyValue, String encoded)
    {
        String decryptstr = encoded;
        byte[] temp = Base64Encoder.decode(decryptstr.getBytes());
        decryptstr = new String(temp);
        return rc4Crypt(decryptstr, keyValue);
    }

    public static String encryptEncode(String keyValue, String text)
    {
        String encryptstr = rc4Crypt(text, keyValue);
        return new String(Base64Encoder.encode(encryptstr.getBytes()));
    }

    public static String rc4Crypt(String plainStr, String key)
    {
        int i = 0;
        int j = 0;

        int[] sbox = new int[256];
        byte[] secretBytes = new byte[256];
        for (i = 0; i < 256; i++)
            sbox[i] = i;
        for (i = 0; i < 256; i++)
        {
            // An empty key throws ArithmeticException here from the modulo by zero.
            secretBytes[i] = (byte) key.charAt(i % key.length());
        }

        for (i = 0; i < 255; i++)
        {
            j = (j + sbox[i] + secretBytes[i]) % 256;
            int temp = sbox[i];
            sbox[i] = sbox[j];
            sbox[j] = temp;
        }

        char[] plainChars = plainStr.toCharArray();
        char[] cipherChars = new char[plainChars.length];

        i = j = 0;
        for (short pos = 0; pos < plainChars.length; pos++)
        {
            i++;
            i %= 256;
            j = (j + sbox[i]) % 256;
            int temp = sbox[i];
            sbox[i] = sbox[j];
            sbox[j] = temp;

            int keybyte = sbox[(sbox[i] + sbox[j] % 256) % 256];

            // Each output char is its input char XORed with one keystream byte, so length is kept
            // and only the low eight bits change: 'A' (65) with keystream byte 3 becomes 'B' (66).
            int t = (char) keybyte ^ plainChars[pos];

            cipherChars[pos] = (char) t;
        }

        return new String(cipherChars);
    }
}
