package com.selnotor.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloaded bitmaps as PNG files in the app's cache dir, one file per url (named by its hash).
 */
class FileCache {

	private final File cacheDir;

	FileCache(Context context) {
		// Only the path is set here; the dir is created in saveBitmap.
		cacheDir = new File(context.getCacheDir(), "images");
	}

	private File fileOf(String url) {
		// Urls with the same hashCode map to one file, and the last save wins.
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	/** Null when the url has no file or the file cannot be decoded. */
	Bitmap getBitmap(String url) {
		File file = fileOf(url);
		if (!file.isFile()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// decodeStream gives null for data that is not an image.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	void saveBitmap(Bitmap bitmap, String url) {
		if (bitmap == null || url == null) {
			return;
		}
		cacheDir.mkdirs();
		FileOutputStream out = null;
		try {
			// Replaces any earlier file for this url.
			out = new FileOutputStream(fileOf(url));
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	private static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
