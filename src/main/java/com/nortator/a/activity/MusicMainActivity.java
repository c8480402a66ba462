package com.nortator.a.activity;

import android.app.Activity;

/**
 * 播放界面
 */
public class MusicMainActivity extends Activity {
	public static boolean startPlay = false;
}
