package com.melrelix.easyfinder.crypto;

import java.security.MessageDigest;

/**
 * The one form a password is kept and sent in: the SHA1 digest of its UTF-8 bytes as lower-case
 * hex (the backup requests mark it with algorithm "SHA1").
 */
public class PasswordDigest {

    public static String encode(String password) {
        if (password == null) {
            return "";
        }
        StringBuilder hex = new StringBuilder();
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            for (byte b : digest.digest(password.getBytes("utf-8"))) {
                hex.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hex.toString();
    }
}
