/*
 * Static file helpers: an existence check, the image-cache folder name, a download folder created
 * on demand, and compressPic. compressPic reads the picture's bounds first, then decodes it at a
 * power-of-two reduction and writes it as an 80-quality JPEG into the app's internal cache folder.
 */
package com.dradabex.baselibrary.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File locations and image compression.
 */
public class FileManager {
    private static final String APP_DIR = "Leipai";
    /**
     * Longest side of a compressed picture, in pixels.
     */
    private static final int COMPRESS_MAX_SIDE = 1280;
    private static final int COMPRESS_QUALITY = 80;

    public static boolean isExist(String path) {
        // Null and empty paths count as missing without touching the file system.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Folder name, under the app's external cache folder, of Glide's disk cache.
     */
    public static String getCachePath() {
        return "image_cache";
    }

    /**
     * 下载目录（外部存储 Leipai/download），不存在时创建
     */
    public static String getDownloadPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), APP_DIR + File.separator + "download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 压缩图片：缩小到最长边不超过 1280 像素，存为 JPEG 到缓存目录。
     * When the picture can't be read or written, the returned file does not exist.
     */
    public static File compressPic(Context context, String path) {
        // The millisecond timestamp keeps successive outputs apart; nothing is created on disk
        // until the stream opens.
        File out = new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        int inSampleSize = 1;
        // Example: a 4000x3000 picture gives 4000, then 2000, then 1000, which is at most 1280, so
        // inSampleSize is 4 and the decode is 1000x750. An unreadable file leaves the sizes at -1,
        // so the loop stops at 1.
        while (longSide / inSampleSize > COMPRESS_MAX_SIDE) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // This returns before anything is written, so the file stays absent.
        if (bitmap == null) {
            return out;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write removes the partial file.
            out.delete();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The bitmap is not returned, so it is recycled on every path once decoding has
            // succeeded.
            bitmap.recycle();
        }
        return out;
    }
}
