/*
 * Counts down a sleep timer in a started service. onStartCommand reads the seconds and schedules
 * mTick; each second mTick lowers time and broadcasts the new value, then either reschedules
 * itself or, at zero, records the timer switch as off, exits the app and stops. A new start
 * replaces any running countdown, and onDestroy cancels the pending tick.
 */
package com.nortator.a.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.nortator.a.util.Utils;

/**
 * 定时关闭服务：每秒广播剩余秒数（com.nortator.broadcast.CHANGE_TIME，"time"），到0时停止播放并退出程序
 */
public class TimerService extends Service {
	private Handler mHandler = new Handler();
	private int time;

	private Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// With time 3, the ticks broadcast 2, 1 and 0, so the app closes about three seconds
			// after the start.
			time--;
			sendBroadcast(new Intent("com.nortator.broadcast.CHANGE_TIME").putExtra("time", time));
			if (time > 0) {
				mHandler.postDelayed(this, 1000);
			} else {
				// 设置页没打开时也要关闭，并把定时开关记为关
				getSharedPreferences("settingdata", MODE_PRIVATE).edit().putBoolean("isTIME", false).commit();
				Utils.exitApp(TimerService.this);
				stopSelf();
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 再次启动时从新的秒数重新计时
		mHandler.removeCallbacks(mTick);
		time = intent == null ? 0 : intent.getIntExtra("time", 0);
		if (time > 0) {
			mHandler.postDelayed(mTick, 1000);
		} else {
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mTick);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
