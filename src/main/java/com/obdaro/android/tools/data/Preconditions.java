/*
 * Guards for code that must run on the main thread; they fail fast and name the thread that broke
 * the rule.
 */
package com.obdaro.android.tools.data;

import android.os.Looper;

/**
 * Checks of the app's threading rules.
 */
public final class Preconditions {
    private Preconditions() {
    }

    /**
     * @throws IllegalStateException unless called on the main thread
     */
    public static void checkOnMainThread() {
        // myLooper is null on a thread without a looper, and that also fails the check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the main thread, not " + Thread.currentThread().getName());
        }
    }
}
