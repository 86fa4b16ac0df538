/*
 * Static helpers for APK file names and the external storage path.
 */
package com.selnotor.other;

import android.os.Environment;

public class StorageUtils {
    public static String getApkFileName(String filepath) {
        String fileName = null;
        String apkNameMatches = ".apk";
        // The suffix check ignores case but the name keeps it: "/a/b/Game.APK" gives "Game.APK",
        // and a path without the suffix gives null.
        if (filepath.toLowerCase().endsWith(apkNameMatches)) {
            int last = filepath.lastIndexOf("/");
            fileName = filepath.substring(last + 1, filepath.length());
        }
        return fileName;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals("mounted");
    }

    public static String getExternalStoragePath() {
        String path = null;
        // Any storage state other than "mounted" gives null instead of a path.
        if (isExternalStorageMounted()) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return path;
    }
}
