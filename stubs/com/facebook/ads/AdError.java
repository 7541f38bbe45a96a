// Stand-in for Facebook Audience Network's com.facebook.ads.AdError (not served by Maven Central):
// the code and message of a failed load.
package com.facebook.ads;

public final class AdError {
    /** Code of a load that found no ad: the only outcome of this stand-in. */
    public static final int NO_FILL_ERROR_CODE = 1001;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() { return errorCode; }

    public String getErrorMessage() { return errorMessage; }
}
