/*
 * Settings screen that loads its flags and the sleep-timer length from the "settingdata"
 * preferences, binds them to toggles and a seekbar, and writes them back in onPause and onDestroy.
 * Turning the timer on or moving the seekbar starts a service by the action
 * "com.nortator.a.service.TimerService", passing the seconds in the "time" extra. A receiver takes
 * "com.nortator.broadcast.CHANGE_TIME" broadcasts carrying remaining seconds and mirrors them into
 * the seekbar; at zero or below it stops playback and exits the app. Cache clearing runs on a
 * worker thread and reports back to the main-thread handler with message 300.
 */
package com.nortator.a.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nortator.a.R;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.service.MediaService;
import com.nortator.a.service.SuspendService;
import com.nortator.a.swipeback.SwipeBackActivity;
import com.nortator.a.swipeback.SwipeBackLayout;
import com.nortator.a.util.AppGradeUtil;
import com.nortator.a.util.ConfigCacheUtil;
import com.nortator.a.util.Constants;
import com.nortator.a.util.DialogUtil;
import com.nortator.a.util.FileUtils;
import com.nortator.a.util.FormatUtil;
import com.nortator.a.util.Utils;
import com.nortator.a.weight.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * @ClassName: SettingActivity
 * @Description: 设置页
 */
