/*
 * Hands an APK file to the system package installer by starting an ACTION_VIEW activity with the
 * file's URI and the package-archive MIME type.
 */
package com.melrelix.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 安装APK：把文件交给系统安装程序。
 */
public class ApkInstaller {

	/**
	 * @param context 上下文
	 * @param filePath APK文件路径
	 */
	public static void install(Context context, String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		// NEW_TASK lets a context that is not an Activity start the installer screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
