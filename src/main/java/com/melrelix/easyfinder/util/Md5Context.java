package com.melrelix.easyfinder.util;

/**
 * MD5 with its running state open to the caller, so a stream can be hashed, saved and resumed
 * (CommonUtils.encryptBytes). finish(key) hashes the key after the data and fills digest.
 */
public class Md5Context
{
    /** Key closing the header digest of an encoded message. */
    public static final byte[] HEADER_KEY = { 0x45, 0x46, 0x2d, 0x68, 0x65, 0x61, 0x64, 0x72 };
    /** Key closing each keystream digest of an encoded message. */
    public static final byte[] STREAM_KEY = { 0x45, 0x46, 0x2d, 0x73, 0x74, 0x72, 0x65, 0x6d };

    public long[] state = new long[4];
    /** Number of bits hashed, low word first. */
    public long[] count = new long[2];
    public byte[] buffer = new byte[64];
    public byte[] digest = new byte[16];

    private static final int[] S = { 7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21 };
    private static final long[] T = new long[64];

    static
    {
        for (int i = 0; i < 64; i++)
        {
            T[i] = (long) (Math.abs(Math.sin(i + 1)) * 4294967296.0) & 0xffffffffL;
        }
    }

    public void init()
    {
        count[0] = count[1] = 0;
        state[0] = 0x67452301L;
        state[1] = 0xefcdab89L;
        state[2] = 0x98badcfeL;
        state[3] = 0x10325476L;
    }

    public void update(byte[] input, int length)
    {
        int index = (int) ((count[0] >>> 3) & 0x3f);
        count[0] += (long) length << 3;
        if (count[0] > 0xffffffffL)
        {
            count[1] += count[0] >>> 32;
            count[0] &= 0xffffffffL;
        }
        int partLength = 64 - index;
        int i = 0;
        if (length >= partLength)
        {
            System.arraycopy(input, 0, buffer, index, partLength);
            transform(buffer, 0);
            for (i = partLength; i + 63 < length; i += 64)
            {
                transform(input, i);
            }
            index = 0;
        }
        System.arraycopy(input, i, buffer, index, length - i);
    }

    /** Hashes key after the data, pads, and leaves the 16-byte result in digest. */
    public void finish(byte[] key)
    {
        update(key, key.length);
        byte[] bits = new byte[8];
        for (int i = 0; i < 8; i++)
        {
            bits[i] = (byte) (count[i / 4] >>> (8 * (i % 4)));
        }
        int index = (int) ((count[0] >>> 3) & 0x3f);
        int padLength = index < 56 ? 56 - index : 120 - index;
        byte[] padding = new byte[padLength];
        padding[0] = (byte) 0x80;
        update(padding, padLength);
        update(bits, 8);
        for (int i = 0; i < 16; i++)
        {
            digest[i] = (byte) (state[i / 4] >>> (8 * (i % 4)));
        }
    }

    private void transform(byte[] block, int offset)
    {
        long[] x = new long[16];
        for (int i = 0; i < 16; i++)
        {
            int p = offset + i * 4;
            x[i] = (block[p] & 0xffL) | (block[p + 1] & 0xffL) << 8 | (block[p + 2] & 0xffL) << 16
                    | (block[p + 3] & 0xffL) << 24;
        }
        long a = state[0], b = state[1], c = state[2], d = state[3];
        for (int i = 0; i < 64; i++)
        {
            long f;
            int g;
            if (i < 16)
            {
                f = (b & c) | (~b & d);
                g = i;
            }
            else if (i < 32)
            {
                f = (d & b) | (~d & c);
                g = (5 * i + 1) % 16;
            }
            else if (i < 48)
            {
                f = b ^ c ^ d;
                g = (3 * i + 5) % 16;
            }
            else
            {
                f = c ^ (b | ~d);
                g = (7 * i) % 16;
            }
            long sum = (a + (f & 0xffffffffL) + T[i] + x[g]) & 0xffffffffL;
            int s = S[(i / 16) * 4 + i % 4];
            long rotated = ((sum << s) | (sum >>> (32 - s))) & 0xffffffffL;
            a = d;
            d = c;
            c = b;
            b = (b + rotated) & 0xffffffffL;
        }
        state[0] = (state[0] + a) & 0xffffffffL;
        state[1] = (state[1] + b) & 0xffffffffL;
        state[2] = (state[2] + c) & 0xffffffffL;
        state[3] = (state[3] + d) & 0xffffffffL;
    }
}