public class SettingActivity extends SwipeBackActivity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener {
	/**
	 * Both are read from and saved back to "settingdata"; isTIME follows the timer toggle so the
	 * next launch restores it.
	 */
	private boolean isPUSH = false, isTIME = false;
	/**
	 * Timer length in seconds, kept at 60 or above by onProgressChanged and the receiver; also
	 * used when no stored value exists.
	 */
	private int mProgress = 60;// 定时关闭的秒数
	private RelativeLayout rv_revise_name;
	private TextView  text_cachesize;
	private Button btn_clearCache;
	private ImageView back_btn, iv_point;// 返回按钮
	private ToggleButton time_btn,isShowSuspend_btn;// 定时按钮,悬浮窗显示按钮
	private ToggleButton isWIFI_btn;// 省流量模式按钮
	/**
	 * Public static, so the countdown label can be reached without a reference to this activity.
	 */
	public static TextView tv_close_time;// 暂停播放的时间
	private SeekBar set_time_seekbar;
	private RelativeLayout relate_seekbar, rl_feedback, rl_update, rl_market,
			rl_upload_audio;
	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	private TextView timeView;
	private AnimationSet as_top,as_bottom;
	private TranslateAnimation tranAnimation_top,tranAnimation_bottom ,tranAnimation_top_rel,tranAnimation_bottom_rel;// 上下移动的动画
	private AlphaAnimation alphaAnimation_int,alphaAnimation_out;
	private LinearLayout move_ll;
	/**
	 * Used as the seekbar maximum, so one progress step is one second and the range tops out at 90
	 * minutes.
	 */
	private static int SEC = 5400;// 最大时间的秒数
	private TextView tv_modify_name;
	// 设置流量模式boolean
	public static boolean is3G=false;
	// 悬浮窗是否显示
	public static boolean isShowSuspend = false;
	/**
	 * Rebuilt on every change of the floating-window toggle.
	 */
	private Intent suspendIntent;
	/**
	 * Pixel height of the seekbar row, read from its layout params and used as the slide distance
	 * of the timer animations.
	 */
	private int height_progress;
	private ProgressBar progress;
	private ChangeStatusBroadcastReceiver mChangeStatusBroadcastReceiver;
	private LoadingDialog mDialog;
	private AppGradeUtil appGradeUtil;
	/**
	 * Handler message codes; of these three, only DOWNLOAD_SUCCESS is handled, and it expects a
	 * File in msg.obj.
	 */
	private final int NO_UPDATE = 1000;
	private final int DOWNLOAD_SUCCESS = 1001;
	private final int DOWNLOAD_ERROR = 1002;



	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NortatorAudioApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_setting);
		getShareData();
		initView();
		setListener();
		/* 注册本地动作 */
		mChangeStatusBroadcastReceiver = new ChangeStatusBroadcastReceiver();
		IntentFilter mChangeProgressFilter = new IntentFilter("com.nortator.broadcast.CHANGE_TIME");
		// Registered for the activity's lifetime and unregistered in onDestroy.
		registerReceiver(mChangeStatusBroadcastReceiver, mChangeProgressFilter);
	}

	// 获取存储的数据
	private void getShareData() {
		// Key names must match the ones written in onPause and onDestroy, or the toggles would not
		// come back as saved.
		share = getSharedPreferences("settingdata", Context.MODE_PRIVATE);
		is3G = share.getBoolean("is3G", false);
		isPUSH = share.getBoolean("isPUSH", false);
		isTIME = share.getBoolean("isTIME", false);
		isShowSuspend = share.getBoolean("isShowSuspend", false);
		mProgress = share.getInt("progress", 60);
	}





	/**
	 * 初始化
	 */
	private void initView() {
		mDialog = new LoadingDialog(this);
		tv_modify_name=(TextView) findViewById(R.id.tv_modify_name);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		relate_seekbar = (RelativeLayout) findViewById(R.id.relate_seekbar);
		tv_close_time = (TextView) findViewById(R.id.tv_close_time);
		time_btn = (ToggleButton) findViewById(R.id.time_btn);
		isWIFI_btn = (ToggleButton) findViewById(R.id.isWIFI_btn);
		isShowSuspend_btn=(ToggleButton) findViewById(R.id.isShowSuspend_btn);
		set_time_seekbar = (SeekBar) findViewById(R.id.set_time_seekbar);
		timeView = (TextView) findViewById(R.id.time_text);
		btn_clearCache = (Button) findViewById(R.id.btn_clearCache);
		text_cachesize = (TextView) findViewById(R.id.text_cachesize);
		rv_revise_name=(RelativeLayout) findViewById(R.id.rv_revise_name);
		iv_point = (ImageView) findViewById(R.id.iv_point);// 我要评分
		rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);// 意见反馈
		rl_update = (RelativeLayout) findViewById(R.id.rl_update);// 升级提示
		rl_market = (RelativeLayout) findViewById(R.id.rl_market);// 软件库
		rl_upload_audio = (RelativeLayout) findViewById(R.id.rl_upload_audio);//上传故事
		move_ll = (LinearLayout) findViewById(R.id.move_ll);
		progress =(ProgressBar) findViewById(R.id.progress);
		progress.setVisibility(View.GONE);
		// Cache size is measured on the main thread; if measuring throws, the label keeps its
		// layout text.
		try{
			text_cachesize.setText("("+FileUtils.formatFileSize(FileUtils.getFileSize(new File(Constants.ENVIROMENT_DIR_SAVE)))+")");
		}catch(Exception e){
			e.printStackTrace();
		}
		// A missing or empty nickname shows the "add" label; any other value shows the "modify"
		// label.
		SharedPreferences sharedPreferencesname=getSharedPreferences("nameAndAvatar", Context.MODE_PRIVATE);
		String defaultName=sharedPreferencesname.getString("name", "");
		Log.d(Constants.TAG,"defaultName-->"+defaultName);
		if(!"".equals(defaultName)){
			tv_modify_name.setText("修改昵称");
		}else{
			tv_modify_name.setText("添加昵称");
		}
		isWIFI_btn.setChecked(is3G);
		// 是否定时关闭
		time_btn.setChecked(isTIME);
		//是否显示悬浮窗
		isShowSuspend_btn.setChecked(isShowSuspend);
		Log.d(Constants.TAG, "isTime=" + isTIME);
		// With max = SEC, progress reads directly as seconds.
		set_time_seekbar.setMax(SEC);
		if (isTIME) {
			relate_seekbar.setVisibility(View.VISIBLE);
			tv_close_time.setVisibility(View.VISIBLE);
			// Tests the seekbar's own progress, not the loaded mProgress; when it is below 60 it
			// is raised to 60 and the labels show one minute, while mProgress keeps its stored
			// value.
			if (set_time_seekbar.getProgress() < 60) {
				set_time_seekbar.setProgress(60);
				tv_close_time.setText(60 + "秒后关闭");
				timeView.setText("01:00");
				Utils.showToastMsg(this, "不能少于60秒", Toast.LENGTH_SHORT);
			}
		}
		// 滑动seekbar
		set_time_seekbar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					SwipeBackLayout.setTouchSeekbar(true);
					break;
				case MotionEvent.ACTION_UP:
					SwipeBackLayout.setTouchSeekbar(false);
					break;
				}
				return false;
			}
		});
	}

	// 初始化动画效果
	private void setAnimation(){
		// Builds fresh animations on each toggle. With a row height of 150 px, tranAnimation_top
		// moves the row from 0 to -150 while alphaAnimation_int fades it from 1 to 0, both over
		// 300 ms; as_bottom runs the reverse.
		height_progress = relate_seekbar.getLayoutParams().height;
		tranAnimation_top = new TranslateAnimation(0, 0, 0,	-height_progress);
		tranAnimation_bottom = new TranslateAnimation(0, 0,	-height_progress, 0);
		
		// The "_rel" variants move move_ll. On hide it slides up from +height to 0, filling the
		// space the row left; on show it slides down from -height to 0.
		tranAnimation_top_rel = new TranslateAnimation(0, 0, height_progress,	0);
		tranAnimation_bottom_rel = new TranslateAnimation(0, 0,	-height_progress, 0);
		
		alphaAnimation_int = new AlphaAnimation(1, 0);
		alphaAnimation_out = new AlphaAnimation(0, 1);
		
		as_top = new AnimationSet(true);
		as_bottom = new AnimationSet(true);
		
		tranAnimation_top.setDuration(300);
		tranAnimation_bottom.setDuration(300);
		
		tranAnimation_top_rel.setDuration(300);
		tranAnimation_bottom_rel.setDuration(300);
		
		alphaAnimation_int.setDuration(300);
		alphaAnimation_out.setDuration(300);
		
		as_top.addAnimation(tranAnimation_top);
		as_top.addAnimation(alphaAnimation_int);
		
		as_bottom.addAnimation(tranAnimation_bottom);
		as_bottom.addAnimation(alphaAnimation_out);
	}
	/**
	 * 注册监听
	 */
	private void setListener() {
		back_btn.setOnClickListener(this);
		// 定时按钮设置
		time_btn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						System.out.println("66666666666");
						// Clearing running animations before rebuilding lets a quick second toggle
						// start its animation from scratch.
						relate_seekbar.clearAnimation();
						move_ll.clearAnimation();
						setAnimation();
						tv_close_time.setVisibility(View.VISIBLE);
						Utils.Dp2Px(SettingActivity.this, 50);
						if (!isChecked) {
							// 关闭定时
							stopServ();
							relate_seekbar.setAnimation(as_top);
							move_ll.setAnimation(tranAnimation_top_rel);
							relate_seekbar.setVisibility(View.GONE);
							tv_close_time.setVisibility(View.GONE);
							stopService(new Intent("com.nortator.a.service.TimerService").setPackage(getPackageName()));
							isTIME = false;
						} else {
							// 开启定时
							startServ(mProgress);
							relate_seekbar.setVisibility(View.VISIBLE);
							relate_seekbar.setAnimation(as_bottom);
							move_ll.setAnimation(tranAnimation_bottom_rel);
							tv_close_time.setVisibility(View.VISIBLE);
							isTIME = true;
						}
					}
				});

		isShowSuspend_btn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// SuspendService.isSuspendViewShow guards both branches, so the service is
						// started only when its view is not showing and stopped only when it is.
						suspendIntent = new Intent(getApplicationContext(),
								SuspendService.class);
						if (!isChecked) {
							isShowSuspend = false;
							if (SuspendService.isSuspendViewShow) {
								stopService(suspendIntent);
							}
						} else {
							isShowSuspend = true;
							if (!SuspendService.isSuspendViewShow) {
								startService(suspendIntent);
							}
						}
					}
				});
		isWIFI_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the static flag and a toast change here; the value is saved in onPause and
				// onDestroy.
				if (!isChecked) {
					is3G=false;
					Toast.makeText(SettingActivity.this, "不允许在手机网络下收听",
							Toast.LENGTH_SHORT).show();
				} else {
					is3G=true;
					Toast.makeText(SettingActivity.this, "允许在手机网络下收听",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		btn_clearCache.setOnClickListener(this);
		set_time_seekbar.setOnSeekBarChangeListener(this);
		rv_revise_name.setOnClickListener(this);
		iv_point.setOnClickListener(this);
		rl_feedback.setOnClickListener(this);
		rl_update.setOnClickListener(this);
		rl_market.setOnClickListener(this);
		rl_upload_audio.setOnClickListener(this);
	}

	@SuppressLint("NewApi") @Override
	public void onClick(View v) {
		// Dispatches on view id. Each in-app navigation plays the same enter and exit transition.
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.rv_revise_name:
			startActivity(new Intent().setClass(SettingActivity.this, SettingNameActivity.class));
			overridePendingTransition(R.anim.activity_new,R.anim.activity_out);
			break;
		case R.id.rl_upload_audio:
			startActivity(new Intent().setClass(SettingActivity.this, UploadAudioActivity.class));
			overridePendingTransition(R.anim.activity_new,R.anim.activity_out);
			break;
		case R.id.rl_feedback:
			startActivity(new Intent().setClass(SettingActivity.this, FeedbackActivity.class));
			overridePendingTransition(R.anim.activity_new,R.anim.activity_out);
			break;
		case R.id.rl_update:
			startActivity(new Intent().setClass(SettingActivity.this, SettingUpdateActivity.class));
			overridePendingTransition(R.anim.activity_new,R.anim.activity_out);
			break;
		case R.id.iv_point:
			// Opens this app's own page through the market scheme, built from getPackageName().
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_new,R.anim.activity_out);
			break;
		case R.id.btn_clearCache:
			try{
				// The spinner replaces the size label. The worker clears the cache, waits 500 ms
				// so the spinner stays visible, then posts 300; the handler, created on the main
				// thread, restores the label as "(0B)".
				progress.setVisibility(View.VISIBLE);
				text_cachesize.setVisibility(View.GONE);
				new Thread(new Runnable(){
					@Override
					public void run() {
						ConfigCacheUtil.clearCache(null);
						try {
							Thread.sleep(500);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						handler.sendEmptyMessage(300);
					}
				}).start();
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case R.id.rl_market:
			Intent intent_market=new Intent();
			intent_market.setClass(SettingActivity.this, SoftwareMarketActivity.class);
			startActivity(intent_market);
			overridePendingTransition(R.anim.activity_new,R.anim.activity_out);
			break;
		default:
			break;
		}
	}

	/**
	 * 开启服务
	 * 
	 * @param mProgress
	 *            seekbar的进度
	 */
	private void startServ(int mProgress) {
		// The package is set so the action-based intent resolves inside this app, as newer Android
		// versions require for service intents. Calling it again while the service runs delivers
		// the new "time" extra to that service.
		Intent mIntent = new Intent("com.nortator.a.service.TimerService").setPackage(getPackageName());
		mIntent.putExtra("time", mProgress);
		startService(mIntent);
	}

	/**
	 * 停止服务
	 */
	private void stopServ() {
		Intent mIntent = new Intent("com.nortator.a.service.TimerService").setPackage(getPackageName());
		stopService(mIntent);
	}

	@SuppressLint("NewApi")
	public void exitApp() {
		// Stops playback first, then asks the application object to exit.
		Intent playIntent = new Intent(getApplicationContext(), MediaService.class);
		stopService(playIntent);
		NortatorAudioApplication.getInstance().exit();
	}


	@Override
	protected void onDestroy() {
		// Saves the same keys as onPause; commit writes synchronously before the receiver is
		// unregistered.
		editor = share.edit();
		editor.putBoolean("isShowSuspend", isShowSuspend);
		editor.putBoolean("isTIME", isTIME);
		editor.putBoolean("is3G", is3G);
		editor.putBoolean("isPUSH", isPUSH);
		editor.putInt("progress", mProgress);
		editor.commit();
		unregisterReceiver(mChangeStatusBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		editor = share.edit();
		editor.putBoolean("isShowSuspend", isShowSuspend);
		editor.putBoolean("isTIME", isTIME);
		editor.putBoolean("is3G", is3G);
		editor.putBoolean("isPUSH", isPUSH);
		editor.putInt("progress", mProgress);
		editor.commit();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The fromUser check ignores programmatic setProgress calls, such as those from the
		// receiver. A drag to 30 snaps back to 60 with a toast; a drag to 4000 sets mProgress to
		// 4000 and shows TimePro(4000).
		if (fromUser&&seekBar.getMax() > 0) {
			if (seekBar.getProgress() < 60) {
				seekBar.setProgress(60);
				mProgress = 60;
				tv_close_time.setText("01:00后关闭");
				timeView.setText("01:00");
				Utils.showToastMsg(this, "不能少于60秒", Toast.LENGTH_SHORT);
			} else {
				mProgress = progress;
				tv_close_time.setText(TimePro(mProgress) + "后关闭");
				timeView.setText(TimePro(mProgress));
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The chosen seconds reach the timer service only when a drag ends, not on every progress
		// step.
		startServ(mProgress);// seekbar状态改变后重启服务
	}

	/**
	 * Passes milliseconds to FormatUtil.formatTime and puts "1:" in front from 3600 seconds up.
	 * For example, 5400 gives "1:" followed by formatTime(5400000).
	 */
	private String TimePro(int mProgress){
		return mProgress>=3600?"1"+":"+FormatUtil.formatTime(mProgress*1000):FormatUtil.formatTime(mProgress*1000);
	}

	/**
	 * Reads the remaining seconds from the "time" extra, with 0 when it is absent. At zero or
	 * below it unchecks the timer toggle, which runs its off branch and stops the service. It then
	 * resets the seekbar and labels to 60 seconds and calls exitApp. Otherwise it mirrors the
	 * remaining time into the seekbar and both labels.
	 */
	public class ChangeStatusBroadcastReceiver extends BroadcastReceiver {
		String CHANGE_TIME = "com.nortator.broadcast.CHANGE_TIME";
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(CHANGE_TIME)) {
				Log.d(Constants.TAG, "CHANGE_TIME");
				mProgress = intent.getIntExtra("time", 0);
				if (mProgress <= 0) {
					time_btn.setChecked(false);
					mProgress = 60;
					set_time_seekbar.setProgress(mProgress);
					tv_close_time.setText("60秒后关闭");
					timeView.setText("01:00");
					exitApp();
				} else {
					set_time_seekbar.setProgress(mProgress);
					tv_close_time.setText(TimePro(mProgress) + "后关闭");
					timeView.setText(TimePro(mProgress));
				}
			}
		}
	}

	/**
	 * Confirm button of the update dialog: opens appGradeUtil's download URL with ACTION_VIEW.
	 */
	DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(appGradeUtil.getDownload_url());

			Log.d(Constants.TAG, "downloadUrl=" + appGradeUtil.getDownload_url());
			i.setData(content_url);
			startActivity(i);

		}
	};

	DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/**
	 * Runs on the main thread. Codes 200, 202 and 404 dismiss mDialog and then show the update
	 * dialog, the up-to-date toast or the failure toast. Code 300 ends cache clearing.
	 * DOWNLOAD_SUCCESS opens the APK file in msg.obj for installation and closes this screen.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 200:
					mDialog.dismiss();
					DialogUtil.showConformDialog(SettingActivity.this, "升级提示", "发现新版本，是否去更新？", "更新", "取消",
							onClickListener, onCancelListener);
					break;
				case 202:
					mDialog.dismiss();
					Utils.showToastMsg(getApplicationContext(), "您当前已经是最新版本", Toast.LENGTH_SHORT);
					break;
				case 404:
					mDialog.dismiss();
					Utils.showToastMsg(getApplicationContext(), "检查更新失败", Toast.LENGTH_SHORT);
					break;
				case 300:
					progress.setVisibility(View.GONE);
					text_cachesize.setVisibility(View.VISIBLE);
					text_cachesize.setText("(0B)");
					Toast.makeText(SettingActivity.this, "清理成功", Toast.LENGTH_SHORT).show();
					break;
				case DOWNLOAD_SUCCESS:
					File file = (File) msg.obj;
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					startActivity(intent);
					finish();
					break;
				default:
					break;
			}
		}

	};

}
