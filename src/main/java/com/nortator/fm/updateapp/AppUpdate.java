/*
 * Runs the update check on a background thread at startup and reports the outcome to the splash
 * screen's Handler. The thread builds AppGradeUtil with mHandler and then posts CHECK_DONE
 * carrying it. handleMessage stores any other code as the result and acts only on CHECK_DONE,
 * either showing the dialog or forwarding a start message. isRun gates every message, so after
 * cancelNetworkRequest or setRun(false) nothing more reaches the splash.
 */
package com.nortator.fm.updateapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nortator.a.activity.SplashActivity;
import com.nortator.a.util.AppGradeUtil;
import com.nortator.a.util.NetWorkUtil;

/**
 * 启动时检查更新：在子线程里用AppGradeUtil检查，结果转给闪屏页的Handler。
 * 无新版本发APP_NOW_START；有新版本弹框提供下载地址，两个按钮都进入首页（APP_NOW_START）；
 * 检查失败或无网络发APP_DELAY_START。
 */
public class AppUpdate {
	// 检查线程结束，msg.obj为AppGradeUtil
	private static final int CHECK_DONE = 1;
	private Context mContext;
	private Handler mSplashHandler;
	private Thread mThread;
	private volatile boolean isRun = true;
	// AppGradeUtil发来的结果：200有新版本，202已是最新，404失败
	private int mResult;
	private AlertDialog mDialog;

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (!isRun) {
				return;
			}
			if (msg.what != CHECK_DONE) {
				// 与CHECK_DONE同一线程发出，先于它到达
				mResult = msg.what;
				return;
			}
			AppGradeUtil appGradeUtil = (AppGradeUtil) msg.obj;
			// Any code other than 200 or 202, including the starting 0 when no code arrived,
			// delays the start.
			if (mResult == 200) {
				showUpdateDialog(appGradeUtil.getDownload_url());
			} else if (mResult == 202) {
				sendToSplash(SplashActivity.APP_NOW_START);
			} else {
				sendToSplash(SplashActivity.APP_DELAY_START);
			}
		}
	};

	public AppUpdate(Context context, Handler handler) {
		mContext = context;
		mSplashHandler = handler;
		// Without a network no thread starts, and the splash gets the delayed start at once.
		if (!NetWorkUtil.isNetworkAvailable(context)) {
			sendToSplash(SplashActivity.APP_DELAY_START);
			return;
		}
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				AppGradeUtil appGradeUtil = new AppGradeUtil(mContext, mHandler);
				mHandler.obtainMessage(CHECK_DONE, appGradeUtil).sendToTarget();
			}
		});
		mThread.start();
	}

	private void showUpdateDialog(final String downloadUrl) {
		// When the activity is finishing, no dialog is shown and nothing is sent to the splash
		// from here.
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			return;
		}
		mDialog = new AlertDialog.Builder(mContext).setTitle("升级提示").setMessage("发现新版本，是否去更新？")
				.setCancelable(false)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Opens the download link in whatever app handles it; when none does,
							// the error is printed and startup still goes on.
							mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
						// Both buttons lead on to the home screen, and the dialog cannot be
						// dismissed any other way.
						sendToSplash(SplashActivity.APP_NOW_START);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendToSplash(SplashActivity.APP_NOW_START);
					}
				}).create();
		mDialog.show();
	}

	private void sendToSplash(int what) {
		if (isRun) {
			mSplashHandler.sendEmptyMessage(what);
		}
	}

	public void setRun(boolean run) {
		isRun = run;
	}

	/**
	 * 不再等待检查结果，关闭更新提示框
	 */
	public void cancelNetworkRequest() {
		// Cleared first, so messages still queued from the thread are dropped and nothing more
		// goes to the splash.
		isRun = false;
		if (mThread != null) {
			mThread.interrupt();
		}
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
