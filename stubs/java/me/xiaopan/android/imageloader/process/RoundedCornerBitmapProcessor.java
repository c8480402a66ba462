// Stand-in for the me.xiaopan image loader's rounded-corner processor (not served by any registry).
package me.xiaopan.android.imageloader.process;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * Rounds the corners of the bitmap with the given radius in pixels.
 */
public class RoundedCornerBitmapProcessor implements BitmapProcessor {
	private int roundPixels;

	public RoundedCornerBitmapProcessor(int roundPixels) {
		this.roundPixels = roundPixels;
	}

	@Override
	public Bitmap process(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), roundPixels, roundPixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	@Override
	public String getKey() {
		return "round" + roundPixels;
	}
}
