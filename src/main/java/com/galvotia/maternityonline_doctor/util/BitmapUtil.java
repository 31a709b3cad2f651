/*
 * comp bounds a bitmap's size, and createBitmapFile writes a bitmap as a JPEG into the app cache
 * directory under a name built from the current time in milliseconds.
 */
package com.galvotia.maternityonline_doctor.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像图片: 缩小并保存为文件(上传用)
 */
public class BitmapUtil {

    private static final float MAX_WIDTH = 480f;
    private static final float MAX_HEIGHT = 800f;

    /**
     * 按比例缩小到 480x800 以内
     */
    public static Bitmap comp(Bitmap image) {
        int w = image.getWidth();
        int h = image.getHeight();
        // Caps the short side at 480 and the long side at 800 in either orientation: 1080x1920
        // gives min(480/1080, 800/1920) = 0.417, so 450x800. Images already inside the box come
        // back as the same object.
        float scale = Math.min(MAX_WIDTH / Math.min(w, h), MAX_HEIGHT / Math.max(w, h));
        if (scale >= 1f) {
            return image;
        }
        return Bitmap.createScaledBitmap(image, Math.max(1, Math.round(w * scale)),
                Math.max(1, Math.round(h * scale)), true);
    }

    /**
     * 把图片存为 JPEG 文件(名称以 jpg 结尾)
     */
    public static File createBitmapFile(Context context, Bitmap bitmap) throws IOException {
        File file = new File(context.getCacheDir(), "portrait_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = new FileOutputStream(file);
        // Quality is 90, and the stream is closed in finally even if compress or flush throws.
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
        } finally {
            fos.close();
        }
        return file;
    }
}
