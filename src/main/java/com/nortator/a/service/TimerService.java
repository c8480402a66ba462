package com.nortator.a.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 定时关闭服务
 */
public class TimerService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
