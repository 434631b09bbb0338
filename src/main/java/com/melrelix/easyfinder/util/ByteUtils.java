package com.melrelix.easyfinder.util;

public class ByteUtils
{
    /** CRC-16 (polynomial 0x8005, reflected, initial value 0) of the bytes. */
    public static short crc16(byte[] data)
    {
        int crc = 0;
        for (byte b : data)
        {
            crc ^= b & 0xff;
            for (int i = 0; i < 8; i++)
            {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xa001 : crc >>> 1;
            }
        }
        return (short) crc;
    }
}
