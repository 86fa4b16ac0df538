/*
 * Encodes bytes as standard Base64 on a single line, with no line breaks.
 */
package com.selnotor.other;

import android.util.Base64;

/**
 * 请求字段的编码：标准 Base64（不换行）
 */
public class EncodingUtil {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
