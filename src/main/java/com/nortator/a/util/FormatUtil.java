/*
 * Formats milliseconds as minutes and seconds, and byte counts with one fixed decimal. The US
 * locale keeps the separator a dot.
 */
package com.nortator.a.util;

import java.util.Locale;

/**
 * 时间、大小格式化
 */
public class FormatUtil {

	/**
	 * 毫秒转为 mm:ss
	 */
	public static String formatTime(int ms) {
		int totalSec = ms / 1000;
		// Minutes wrap at 60, so 3,723,000 ms gives "02:03".
		int min = (totalSec / 60) % 60;
		int sec = totalSec % 60;
		return String.format(Locale.US, "%02d:%02d", min, sec);
	}

	/**
	 * 字节数转为如 1.2MB
	 */
	public static String formatSize(long size) {
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			// Unlike FileUtils.formatFileSize, the decimal always shows, so 2048 gives "2.0KB".
			return String.format(Locale.US, "%.1fKB", size / 1024f);
		} else if (size < 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.1fMB", size / 1024f / 1024f);
		}
		return String.format(Locale.US, "%.1fGB", size / 1024f / 1024f / 1024f);
	}
}
