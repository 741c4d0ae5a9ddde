/*
 * Configures Glide through its GlideModule hook. Disk cache goes in the external cache under
 * FileManager.getCachePath(), capped at 50 × 1024 × 1024 = 52,428,800 bytes. Decoding prefers
 * RGB_565, which takes 2 bytes per pixel instead of ARGB_8888's 4.
 */
package com.dradabex.baselibrary.base;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.dradabex.baselibrary.control.FileManager;

public class GlideModuleConfig implements GlideModule {
    int diskSize = 50 * 1024 * 1024;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new ExternalCacheDiskCacheFactory(context, FileManager.getCachePath(), diskSize));
        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
