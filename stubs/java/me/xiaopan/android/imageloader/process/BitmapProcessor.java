// Stand-in for the me.xiaopan image loader's bitmap processor (not served by any registry).
package me.xiaopan.android.imageloader.process;

import android.graphics.Bitmap;

/**
 * Turns a decoded bitmap into the one that is shown; getKey tells processed copies apart in the
 * memory cache.
 */
public interface BitmapProcessor {
	Bitmap process(Bitmap bitmap);

	String getKey();
}
