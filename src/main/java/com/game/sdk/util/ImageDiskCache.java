/*
 * Stores bitmaps as PNG files in the app cache directory. Each file is named from the URL's hash,
 * so save and load for the same URL meet at the same file.
 */
package com.game.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 * CLASS:图片磁盘缓存,文件名由url得出
 */
public class ImageDiskCache {

    private File fileOf(String url, Context context) {
        // The name is "yxf_img_" plus the hex hashCode; a URL whose hashCode is -1 maps to
        // "yxf_img_ffffffff".
        return new File(context.getCacheDir(), "yxf_img_" + Integer.toHexString(url.hashCode()));
    }

    public Bitmap load(String url, Context context) {
        File file = fileOf(url, context);
        // Returns null when nothing was saved for this URL; decodeFile also returns null for a
        // file it cannot decode.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /** 文件都在缓存目录, 按url命名, 以便 load 找到; folder 不影响位置 */
    public void save(String url, Bitmap bitmap, Context context, int folder) {
        // A null bitmap saves nothing and leaves any existing file in place.
        if (bitmap == null) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(fileOf(url, context));
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
