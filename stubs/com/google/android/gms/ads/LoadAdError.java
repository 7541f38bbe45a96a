// Stand-in for Google Mobile Ads' com.google.android.gms.ads.LoadAdError (not served by Maven
// Central): the error code and message of a failed load.
package com.google.android.gms.ads;

public final class LoadAdError {
    /** The code of a load that found no ad: the only outcome of this stand-in. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() { return code; }

    @Override
    public String toString() { return "LoadAdError(" + code + ", " + message + ")"; }

    /** A no-fill error delivered on the main looper, as the SDK delivers its callbacks. */
    static void postNoFill(final AdListener listener) {
        if (listener == null) return;
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No fill (stand-in SDK)"));
            }
        });
    }
}
