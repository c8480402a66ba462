/*
 * Edits the nickname and avatar kept in the "nameAndAvatar" preferences. onCreate fills the field
 * and checks the saved avatar button; saving stores the trimmed name and the avatar as its 1-based
 * index among rg_avatar's children, then closes the screen.
 */
package com.nortator.a.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.nortator.a.R;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.swipeback.SwipeBackActivity;
import com.nortator.a.util.Utils;

/**
 * 设置昵称和头像，存在"nameAndAvatar"里（"name"，头像编号"id"）
 */
public class SettingNameActivity extends SwipeBackActivity implements View.OnClickListener {
	private EditText edit_name;
	private RadioGroup rg_avatar;
	private SharedPreferences share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NortatorAudioApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_setting_name);
		edit_name = (EditText) findViewById(R.id.edit_name);
		rg_avatar = (RadioGroup) findViewById(R.id.rg_avatar);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		// 显示已保存的昵称和头像
		share = getSharedPreferences("nameAndAvatar", Context.MODE_PRIVATE);
		edit_name.setText(share.getString("name", ""));
		// Saved ids are 1-based: id 3 checks the third child, while -1, 0 or a value above the
		// child count leaves no button checked.
		int id = share.getInt("id", -1);
		if (id > 0 && id <= rg_avatar.getChildCount()) {
			((RadioButton) rg_avatar.getChildAt(id - 1)).setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_save:
			String name = edit_name.getText().toString().trim();
			if ("".equals(name)) {
				Utils.showToastMsg(this, "昵称不能为空", Toast.LENGTH_SHORT);
				return;
			}
			// With no button checked the checked id is -1, the lookup gives null, indexOfChild
			// returns -1 and id becomes 0, which onCreate later treats as no avatar.
			int id = rg_avatar.indexOfChild(findViewById(rg_avatar.getCheckedRadioButtonId())) + 1;
			// commit writes to storage before the toast and finish, so the next screen reads the
			// new values.
			share.edit().putString("name", name).putInt("id", id).commit();
			Utils.showToastMsg(this, "保存成功", Toast.LENGTH_SHORT);
			finish();
			break;
		}
	}
}
