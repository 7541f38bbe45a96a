/*
 * Resolves named folders under the app's cache directory, creating them on demand and checking
 * that each is a readable, writable directory. getInternalCacheDir first removes a plain file
 * standing where the folder should be; getCacheDir returns null when the context has no cache
 * directory. clearCacheDir locates the folder through getCacheDir, then deletes it and its
 * contents. Folder names are limited to the CacheName set.
 */
package com.obdaro.android.tools.data;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.apache.commons.io.FileUtils;

public class CacheUtils {

    public static final String TAG = CacheUtils.class.getSimpleName();


    /**
     * Each name becomes the suffix of a folder name, for example "temp" gives CacheUtils.temp.
     */
    public static final String CORE_IMAGES = "core-images";
    public static final String SENTRY_EVENTS = "sentry";
    public static final String TEMP_FILES = "temp";
    public static final String WEBVIEW = "webview";
    public static final String NETWORK_CLIENT = "network";

    @SuppressWarnings( {"ResultOfMethodCallIgnored"} )
    @NonNull
    public static File getInternalCacheDir(
            @NonNull final Context context,
            @NonNull @CacheUtils.CacheName final String name) {
        final File cache = CacheUtils.getCacheFile(context.getCacheDir(), name);
        // A file at the folder path would make mkdirs fail, so it is deleted before creation.
        if (cache.exists() && !cache.isDirectory()) {
            // Clear it out.
            FileUtils.deleteQuietly(cache);
        }
        return CacheUtils.createCacheDir(cache);
    }

    @Nullable
    public static File getCacheDir(
            @NonNull final Context context,
            @NonNull @CacheUtils.CacheName final String name) {
        final File baseCache = context.getCacheDir();
        // Without a cache directory there is nothing to build under, so null is returned instead
        // of throwing.
        if (baseCache == null) {
            return null;
        }
        final File cache = CacheUtils.getCacheFile(baseCache, name);
        return CacheUtils.createCacheDir(cache);
    }

    public static void clearCacheDir(
            @NonNull final Context context,
            @NonNull @CacheUtils.CacheName final String name) throws IOException {
        // getCacheDir creates the folder if absent, so an absent folder is created and then
        // deleted.
        final File cacheDir = CacheUtils.getCacheDir(context, name);
        if (cacheDir != null) {
            FileUtils.deleteDirectory(cacheDir);
        }
    }

    @NonNull
    private static File getCacheFile(
            @NonNull final File cacheDirRoot,
            @NonNull @CacheUtils.CacheName final String name) {
        // For "network" under a cache root, this yields the child "CacheUtils.network".
        return new File(cacheDirRoot, String.format("%s.%s", CacheUtils.TAG, name));
    }

    private static boolean isValidCacheDir(@Nullable final File dir) {
        return dir != null
               && dir.exists()
               && dir.isDirectory()
               && dir.canRead()
               && dir.canWrite();
    }

    @NonNull
    private static File createCacheDir(@NonNull final File cacheDir) {
        // An existing valid folder is returned untouched; otherwise mkdirs must succeed and the
        // result must pass the same checks, so an existing but unwritable folder fails and throws.
        if (CacheUtils.isValidCacheDir(cacheDir) || (cacheDir.mkdirs() && CacheUtils.isValidCacheDir(cacheDir))) {
            return cacheDir;
        }
        throw new RuntimeException("Failed to create cache directory at " + cacheDir);
    }

    /**
     * Source retention: the annotation only lets lint check name arguments and is gone at runtime.
     */
    @Retention( RetentionPolicy.SOURCE )
    @StringDef( {CacheUtils.CORE_IMAGES, CacheUtils.TEMP_FILES, CacheUtils.SENTRY_EVENTS, CacheUtils.WEBVIEW,
                        CacheUtils.NETWORK_CLIENT} )
    public @interface CacheName {
    }
}
