package com.selrito.ekaoren.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image on a worker thread, from a file copy in the cache dir when there is one, else
 * from the network.
 */
public class AsyncImageLoader {
	private boolean cache2File = false;
	private String cachedDir;

	public interface ImageCallback {
		void onImageLoaded(Bitmap bitmap, String imageUrl);
	}

	public AsyncImageLoader(Context context) {
	}

	/**
	 * When true, downloaded images are written to the cache dir.
	 */
	public void setCache2File(boolean cache2File) {
		this.cache2File = cache2File;
	}

	public void setCachedDir(String cachedDir) {
		this.cachedDir = cachedDir;
	}

	/**
	 * cache: use the file copy if it exists. The callback runs on the main thread, with a null
	 * bitmap on failure.
	 */
	public void downloadImage(final String url, final boolean cache,
			final ImageCallback callback) {
		final Handler handler = new Handler(Looper.getMainLooper());
		final String dir = cachedDir;
		new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					File file = new File(dir, MD5Coder.md5(url));
					if (cache && file.exists()) {
						bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					}
					if (bitmap == null) {
						HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
						conn.setConnectTimeout(15000);
						conn.setReadTimeout(30000);
						try {
							if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
								byte[] data = HttpUtil.readBytes(conn.getInputStream());
								bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
								if (bitmap != null && cache2File) {
									file.getParentFile().mkdirs();
									FileOutputStream out = new FileOutputStream(file);
									out.write(data);
									out.close();
								}
							}
						} finally {
							conn.disconnect();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {

					@Override
					public void run() {
						callback.onImageLoaded(result, url);
					}
				});
			}
		}).start();
	}
}
