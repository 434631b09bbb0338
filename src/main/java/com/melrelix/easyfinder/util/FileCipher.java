package com.melrelix.easyfinder.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The file format of a contacts backup as the app and the backup server store it: the bytes XORed
 * with an RC4 keystream. Encrypting and decrypting are the same operation.
 */
public class FileCipher
{
    private static final byte[] KEY = "EasyFinder contacts".getBytes();

    public static void encrypt(String source, String target) throws IOException
    {
        crypt(source, target);
    }

    public static void decrypt(String source, String target) throws IOException
    {
        crypt(source, target);
    }

    private static void crypt(String source, String target) throws IOException
    {
        int[] sbox = new int[256];
        for (int i = 0; i < 256; i++)
        {
            sbox[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++)
        {
            j = (j + sbox[i] + (KEY[i % KEY.length] & 0xff)) & 0xff;
            int t = sbox[i];
            sbox[i] = sbox[j];
            sbox[j] = t;
        }
        InputStream in = new FileInputStream(source);
        OutputStream out = new FileOutputStream(target);
        try
        {
            byte[] buffer = new byte[4096];
            int read;
            int i = 0, j = 0;
            while ((read = in.read(buffer)) > 0)
            {
                for (int k = 0; k < read; k++)
                {
                    i = (i + 1) & 0xff;
                    j = (j + sbox[i]) & 0xff;
                    int t = sbox[i];
                    sbox[i] = sbox[j];
                    sbox[j] = t;
                    buffer[k] ^= sbox[(sbox[i] + sbox[j]) & 0xff];
                }
                out.write(buffer, 0, read);
            }
        }
        finally
        {
            in.close();
            out.close();
        }
    }
}
