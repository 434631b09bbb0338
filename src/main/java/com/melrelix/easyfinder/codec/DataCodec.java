package com.melrelix.easyfinder.codec;

import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.util.Md5Context;

import java.io.UnsupportedEncodingException;

/**
 * The payment protocol's wire encoding: a UTF-8 text run through CommonUtils.encryptBytes (a
 * 16-byte digest header, then each byte masked by a digest of the byte sent before it), and back.
 */
public class DataCodec {

    public static byte[] encode(String text) {
        byte[] plain = toBytes(text);
        return CommonUtils.encryptBytes(plain, plain.length);
    }

    /**
     * The inverse of encode: the mask of each byte is rebuilt from the encoded byte before it, as
     * encryptBytes made it.
     */
    public static String decode(byte[] data) {
        int count = data.length - 16;
        byte[] plain = new byte[count];
        long[] savedState = new long[4];
        long[] savedCount = new long[2];
        byte[] savedBuffer = new byte[64];
        Md5Context mc = new Md5Context();
        mc.init();
        System.arraycopy(mc.state, 0, savedState, 0, savedState.length);
        System.arraycopy(mc.count, 0, savedCount, 0, savedCount.length);
        System.arraycopy(mc.buffer, 0, savedBuffer, 0, savedBuffer.length);

        for (int i = 0; i < count; i++) {
            System.arraycopy(savedState, 0, mc.state, 0, mc.state.length);
            System.arraycopy(savedCount, 0, mc.count, 0, mc.count.length);
            System.arraycopy(savedBuffer, 0, mc.buffer, 0, mc.buffer.length);
            if (i == 0) {
                mc.update(data, 16);
            } else {
                byte[] c = new byte[2];
                c[0] = data[i + 16 - 1];
                c[1] = 0;
                mc.update(c, 1);
            }
            System.arraycopy(mc.state, 0, savedState, 0, savedState.length);
            System.arraycopy(mc.count, 0, savedCount, 0, savedCount.length);
            System.arraycopy(mc.buffer, 0, savedBuffer, 0, savedBuffer.length);
            mc.finish(Md5Context.STREAM_KEY);
            byte b = 0;
            for (int k = 0; k < 16; k++) {
                b += mc.digest[k];
            }
            plain[i] = (byte) (data[i + 16] ^ b);
        }
        try {
            return new String(plain, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(plain);
        }
    }

    private static byte[] toBytes(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text.getBytes();
        }
    }
}
