/*
 * Resolves the id that ad requests carry. It tries the advertising id first and, when allowed,
 * falls back to the app's install id.
 */
package com.obdaro.android.mln.application.user;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.obdaro.android.mln.application.MobileLocalNews;

import rx.Single;
import rx.schedulers.Schedulers;

/**
 * The id that ad requests carry for this user: the device's advertising id.
 */
public final class UserID {

    private UserID() {
    }

    /**
     * The advertising id, looked up off the main thread. Where it can't be had (no Google Play
     * services), the install id stands in when {@code fallbackToInstallId}; otherwise the Single errors.
     */
    public static Single<String> resolveId(Context context, boolean fallbackToInstallId) {
        // fromCallable defers the lookup until subscription, and any exception thrown becomes the
        // Single's error.
        return Single.fromCallable(() -> {
            try {
                // The advertising id lookup blocks, so it runs on the io scheduler set below.
                final String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                if (id == null) {
                    // A null id is treated like a failed lookup, so it also reaches the fallback.
                    throw new IllegalStateException("No advertising id");
                }
                return id;
            } catch (Exception e) {
                // Without the fallback flag or a context, the original failure is passed on as the
                // error.
                if (fallbackToInstallId && context != null) {
                    return MobileLocalNews.getUUID(context);
                }
                throw e;
            }
        }).subscribeOn(Schedulers.io());
    }
}
