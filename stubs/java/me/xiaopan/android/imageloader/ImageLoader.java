// Stand-in for the me.xiaopan image loader (not served by any registry): a small working loader on Volley.
package me.xiaopan.android.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;
import java.util.WeakHashMap;

import me.xiaopan.android.imageloader.process.BitmapProcessor;
import me.xiaopan.android.imageloader.task.display.DisplayOptions;

/**
 * Fetches an image URI through Volley (whose disk cache is used when the options allow it),
 * decodes it, processes it and sets it on the view; keeps processed bitmaps in a memory cache.
 * A recycled view shows only the image of the URI it was last given.
 */
public class ImageLoader {
	private static ImageLoader instance;
	private final RequestQueue queue;
	private final DisplayOptions defaultOptions;
	private final LruCache<String, Bitmap> memoryCache;
	private final Map<ImageView, String> viewUris = new WeakHashMap<ImageView, String>();

	private ImageLoader(Context context) {
		queue = Volley.newRequestQueue(context);
		defaultOptions = new DisplayOptions(context);
		int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		memoryCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context.getApplicationContext());
		}
		return instance;
	}

	public void display(String uri, ImageView imageView) {
		display(uri, imageView, null);
	}

	public void display(final String uri, final ImageView imageView, DisplayOptions options) {
		final DisplayOptions opts = options != null ? options : defaultOptions;
		if (opts.getScaleType() != null) {
			imageView.setScaleType(opts.getScaleType());
		}
		if (TextUtils.isEmpty(uri)) {
			viewUris.remove(imageView);
			setDrawable(imageView, opts.getEmptyUriDrawable());
			return;
		}
		final BitmapProcessor processor = opts.getProcessor();
		final String key = processor == null ? uri : uri + "#" + processor.getKey();
		viewUris.put(imageView, uri);
		Bitmap cached = opts.isEnableMemoryCache() ? memoryCache.get(key) : null;
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		setDrawable(imageView, opts.getLoadingDrawable());
		ImageRequest request = new ImageRequest(uri, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				Bitmap shown = processor == null ? bitmap : processor.process(bitmap);
				if (opts.isEnableMemoryCache() && shown != null) {
					memoryCache.put(key, shown);
				}
				if (uri.equals(viewUris.get(imageView))) {
					imageView.setImageBitmap(shown);
				}
			}
		}, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (uri.equals(viewUris.get(imageView))) {
					setDrawable(imageView, opts.getLoadFailDrawable());
				}
			}
		});
		request.setShouldCache(opts.isEnableDiskCache());
		queue.add(request);
	}

	private void setDrawable(ImageView imageView, int resId) {
		if (resId != 0) {
			imageView.setImageResource(resId);
		} else {
			imageView.setImageDrawable(null);
		}
	}
}
