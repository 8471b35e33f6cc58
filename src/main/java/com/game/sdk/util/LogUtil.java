/*
 * Thin wrapper over android.util.Log: getInstance makes a new object per call holding the tag, and
 * d writes a debug line under that tag.
 */
package com.game.sdk.util;

import android.util.Log;

/**
 * 
 * CLASS:日志工具
 */
public class LogUtil {
    private String tag;

    private LogUtil(String tag) {
        this.tag = tag;
    }

    public static LogUtil getInstance(String tag) {
        return new LogUtil(tag);
    }

    public void d(String msg) {
        Log.d(tag, msg);
    }
}
