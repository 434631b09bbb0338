package com.melrelix.easyfinder.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PhoneNumberValidator {

    /**
     * The folder that holds the pictures the log records point at; "" when there is no external
     * storage.
     */
    public static String getLogPictureDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return dir == null ? "" : dir.getAbsolutePath();
    }
}
