package com.nortator.a.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 下载服务：extras "detail"（DetailData）与 "position"（剧集序号）加入下载
 */
public class DownloadService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
