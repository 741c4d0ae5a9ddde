package com.dradabex.baselibrary.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;

/**
 * Clears Glide's image caches. Glide wants the memory cache cleared on the main thread and the
 * disk cache on a background thread, so each call moves itself to the right thread.
 */
public class GlideCatchUtil {

    private static GlideCatchUtil instance;

    private final Context context;

    private GlideCatchUtil(Context context) {
        this.context = context;
    }

    public static synchronized GlideCatchUtil getInstance(Context context) {
        if (instance == null) {
            instance = new GlideCatchUtil(context.getApplicationContext());
        }
        return instance;
    }

    public void clearCacheMemory() {
        Runnable clear = new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearMemory();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            clear.run();
        } else {
            new Handler(Looper.getMainLooper()).post(clear);
        }
    }

    public void cleanCatchDisk() {
        Runnable clear = new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(clear, "glide-clear-disk").start();
        } else {
            clear.run();
        }
    }
}
