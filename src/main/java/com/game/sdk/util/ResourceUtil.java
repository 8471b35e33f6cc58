/*
 * Looks up resource ids by name in the host package; getIdentifier returns 0 when nothing matches.
 */
package com.game.sdk.util;

import android.content.Context;

/**
 * 
 * CLASS:按名称查找资源id
 */
public class ResourceUtil {
    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
