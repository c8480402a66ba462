/*
 * Image helpers: one draws a fading mirror image under a bitmap, and two store and load PNG files
 * by name in the shared cache directory.
 */
package com.nortator.a.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理
 */
public class BitmapUtil {

	/**
	 * 在图片下方加上渐隐的倒影（原图高度的四分之一）
	 */
	public static Bitmap createReflectedImage(Bitmap original) {
		if (original == null) {
			return null;
		}
		int width = original.getWidth();
		int height = original.getHeight();
		// A 200x400 image gets a 100-pixel reflection and a 200x500 result; an image under 4
		// pixels high returns the original object itself.
		int reflectionHeight = height / 4;
		if (reflectionHeight == 0) {
			return original;
		}
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		// The matrix flips the bottom quarter upside down, so its lowest row sits against the
		// original's bottom edge.
		Bitmap reflection = Bitmap.createBitmap(original, 0, height - reflectionHeight, width, reflectionHeight, matrix, false);
		Bitmap result = Bitmap.createBitmap(width, height + reflectionHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(original, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height, null);
		// 倒影从半透明渐变到全透明
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, height, 0, height + reflectionHeight, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
		// DST_IN keeps the drawn reflection but multiplies its alpha by the gradient's, which runs
		// from 0x70 down to fully transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, height + reflectionHeight, paint);
		// Only the temporary flipped strip is recycled; the caller still owns original.
		reflection.recycle();
		return result;
	}

	/**
	 * 从缓存目录读取图片，没有则返回null
	 */
	public static Bitmap getDiskBitmap(String name) {
		File file = new File(Constants.ENVIROMENT_DIR_SAVE, name);
		if (!file.isFile()) {
			return null;
		}
		// decodeFile can still return null if the file is not a readable image.
		return BitmapFactory.decodeFile(file.getPath());
	}

	/**
	 * 把图片以PNG存入缓存目录，供getDiskBitmap读取
	 */
	public static void saveDiskBitmap(Bitmap bitmap, String name) {
		File dir = new File(Constants.ENVIROMENT_DIR_SAVE);
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
