// Stand-in for the me.xiaopan image loader's display options (not served by any registry).
package me.xiaopan.android.imageloader.task.display;

import android.content.Context;
import android.widget.ImageView.ScaleType;

import me.xiaopan.android.imageloader.process.BitmapProcessor;

/**
 * What to show while loading, on failure and for an empty URI, which caches to use, and how to
 * scale and process the image. A drawable of 0 means none.
 */
public class DisplayOptions {
	private int loadingDrawable;
	private int loadFailDrawable;
	private int emptyUriDrawable;
	private boolean enableDiskCache = true;
	private boolean enableMemoryCache = true;
	private ScaleType scaleType;
	private BitmapProcessor processor;

	public DisplayOptions(Context context) {
	}

	public DisplayOptions setLoadingDrawable(int resId) {
		loadingDrawable = resId;
		return this;
	}

	public DisplayOptions setLoadFailDrawable(int resId) {
		loadFailDrawable = resId;
		return this;
	}

	public DisplayOptions setEmptyUriDrawable(int resId) {
		emptyUriDrawable = resId;
		return this;
	}

	public DisplayOptions setEnableDiskCache(boolean enable) {
		enableDiskCache = enable;
		return this;
	}

	public DisplayOptions setEnableMemoryCache(boolean enable) {
		enableMemoryCache = enable;
		return this;
	}

	public DisplayOptions setScaleType(ScaleType scaleType) {
		this.scaleType = scaleType;
		return this;
	}

	public DisplayOptions setProcessor(BitmapProcessor processor) {
		this.processor = processor;
		return this;
	}

	public int getLoadingDrawable() {
		return loadingDrawable;
	}

	public int getLoadFailDrawable() {
		return loadFailDrawable;
	}

	public int getEmptyUriDrawable() {
		return emptyUriDrawable;
	}

	public boolean isEnableDiskCache() {
		return enableDiskCache;
	}

	public boolean isEnableMemoryCache() {
		return enableMemoryCache;
	}

	public ScaleType getScaleType() {
		return scaleType;
	}

	public BitmapProcessor getProcessor() {
		return processor;
	}
}
