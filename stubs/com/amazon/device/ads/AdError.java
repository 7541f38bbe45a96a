// Stand-in for Amazon Publisher Services' com.amazon.device.ads.AdError (not served by Maven
// Central): the code and message of a failed bid request.
package com.amazon.device.ads;

public final class AdError {
    private final ErrorCode code;
    private final String message;

    public AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() { return code; }

    public String getMessage() { return message; }

    public enum ErrorCode {
        /**
         * Only NO_FILL here; the SDK's enum has more codes.
         */
        NO_FILL
    }
}
