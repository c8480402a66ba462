/*
 * Sums file sizes, walking directories recursively, and formats byte counts in B, KB, MB or GB
 * with at most one decimal.
 */
package com.nortator.a.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件大小统计与格式化
 */
public class FileUtils {

	/**
	 * 文件或文件夹（递归）的总字节数
	 */
	public static long getFileSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// A directory that cannot be listed returns null here and counts as zero.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFileSize(f);
			}
		}
		return size;
	}

	/**
	 * 如 0B、12KB、1.5MB
	 */
	public static String formatFileSize(long size) {
		// "#.#" drops a trailing zero, so 1536 gives "1.5KB" and 2048 gives "2KB".
		DecimalFormat df = new DecimalFormat("#.#");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / 1024.0 / 1024.0) + "MB";
		}
		return df.format(size / 1024.0 / 1024.0 / 1024.0) + "GB";
	}
}
