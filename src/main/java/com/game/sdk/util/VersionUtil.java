/*
 * Returns the host app's versionCode as text, so versionCode 12 yields "12"; returns "0" when the
 * package lookup fails.
 */
package com.game.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 
 * CLASS:游戏版本号
 */
public class VersionUtil {
    public static String getVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "0";
        }
    }
}
