/*
 * getInstance builds a new wrapper on each call, but every wrapper opens the same private
 * preferences file, so all of them read and write the same two keys.
 */
package dalnorio.android.jbaoshi3;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 两个保存在 SharedPreferences 里的标志：首次启动（清除前为 true）和已激活（设置前为 false）
 */
class SettingIsFirst {

	private static final String PREFS_NAME = "setting";
	private static final String KEY_FIRST = "isFirst";
	private static final String KEY_JH = "isJh";

	private final SharedPreferences prefs;

	private SettingIsFirst(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	static SettingIsFirst getInstance(Context context) {
		return new SettingIsFirst(context);
	}

	boolean isFirst() {
		return prefs.getBoolean(KEY_FIRST, true);
	}

	void setFirst(boolean first) {
		// commit writes synchronously before it returns, so the flag is stored by the time the
		// setter ends.
		prefs.edit().putBoolean(KEY_FIRST, first).commit();
	}

	/** 是否已激活 */
	boolean isJh() {
		return prefs.getBoolean(KEY_JH, false);
	}

	void setJh(boolean jh) {
		prefs.edit().putBoolean(KEY_JH, jh).commit();
	}
}
