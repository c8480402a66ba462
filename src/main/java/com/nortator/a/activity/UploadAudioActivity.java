package com.nortator.a.activity;

import com.nortator.a.swipeback.SwipeBackActivity;

public class UploadAudioActivity extends SwipeBackActivity {
}
