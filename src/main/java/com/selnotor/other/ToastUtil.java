/*
 * Shows a toast with the given text and duration; call it from a thread that has a Looper.
 */
package com.selnotor.other;

import android.content.Context;
import android.widget.Toast;

/**
 * 显示一条提示
 */
public class ToastUtil {

	public static void show(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
