/*
 * Reads the screen size and device identifiers from Android system services. getSubscriberId falls
 * back to getMacAddress. That method first reads the Wi-Fi MAC directly and, only when the read is
 * empty and Wi-Fi is off, switches Wi-Fi on, polls for the address and switches it off again. This
 * fallback sleeps on the calling thread for up to about five seconds. Most failures are printed
 * and reported as empty strings or null rather than thrown.
 */
package com.selnotor.other;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

public class DeviceUtil {
    
    /**
     * Orders the sides short first: a 1280 by 720 landscape display gives {720, 1280}, and the
     * same display in portrait gives the same array; a square display takes the else branch and
     * gives two equal values.
     */
    public static Integer[] getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        boolean isPortrait = display.getWidth() < display.getHeight();
        // 获取屏幕的宽高（短边在前，长边在后）
        int screenWidth;
        int screenHeight;
        if (isPortrait) {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        } else {
            screenWidth = display.getHeight();
            screenHeight = display.getWidth();
        }
        return new Integer[] { screenWidth, screenHeight };
    }
    
    // 获得手机imei号
    public static String getDeviceId(Context context) {
        // Stays empty when the telephony call throws or returns nothing; otherwise the id is
        // lower-cased.
        String imei = "";
        final TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // 获取imei号
            String deviceId = tm.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                imei = deviceId.toLowerCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }
    
    // 获得手机imsi号
    public static String getSubscriberId(Context context) {
        String subscriberId;
        final TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // 获取subscriberId号
            subscriberId = tm.getSubscriberId();
        } catch (Exception e) {
            subscriberId = null;
            e.printStackTrace();
        }
        // An empty or missing IMSI is replaced by the colon-free Wi-Fi MAC, so callers may receive
        // either kind of id from this method.
        if (subscriberId == null || subscriberId.equals("")) {
            subscriberId = getMacAddress(context);
        }
        return subscriberId;
    }
    
    /**
     * 获取wifi硬件地址
     */
    // 用该方法修改wifi状态，如果wifi可用，直接获得。
    // 如果不可用，需要wifi允许开关权限
    public static String getMacAddress(Context context) {
        String mac = readWifiMacAddress(context);
        // An empty direct read triggers the enable-and-read path; when that returns null because
        // Wi-Fi was already on, mac stays the empty string.
        if (TextUtils.isEmpty(mac)) {
            // 1.未打开wifi
            // 开启并读取，用权限
            String enabledMac = enableWifiAndReadMac(context);
            if (!TextUtils.isEmpty(enabledMac)) {
                mac = enabledMac;
            }
        }
        return mac;
    }
    
    /**
     * 直接读
     */
    private static String readWifiMacAddress(Context context) {
        WifiManager wifimanager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = wifimanager.getConnectionInfo();
        if (TextUtils.isEmpty(wifiinfo.getMacAddress())) {
            return "";
        }
        // Colons are stripped, so a reported aa:bb:cc:dd:ee:ff is returned as aabbccddeeff.
        return wifiinfo.getMacAddress().replaceAll(":", "");
    }
    
    /**
     * 用wifi读取器来读取
     * wifi关闭时先开启再读取，读出后重新关闭wifi；
     * wifi本身已开启时返回null
     */
    private static String enableWifiAndReadMac(Context context) {
        String mac = null;
        WifiManager wifimanager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // 获得Wifi的状态，关闭返回false
        if (!wifimanager.isWifiEnabled()) {
            wifimanager.setWifiEnabled(true);
        } else {
            // 本身就是打开的，说明 Wifi不可用
            return null;
        }
        // 尝试读取五次
        int count = 5;
        // Five attempts one second apart; Wi-Fi is turned back off after them, MAC read or not.
        while (count > 0) {
            // The sleep comes before each read to give the freshly enabled radio time; an
            // interrupt only cuts that one sleep short and is swallowed, so the loop still runs
            // its remaining attempts.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mac = readWifiMacAddress(context);
            if (!TextUtils.isEmpty(mac)) {
                break;// 读出则直接跳出
            }
            count--;
        }
        wifimanager.setWifiEnabled(false);
        return mac;
    }
}
