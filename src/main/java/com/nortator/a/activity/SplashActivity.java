/*
 * Shows a splash screen, then opens HomeTabPagerScrollerFragmentActivity either at once or after
 * an optional update check. onCreate sizes the logo, resets download state through the DAO and
 * reads the canUpdate preference. When that preference is true, initAppUpdate either schedules
 * APP_DELAY_START after SPLASH_DELAY_MILLIS or builds an AppUpdate that is handed mHandler. Every
 * route home ends in goHome, which finishes this activity, and onDestroy drops any pending handler
 * message so a closed splash never opens the home screen later.
 */
package com.nortator.a.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nortator.a.R;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.db.Dao;
import com.nortator.a.util.Constants;
import com.nortator.a.util.Logger;
import com.nortator.a.util.NetWorkUtil;
import com.nortator.a.util.SdcardUtils;
import com.nortator.a.util.SharedPreferencesUtil;
import com.nortator.fm.updateapp.AppUpdate;
import com.umeng.analytics.MobclickAgent;

/**
 * 闪屏界面,先判断更新
 */
public class SplashActivity extends Activity {
	/**
	 * Message codes read by mHandler: APP_NOW_START goes home directly, while APP_DELAY_START
	 * first stops and cancels any AppUpdate.
	 */
	public static final int APP_NOW_START = 1001;
	public static final int APP_DELAY_START = 1002;
	boolean isFirstIn = false;
	private String SHAREDPREFERENCES_NAME = "firstRun";
	private ImageView iv_splash;
	private WindowManager wm;// 定义windowManager
	private int height; // 屏幕高度
	private RelativeLayout.LayoutParams params;// 设置params
	private SharedPreferences preferences;
	private Dao dao;
	private boolean isWifiOn;
	private RelativeLayout rl_bg;
	private Drawable draw;
	private Resources res;
	private Dialog dialog;
	boolean canUpdate = true;
	private AppUpdate mAppUpdate;
	/**
	 * Wait before going home when the update check is skipped because storage or the network is
	 * unavailable.
	 */
	private long SPLASH_DELAY_MILLIS = 1500;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		NortatorAudioApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_splash);
		rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
		res = SplashActivity.this.getBaseContext().getResources();
		rl_bg.setBackgroundResource(R.drawable.splash_bg);
		iv_splash = (ImageView) findViewById(R.id.iv_splash);
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		height = wm.getDefaultDisplay().getHeight();
		params = (RelativeLayout.LayoutParams) iv_splash.getLayoutParams();
		// Places the logo 20% of the way down the screen; for example, a 1920-pixel-high display
		// gives a top margin of 384. The multiply runs before the integer divide, so the fraction
		// is not truncated to zero.
		params.topMargin = height * 2 / 10;
		iv_splash.setLayoutParams(params);
		dao = Dao.getInstance(this);
		init();
		// A missing preference counts as true, so the update path is the default; false skips the
		// check and goes home with no splash delay.
		canUpdate = new SharedPreferencesUtil(SplashActivity.this).getBoolean("canUpdate", true);
		if (canUpdate) {
			initAppUpdate();
		} else {
			goHome();
		}
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setDebugMode(true);
	}

	private void init() {
		preferences = SplashActivity.this.getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		isWifiOn = SplashActivity.this.getPreferences(MODE_PRIVATE).getBoolean("isWifiOn", true);
		// Runs on every launch, on the main thread, before the update decision.
		dao.updateAllDownloadStatus2Pause();
	}

	/**
	 * 跳转到首页面
	 */
	private void goHome() {
		Intent intent = new Intent(SplashActivity.this, HomeTabPagerScrollerFragmentActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back on the home screen does not
		// return here.
		finish();
	}

	@Override
	protected void onDestroy() {

		rl_bg.setBackgroundDrawable(null);
		Log.d(Constants.TAG, "splash--onDestory");
		// 闪屏页关闭（如按返回键）后不再进入首页
		mHandler.removeCallbacksAndMessages(null);
		// mAppUpdate stays null when initAppUpdate skipped the check or was never called.
		if (mAppUpdate != null) {
			mAppUpdate.cancelNetworkRequest();
		}
		iv_splash = null;
		params = null;
		wm = null;
		preferences = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * 程序进入时如果条件符合则检测更新检测成功更新失败均会判断
	 */
	public void initAppUpdate() {
		// 判断sd卡状态
		if (!SdcardUtils.isExternalStorageWritable() || !NetWorkUtil.isNetworkAvailable(this)) {
			Logger.logMsg("WelcomeActivity", "sd卡不可用或者网络不可用");
			// Either missing condition skips the check; the delayed message keeps the splash
			// visible for SPLASH_DELAY_MILLIS (1500 ms) before going home.
			mHandler.sendEmptyMessageDelayed(APP_DELAY_START, SPLASH_DELAY_MILLIS);
			return;
		} else {
			// From here on, leaving the splash depends on a message reaching mHandler, since this
			// branch sends none itself.
			mAppUpdate = new AppUpdate(this, mHandler);
		}

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case APP_DELAY_START:
				if (null != mAppUpdate) {
					// Both calls run before goHome, so the pending update is stopped before the
					// activity finishes.
					mAppUpdate.setRun(false);
					mAppUpdate.cancelNetworkRequest();
				}
				goHome();
				break;
			case APP_NOW_START:
				goHome();
				break;
			default:
				break;
			}
		}
	};
}
