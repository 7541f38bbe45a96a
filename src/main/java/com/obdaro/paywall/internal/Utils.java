/*
 * Holds one default-configured Gson and returns it to every caller. Gson instances can be shared
 * across threads, so a single static instance serves all of them.
 */
package com.obdaro.paywall.internal;

import com.google.gson.Gson;

/**
 * Shared helpers of the paywall code.
 */
public final class Utils {
    private static final Gson GSON = new Gson();

    private Utils() {
    }

    /**
     * The Gson for the meter file, stored users and provider replies: plain field names or
     * {@code @SerializedName}, no {@code @Expose} needed.
     */
    public static Gson gson() {
        return GSON;
    }
}
