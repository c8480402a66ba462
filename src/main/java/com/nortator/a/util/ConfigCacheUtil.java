/*
 * Deletes cache files recursively, removing children before their directory, because File.delete
 * cannot remove a non-empty directory.
 */
package com.nortator.a.util;

import java.io.File;

/**
 * 缓存清理
 */
public class ConfigCacheUtil {

	/**
	 * 删除缓存文件；传入null时清空整个缓存目录
	 */
	public static void clearCache(File cacheFile) {
		// With null, only the contents are deleted; the cache directory itself stays.
		if (cacheFile == null) {
			File dir = new File(Constants.ENVIROMENT_DIR_SAVE);
			File[] files = dir.listFiles();
			if (files != null) {
				for (File f : files) {
					clearCache(f);
				}
			}
		} else if (cacheFile.isDirectory()) {
			File[] files = cacheFile.listFiles();
			if (files != null) {
				for (File f : files) {
					clearCache(f);
				}
			}
			cacheFile.delete();
		} else {
			cacheFile.delete();
		}
	}
}
