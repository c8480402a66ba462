/*
 * Returns true only when external storage is mounted read-write; a read-only mount gives false.
 */
package com.nortator.a.util;

import android.os.Environment;

/**
 * 外部存储状态
 */
public class SdcardUtils {

	public static boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
