/*
 * Returns the display width and height in pixels from the resources' DisplayMetrics.
 */
package com.game.sdk.util;

import android.content.Context;

/**
 * 
 * CLASS:屏幕尺寸
 */
public class DisplayUtil {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
