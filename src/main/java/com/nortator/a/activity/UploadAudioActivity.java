/*
 * Static screen showing the upload instructions layout; it registers with the application's
 * activity list, and its back button only finishes it.
 */
package com.nortator.a.activity;

import android.os.Bundle;
import android.view.View;

import com.nortator.a.R;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.swipeback.SwipeBackActivity;

/**
 * 上传故事：说明如何上传
 */
public class UploadAudioActivity extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NortatorAudioApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_upload_audio);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
