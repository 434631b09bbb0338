/*
 * Deletes a file by path and reports success. A path that does not exist counts as success, and
 * the delete result is logged only when a deletion was actually attempted.
 */
package com.melrelix.android;

import com.melrelix.easyfinder.core.LogUtil;

import java.io.File;

/**
 * 文件操作工具类。
 * 
 */
public class FileUtils {

	/**
	 * 删除目标文件
	 * @param filePath 文件路径
	 * @return 是否删除成功。如果文件不存在，也返回true。
	 */
	public static boolean deleteFile(String filePath){
		boolean result = true;
		File file = new File(filePath);
		if (file.exists()){
			result = file.delete();
			LogUtil.info("EasyFinderLog", "file delete:" + result);
		}
		return result;
	}
}
