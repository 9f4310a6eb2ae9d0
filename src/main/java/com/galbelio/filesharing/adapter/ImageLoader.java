/*
 * Fetches thumbnails on one background thread with two cache levels: a file per URL on external
 * storage and a decoded bitmap in memory. load answers from memory at once when it can; otherwise
 * it queues fetch. The fetched bitmap is stored and posted back to the main thread, where it is
 * shown only if the view still wants that URL.
 */
package com.galbelio.filesharing.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.galbelio.filesharing.Utils;
import com.galbelio.filesharing.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads thumbnails off the UI thread. The bytes are cached in Utils.getThumbStorage() under the
 * decimal hashCode of the thumbnail URL, the name message 42 reads for the large view; decoded
 * bitmaps are kept in memory until clearCache.
 */
public class ImageLoader {
	private static final String TAG = ImageLoader.class.getSimpleName();

	private final Map<String, Bitmap> mCache = new HashMap<String, Bitmap>();
	/**
	 * One worker thread, so fetches run one at a time in the order load queued them.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public void load(final String url, final ImageView view) {
		view.setTag(url);
		synchronized (mCache) {
			view.setImageBitmap(url == null ? null : mCache.get(url));
			// containsKey also counts a null bitmap stored after a failed fetch, so that URL isn't
			// fetched again until clearCache.
			if (url == null || mCache.containsKey(url)) {
				return;
			}
		}
		mExecutor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = fetch(url);
				synchronized (mCache) {
					mCache.put(url, bitmap);
				}
				mHandler.post(new Runnable() {
					public void run() {
						// The tag check drops results for views that were rebound to another URL
						// in the meantime.
						if (url.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap fetch(String url) {
		// Files are named by url.hashCode(), so two URLs with the same hash share one file.
		File file = new File(Utils.getThumbStorage(), String.valueOf(url.hashCode()));
		if (!file.exists()) {
			try {
				InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) >= 0) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
			} catch (IOException e) {
				Logger.e(TAG, "thumbnail " + url, e);
				// The partial file is removed so a later fetch downloads again instead of decoding
				// broken bytes.
				file.delete();
				return null;
			}
		}
		return BitmapFactory.decodeFile(file.getPath());
	}

	public void clearCache() {
		synchronized (mCache) {
			mCache.clear();
		}
	}
}
