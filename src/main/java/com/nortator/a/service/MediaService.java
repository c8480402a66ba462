package com.nortator.a.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 播放服务
 */
public class MediaService extends Service {
	public static boolean isPlaying = false;
	public static String PLAY_PATH;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
