/*
 * Checks five permissions the code needs, for phone state, network and Wi-Fi state, internet and
 * writing external storage, returning true only when all are granted.
 */
package com.selnotor.other;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.LinkedList;

public class PermissionChecker {
	private static LinkedList<String> permissionList = null;
    /**
     * The list is built on the first check and reused by every later one.
     */
    private static LinkedList<String> createPermissionList() {
        LinkedList<String> permissions = new LinkedList<String>();
        permissions.add("android.permission.READ_PHONE_STATE");
        permissions.add("android.permission.ACCESS_NETWORK_STATE");
        permissions.add("android.permission.ACCESS_WIFI_STATE");
        permissions.add("android.permission.INTERNET");
        permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        return permissions;
    }
    
    public static boolean checkPermissions(Context context) {
        if (permissionList == null) {
        	permissionList = createPermissionList();
        }
 
        // Every permission is checked rather than stopping at the first failure, so each missing
        // one gets its own toast.
        boolean status = true;
        for (String permission : permissionList) {
            // Any result other than PERMISSION_DENIED counts as granted.
            boolean hasPermission = (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_DENIED);
 
            status &= hasPermission;
 
            if (!hasPermission) {
                ToastUtil.show(context,"你应该配置以下权限:" + permission,3);
            }
        }
        return status;
    }
    
}
