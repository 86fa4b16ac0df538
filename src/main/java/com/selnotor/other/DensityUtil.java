/*
 * Two stateless helpers over the context's resources: dp-to-pixel scaling, and file-size text from
 * the platform Formatter.
 */
package com.selnotor.other;

import android.content.Context;
import android.text.format.Formatter;

/**
 * 屏幕密度换算与文件大小显示
 */
public class DensityUtil {

	/**
	 * dp 转 px，按当前屏幕密度四舍五入（负值同样适用）
	 */
	public static int dipToPx(Context context, float dip) {
		// Example: at density 1.5, 10.3 dp becomes 15.45, which rounds to 15 px.
		return Math.round(dip * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * 字节数转成可读的大小，如 "1.2 MB"
	 */
	public static String formatSize(Context context, long size) {
		return Formatter.formatFileSize(context, size);
	}
}
