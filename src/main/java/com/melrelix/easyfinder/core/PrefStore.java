/*
 * Wraps one private SharedPreferences file, named by the tag, with typed getters and setters. Keys
 * are any object's toString(), usually an enum constant. Plain getters fall back to 0, 0, true and
 * the empty string, and each setter commits synchronously. Encrypted strings are stored as RC4
 * output in Base64 under one fixed key string and read back by reversing both steps.
 */
package com.melrelix.easyfinder.core;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore
{
    /* member data */
    private SharedPreferences prefs = null;

    /* constructor */
    public PrefStore(Context context, String tag)
    {
        this.prefs = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
    }

    public int getInt(Object key)
    {
        return this.getIntOr(key, 0);
    }

    public long getLong(Object key)
    {
        return this.getLongOr(key, 0);
    }

    public Boolean getBoolean(Object key)
    {
        // Missing booleans read as true, unlike the zero or empty defaults of the other types.
        return this.getBooleanOr(key, true);
    }

    public String getString(Object key)
    {
        return this.getStringOr(key, "");
    }

    public int getIntOr(Object key, int defaultValue)
    {
        // A value stored under this key with another type makes SharedPreferences throw
        // ClassCastException; a null key throws NullPointerException from toString().
        return prefs.getInt(key.toString(), defaultValue);
    }

    public long getLongOr(Object key, long defaultValue)
    {
        return prefs.getLong(key.toString(), defaultValue);
    }

    public Boolean getBooleanOr(Object key, Boolean defaultValue)
    {
        return prefs.getBoolean(key.toString(), defaultValue);
    }

    public String getStringOr(Object key, String defaultValue)
    {
        return prefs.getString(key.toString(), defaultValue);
    }

    /**
     * 写入某项配置项，类型为整型
     */
    public void setInt(Object key, int value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key.toString(), value);
        // commit() writes to disk before returning; its success result is ignored.
        editor.commit();
    }

    /**
     * 写入某项配置项，类型为长整型
     */
    public void setLong(Object key, long value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key.toString(), value);
        editor.commit();
    }

    /**
     * 写入某项配置项，类型为布尔型
     */
    public void setBoolean(Object key, Boolean value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key.toString(), value);
        editor.commit();
    }

    /**
     * 写入某项配置项，类型为字符串类型
     */
    public void setString(Object key, String value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        // A null value removes the key, as SharedPreferences treats putString with null.
        editor.putString(key.toString(), value);
        editor.commit();
    }

    /**
     * Removes every item of this file.
     */
    public void clear()
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    public String getEncryptedStringOr(Object key, String defaultValue)
    {
        // When the key is missing, the default is encrypted and then decrypted, which yields the
        // default again, so callers get plain text either way.
        return Rc4Util.decodeDecrypt("PREFS_CIPHER_KEY_PLACEHOLDER", this.getStringOr(key, Rc4Util.encryptEncode("PREFS_CIPHER_KEY_PLACEHOLDER", defaultValue)));
    }

    public void setEncryptedString(Object key, String value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        // A null value makes rc4Crypt throw, since it calls toCharArray on the text.
        editor.putString(key.toString(), Rc4Util.encryptEncode("PREFS_CIPHER_KEY_PLACEHOLDER", value));
        editor.commit();
    }

    public String getEncryptedString(Object key)
    {
        return getEncryptedStringOr(key, "");
    }
}
