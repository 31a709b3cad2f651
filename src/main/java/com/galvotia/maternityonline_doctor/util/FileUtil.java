/*
 * Saves and loads UTF-8 text files in a maternityonline_doctor folder on external storage. save
 * creates the folder if needed and replaces the file's content; load returns the whole file. An
 * IOException in either is logged through LogUtil and not thrown to the caller.
 */
package com.galvotia.maternityonline_doctor.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 本地文件(存放在SD卡上): 省、市、区列表等
 */
public class FileUtil {

    private static final String DIR = "maternityonline_doctor";

    public static boolean isSDCardReady() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only or removed gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static File getFile(String name) {
        return new File(new File(Environment.getExternalStorageDirectory(), DIR), name);
    }

    public static boolean isFileExist(String name) {
        return getFile(name).exists();
    }

    public static void save(Context context, String name, String content) {
        File file = getFile(name);
        file.getParentFile().mkdirs();
        try {
            // Opening a FileOutputStream this way truncates any earlier content.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(content.getBytes("utf-8"));
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            LogUtil.printStackTrace(e);
        }
    }

    /**
     * @return 文件内容; 文件不存在或读取失败时为 ""
     */
    public static String load(Context context, String name) {
        File file = getFile(name);
        if (!file.exists()) {
            return "";
        }
        try {
            FileInputStream fis = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = fis.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // Bytes are collected first and decoded once at the end, so a multi-byte UTF-8
                // character split across two 4096-byte reads still decodes correctly.
                return out.toString("utf-8");
            } finally {
                fis.close();
            }
        } catch (IOException e) {
            LogUtil.printStackTrace(e);
            return "";
        }
    }
}
