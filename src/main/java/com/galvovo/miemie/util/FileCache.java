/*
 * Uses the external cache directory, falls back to the internal cache directory when
 * getExternalCacheDir returns null, and creates the chosen directory if it is missing.
 */
package com.galvovo.miemie.util;

import android.content.Context;

import java.io.File;

/**
 * 临时图片目录：有外部存储用外部缓存目录，否则用应用缓存目录
 */
public class FileCache {
    private File cacheDir;

    public FileCache(Context context) {
        cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        // The result of mkdirs is ignored, so a directory that already exists is accepted.
        cacheDir.mkdirs();
    }

    public File getCacheFileDir() {
        return cacheDir;
    }
}
