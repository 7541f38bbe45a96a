// Stand-in for the OneTrust SDK's com.onetrust.otpublishers.headless.Public.OTCallback (not served
// by Maven Central): the outcome of the SDK's start-up.
package com.onetrust.otpublishers.headless.Public;

import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

public interface OTCallback {
    void onSuccess(OTResponse response);

    void onFailure(OTResponse response);
}
