/*
 * Glide module that points Glide's disk cache at a size-limited factory in the app's internal
 * cache directory.
 */
package com.jalsarex.Jobs.Utils;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Класс для реализации определения пользовательского кеша для Glide
 */

@com.bumptech.glide.annotation.GlideModule
public final class GlideMod extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 1024 * 1024 * 500 = 524,288,000 bytes, which still fits in an int.
        int CACHE_DISK_SIZE = 1024 * 1024 * 500; // 500mb
        builder.setDiskCache(
                new InternalCacheDiskCacheFactory(context, CACHE_DISK_SIZE));
    }

}
