package com.melrelix.easyfinder.camera;

import android.content.Context;

import com.melrelix.easyfinder.common.PhoneNumberValidator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the snapshots: each picture is written as a JPEG file into the log's picture folder, and
 * the newest path is kept for the screens that show it.
 */
public class CameraManager {

	public static String lastPhotoPath = "";

	static String savePhoto(Context context, byte[] jpeg) throws IOException {
		String dir = PhoneNumberValidator.getLogPictureDir(context);
		File folder = new File(dir.length() > 0 ? dir : context.getFilesDir().getAbsolutePath());
		folder.mkdirs();
		File file = new File(folder, "snapshot_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			if (jpeg != null) {
				out.write(jpeg);
			}
		} finally {
			out.close();
		}
		lastPhotoPath = file.getAbsolutePath();
		return lastPhotoPath;
	}
}
