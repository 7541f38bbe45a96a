// Stand-in for the OneTrust SDK's com.onetrust.otpublishers.headless.Public.Response.OTResponse (not
// served by Maven Central): a start-up outcome, read only as text.
package com.onetrust.otpublishers.headless.Public.Response;

public final class OTResponse {
    private final String message;

    public OTResponse(String message) { this.message = message; }

    @Override
    public String toString() { return "OTResponse(" + message + ")"; }
}
