/*
 * Update settings screen: a toggle stores the "canUpdate" flag through SharedPreferencesUtil, and
 * a button runs a manual update check. The check builds AppGradeUtil on a worker thread with the
 * handler; the handler turns codes 200, 202 and 404 into an update dialog or a toast, dismissing
 * the loading dialog in each case. Choosing to update opens the download URL held by that
 * AppGradeUtil.
 */
package com.nortator.a.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nortator.a.R;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.swipeback.SwipeBackActivity;
import com.nortator.a.util.AppGradeUtil;
import com.nortator.a.util.DialogUtil;
import com.nortator.a.util.SharedPreferencesUtil;
import com.nortator.a.util.Utils;
import com.nortator.a.weight.LoadingDialog;

/**
 * 升级提示：启动时是否检查更新（canUpdate），手动检查更新
 */
public class SettingUpdateActivity extends SwipeBackActivity implements View.OnClickListener {
	private LoadingDialog mDialog;
	private AppGradeUtil appGradeUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so NortatorAudioApplication.exit can finish this screen.
		NortatorAudioApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_setting_update);
		mDialog = new LoadingDialog(this);
		final SharedPreferencesUtil sp = new SharedPreferencesUtil(this);
		ToggleButton update_btn = (ToggleButton) findViewById(R.id.update_btn);
		// Shows checked when the flag has never been saved.
		update_btn.setChecked(sp.getBoolean("canUpdate", true));
		update_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Saved on every change, so there is no separate save button.
				sp.putBoolean("canUpdate", isChecked);
			}
		});
		((TextView) findViewById(R.id.tv_version)).setText("当前版本：" + Utils.getVersion(this));
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.btn_check).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_check:
			mDialog.show();
			// AppGradeUtil在构造时就联网检查，结果200/202/404发给handler
			new Thread(new Runnable() {
				@Override
				public void run() {
					// appGradeUtil is written on this worker thread and read later on the UI
					// thread by onClickListener.
					appGradeUtil = new AppGradeUtil(SettingUpdateActivity.this, handler);
				}
			}).start();
			break;
		}
	}

	DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Opens the URL from the AppGradeUtil built by the latest check in whatever app
			// handles ACTION_VIEW for it.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appGradeUtil.getDownload_url())));
		}
	};

	/**
	 * Created on the UI thread during construction, so messages from the worker are handled there;
	 * codes other than 200, 202 and 404 leave the loading dialog showing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				mDialog.dismiss();
				DialogUtil.showConformDialog(SettingUpdateActivity.this, "升级提示", "发现新版本，是否去更新？", "更新", "取消",
						onClickListener, null);
				break;
			case 202:
				mDialog.dismiss();
				Utils.showToastMsg(getApplicationContext(), "您当前已经是最新版本", Toast.LENGTH_SHORT);
				break;
			case 404:
				mDialog.dismiss();
				Utils.showToastMsg(getApplicationContext(), "检查更新失败", Toast.LENGTH_SHORT);
				break;
			}
		}
	};
}
