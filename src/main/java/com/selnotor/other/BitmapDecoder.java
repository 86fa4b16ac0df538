package com.selnotor.other;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes downloaded image bytes.
 */
class BitmapDecoder {

	/** 限制大小时，宽或高超过此值的图片按2的幂缩小 */
	private static final int MAX_SIDE = 1024;

	/**
	 * Null for empty or undecodable data; with limitSize a larger image is sampled down so neither
	 * side exceeds MAX_SIDE.
	 */
	static Bitmap decode(byte[] data, boolean limitSize) {
		if (data == null || data.length == 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (limitSize) {
			// Reads only the size. With this flag set, decodeByteArray returns no bitmap, hence
			// the fresh Options below.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			// Doubles the sample until both sides fit: 3000x2000 gives sample 4 (750x500).
			// Undecodable data reports -1 sizes and leaves the sample at 1.
			while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
