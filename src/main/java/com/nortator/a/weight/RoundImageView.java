/*
 * Draws the image clipped to the largest centred circle and rotated by mAngle. While isPlaying is
 * set, each draw adds one degree and schedules the next draw 20 ms later, which is at most about
 * 50 degrees a second. isNew is static, so the first instance to draw clears it and restarts only
 * its own angle.
 */
package com.nortator.a.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片，isPlaying时不停旋转；isNew为true时（换了图片）从0度重新开始
 */
public class RoundImageView extends ImageView {
	public static boolean isNew;
	public boolean isPlaying;
	private float mAngle;
	private final Path mPath = new Path();

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isNew) {
			isNew = false;
			mAngle = 0;
		}
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		mPath.reset();
		mPath.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mPath);
		canvas.rotate(mAngle, cx, cy);
		super.onDraw(canvas);
		canvas.restore();
		if (isPlaying) {
			mAngle = (mAngle + 1) % 360;
			postInvalidateDelayed(20);
		}
	}
}
