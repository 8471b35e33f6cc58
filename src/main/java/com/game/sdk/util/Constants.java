package com.game.sdk.util;

import android.os.Environment;

/**
 * 
 * CLASS:常量
 */
public class Constants {
    /** 安装包下载目录 */
    public static final String FILE_PATH_DOWN = Environment.getExternalStorageDirectory()
            + "/yxf/download/";
}
