/*
 * Shows remote images in ImageViews by trying an in-memory bitmap cache, then a file cache, then
 * an HTTP download on an AsyncTask. While a download runs, the view holds a placeholder drawable
 * that weakly references its task. Later display calls use that placeholder to skip or cancel the
 * task, and the finished task uses it to check that it still owns the view. Downloaded bitmaps are
 * written back to both caches.
 */
package com.selnotor.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageLoader {

	/**
	 * Loaders are keyed by default asset name, and the context of the first request for a name is
	 * the one kept.
	 */
	private static HashMap<String, ImageLoader> instances = new HashMap<String, ImageLoader>();

	private Drawable defaultDrawable = null;
	private Bitmap defaultBitmap = null;
	private BitmapCache cache = BitmapCache.getInstance();
	private FileCache fileCache;

	/**
	 * If the asset cannot be opened, both defaults stay null and placeholders show nothing.
	 */
	private ImageLoader(Context context, String defaultImage) {
		fileCache = new FileCache(context);
		try {
			InputStream in = context.getResources().getAssets().open(defaultImage);
			defaultBitmap = BitmapFactory.decodeStream(in);
			in.close();
			defaultDrawable = new BitmapDrawable(defaultBitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Placeholder set on a view while its download runs; it holds the task only weakly, so getTask
	 * can return null.
	 */
	class DownloadedDrawable extends BitmapDrawable {
		private final WeakReference<DownloadTask> taskReference;

		public DownloadedDrawable(DownloadTask task) throws IOException {

			super(ImageLoader.this.getDefaultBitmap());
			taskReference = new WeakReference<DownloadTask>(task);
		}

		public DownloadTask getTask() {
			return taskReference.get();
		}
	}

	/**
	 * Gives null when the default asset failed to open, so placeholders are then built without a
	 * bitmap.
	 */
	private Bitmap getDefaultBitmap() {
		return defaultDrawable != null ? defaultBitmap : null;
	}

	/**
	 * Uses a fresh client per call and decodes the body only on status 200. Any other status, a
	 * missing entity or any exception yields null, and the finally block aborts the request and
	 * shuts down the client's connections on every path.
	 */
	private Bitmap downloadBitmap(String url) {

		Bitmap bitmap = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		
		try {
			HttpResponse httpResponse = httpClient.execute(get);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity != null) {
					InputStream inStream = null;
					try {
						inStream = httpEntity.getContent();
						byte[] bytes = FileUtils.readStream(inStream);
						bitmap = BitmapDecoder.decode(bytes, true);
					} finally {
						if (inStream != null) {
							inStream.close();
						}
						httpEntity.consumeContent();
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			get.abort();
			httpClient.getConnectionManager().shutdown();
		}
		return bitmap;
	}

	public static synchronized ImageLoader getInstance(Context context,
			String defaultImage) {
		ImageLoader instance = instances.get(defaultImage);
		if (instance == null) {
			instance = new ImageLoader(context, defaultImage);
			instances.put(defaultImage, instance);
		}

		return instance;
	}

	/**
	 * 加载图片 ,先从缓存读，缓存有直接返回，没有从文件读
	 */
	private Bitmap loadBitmap(String url) {
		Bitmap bitmap = null;
		// A null or empty url skips both caches and yields null.
		if (!TextUtils.isEmpty(url)) {
			cache.scheduleCleanup();
			bitmap = cache.getBitmap(url);
			if (bitmap == null) {

				bitmap = fileCache.getBitmap(url);
				if (bitmap != null) {
					// A file-cache hit is promoted into memory so the next lookup skips the disk.
					cache.putBitmap(url, bitmap);
				}
			}
		}
		return bitmap;
	}

	/**
	 * Yields null for a null view, for a view showing any other drawable, or for a task no longer
	 * referenced.
	 */
	private static DownloadTask getBitmapTask(ImageView imageView) {

		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				return downloadedDrawable.getTask();
			}
		}
		return null;
	}

	private void startDownload(String url, ImageView imageView) {

		// A null url shows the default drawable at once and starts no task.
		if (url == null) {
			imageView.setImageDrawable(defaultDrawable);
			return;
		}

		if (cancelPotentialDownload(url, imageView)) {
			DownloadTask task = new DownloadTask(imageView);
			DownloadedDrawable downloadedDrawable = null;
			try {
				downloadedDrawable = new DownloadedDrawable(task);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The placeholder is set before execute so a later call on this view finds this task.
			imageView.setImageDrawable(downloadedDrawable);
			task.execute(url);
		}
	}

	/**
	 * Returns false when the view's task already loads this url, so no duplicate starts; a task
	 * for another url is cancelled and true returned. The task's url is set only in
	 * doInBackground, so a task not yet started has a null url and is cancelled even when the urls
	 * match.
	 */
	private static boolean cancelPotentialDownload(String url, ImageView imageView) {

		DownloadTask bitmapDownloadTask = getBitmapTask(imageView);

		if (bitmapDownloadTask != null) {
			String bitmapUrl = bitmapDownloadTask.url;
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				bitmapDownloadTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

	public void display(String url, ImageView imageView) {

		Bitmap bitmap = loadBitmap(url);

		if (bitmap == null) {
			startDownload(url, imageView);
		} else {
			// Stops a pending download for another url; the replaced drawable also means a late
			// task no longer matches this view.
			cancelPotentialDownload(url, imageView);
			imageView.setImageBitmap(bitmap);
		}
	}

	class DownloadTask extends AsyncTask<String, Void, Bitmap> {
		private String url;
		private final WeakReference<ImageView> imageViewReference;

		/**
		 * 加载图片线程
		 */

		public DownloadTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Recorded on the background thread and read later by cancelPotentialDownload and
			// onPostExecute.
			url = params[0];
			return downloadBitmap(url);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {

			// A cancelled or failed task falls back to the default bitmap and caches nothing.
			if (isCancelled() || bitmap == null) {
				bitmap = ImageLoader.this.defaultBitmap;
			} else {
				cache.putBitmap(url, bitmap);
				fileCache.saveBitmap(bitmap, url);
			}

			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();
				// The bitmap is set only if the view still shows this task's placeholder. A
				// collected view gives a null task here, which never equals this.
				DownloadTask bitmapDownloadTask = getBitmapTask(imageView);
				if (this == bitmapDownloadTask)
					imageView.setImageBitmap(bitmap);

			}
		}
	}
}
